/*
 * Cancels a single notification when started, reading its id from the "key_notification_id" extra
 * and defaulting to 10. It logs nothing; a null intent or extras bundle throws
 * NullPointerException, which is caught and printed, and START_STICKY asks the system to recreate
 * the service if it is killed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pribelio.slowmotion.glitchvideo.star.video.receiver.GcmReceiver;

public class NotificationCancelService extends Service {

private static final String logTag = GcmReceiver.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            int id = intent.getExtras().getInt("key_notification_id", 10);
            nm.cancel(id);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
