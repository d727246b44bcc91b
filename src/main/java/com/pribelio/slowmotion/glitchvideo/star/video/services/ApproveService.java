/*
 * Dismisses a notification when started: reads the notification id from the intent extras, logs
 * whether a "user_action" extra is present, and cancels that id through NotificationManager. A
 * missing intent or extras bundle throws NullPointerException, which is caught and printed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.receiver.GcmReceiver;

public class ApproveService extends Service {
    private static final String logTag = GcmReceiver.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e(logTag, "onStartCommand: calcel intent");
            NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            // The id falls back to 10 when the extra is absent.
            int id = intent.getExtras().getInt("key_notification_id", 10);
            Bundle keyBundle = intent.getExtras();
            if(!keyBundle.containsKey("user_action")){
                Log.e(logTag, "onStartCommand: key not found");
            }
            keyBundle.getBoolean("user_action");
            Log.d(logTag, "onStartCommand: " + id);
            nm.cancel(id);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // START_STICKY lets the system restart the service with a null intent, which the catch
        // above absorbs.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
