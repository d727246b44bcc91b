/*
 * Turns each incoming push broadcast into at most one system notification. onReceive copies the
 * push's offer fields out of the extras first, then builds NotificationData from the same extras
 * and posts a notification only when that data is valid. buildPendingIntent and showNotification
 * are public and static, and both take the notification id. That id ties the content intent, the
 * three action intents and the posted notification together.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.InAppMessenger;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.services.ApproveService;
import com.pribelio.slowmotion.glitchvideo.star.video.services.CancelServices;
import com.pribelio.slowmotion.glitchvideo.star.video.services.NotificationCancelService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and shows them as
 * notifications. A tap opens the app with the push extras; the actions start the services that
 * dismiss the notification. A push's iam_* fields are an offer, stored for the next offer check.
 */
public class GcmReceiver extends BroadcastReceiver {
    private static final String logTag = GcmReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "app_notifications";
    private static final int DEFAULT_NOTIFICATION_ID = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // The offer is stored before the validity check, so a push with no message text still
        // delivers its offer even though it shows nothing.
        storeOffer(extras);
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, extras);
        if (!data.isValid()) {
            Log.w(logTag, "onReceive: push without a message");
            return;
        }
        // Every push uses id 10, so a new push replaces the notification already shown and reuses
        // request code 10 for its content intent.
        PendingIntent pi = buildPendingIntent(context, extras, DEFAULT_NOTIFICATION_ID);
        showNotification(context, data, pi, extras, DEFAULT_NOTIFICATION_ID);
    }

    private static void storeOffer(Bundle extras) {
        if (extras == null) {
            return;
        }
        JSONObject offer = new JSONObject();
        try {
            // If any put throws, the whole offer is dropped rather than stored without that key.
            for (String key : extras.keySet()) {
                if (key.startsWith("iam_")) {
                    offer.put(key, extras.get(key));
                }
            }
        } catch (JSONException e) {
            Log.w(logTag, "storeOffer: " + e.getMessage());
            return;
        }
        // A push without iam_ keys stores nothing.
        if (offer.length() > 0) {
            InAppMessenger.storeEntry(offer.toString());
        }
    }

    /** Opens the app's start screen, which gets the push extras (notification_type, screen_name). */
    public static PendingIntent buildPendingIntent(Context context, Bundle extras, int notificationId) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // fallback is a bare ACTION_MAIN intent limited to this package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK lets the activity start from outside an activity context. CLEAR_TOP reuses a
        // running instance of that activity and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // This is put after the push extras, so it overrides any key_notification_id the push
        // carried.
        intent.putExtra("key_notification_id", notificationId);
        // The request code is the notification id. With FLAG_UPDATE_CURRENT a later push with the
        // same id replaces the extras of the existing pending intent. FLAG_IMMUTABLE keeps the
        // sender from filling in further extras.
        return PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void showNotification(Context context, PushNotificationParser.NotificationData data,
                                        PendingIntent contentIntent, Bundle extras, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating a channel whose id already exists keeps the
        // user's settings and may only update its name, so this runs on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getMessage()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.notification_action_approve),
                        serviceIntent(context, ApproveService.class, notificationId, true, 1))
                .addAction(0, context.getString(R.string.notification_action_cancel),
                        serviceIntent(context, CancelServices.class, notificationId, false, 2))
                .addAction(0, context.getString(R.string.notification_action_dismiss),
                        serviceIntent(context, NotificationCancelService.class, notificationId, false, 3));
        // Posting with an id that is already showing replaces that notification instead of adding
        // a second one.
        nm.notify(notificationId, builder.build());
    }

    private static PendingIntent serviceIntent(Context context, Class<?> service, int notificationId, boolean userAction, int action) {
        Intent intent = new Intent(context, service);
        intent.putExtra("key_notification_id", notificationId);
        intent.putExtra("user_action", userAction);
        // The request code id*10+action keeps the three action intents apart from each other and
        // from the content intent. With id 10 the codes are 101, 102 and 103. This holds only
        // while action stays below 10.
        return PendingIntent.getService(context, notificationId * 10 + action, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
