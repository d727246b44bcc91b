/*
 * Cancels the notification whose id arrives in the intent extras, using 10 when the id extra is
 * missing, and logs an error when no "user_action" extra comes with it. A null intent or bundle
 * raises NullPointerException, which is caught and printed so the call still returns START_STICKY.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.receiver.GcmReceiver;

public class CancelServices extends Service {

/**
 * Reuses GcmReceiver's simple name, so these logs appear under that receiver's tag.
 */
private static final String logTag = GcmReceiver.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e(logTag, "onStartCommand: calcel intent");
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            int id = intent.getExtras().getInt("key_notification_id", 10);
            if(!intent.getExtras().containsKey("user_action")){
                Log.e(logTag, "onStartCommand: key not found");
            }
            Log.d(logTag, "onStartCommand: " + id);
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
