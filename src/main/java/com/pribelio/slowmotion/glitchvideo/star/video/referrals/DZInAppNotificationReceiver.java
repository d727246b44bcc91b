/*
 * Android broadcast receiver that reschedules the daily referral reminder from saved preferences
 * when the device boots. On every broadcast it also registers a reward listener with the shared
 * ReferralManager. Registering makes the manager load the referral count and compare it with the
 * level of its last check, and the result comes back to the listener here. Both the reward path
 * and the no-reward path post a notification that opens the store screen through
 * showReferralNotification. That method packs the title, message and screen name into intent
 * extras and hands the extras to GcmReceiver.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAStoreActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.PushNotificationParser;
import com.pribelio.slowmotion.glitchvideo.star.video.receiver.GcmReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

public class DZInAppNotificationReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "";

    /**
     * Receiver for triggering reminders after the device boots
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the boot action reschedules. Other broadcasts, such as the alarm aimed at this
        // class, which carries no action, go straight to registering the listener.
        if (intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d(LOG_TAG, "onReceive: BOOT_COMPLETED");
            ReferralPrefs prefs = new ReferralPrefs(context);
            // Passing this class makes the alarm fire back into this receiver, at the hour and
            // minute stored in preferences.
            ReminderScheduler.scheduleDailyReminder(context, DZInAppNotificationReceiver.class, prefs.getHour(), prefs.getMinute());
        }
        // Registering the listener starts a count load in ReferralManager, whose result drives the
        // callbacks below.
        ReferralManager.getInstance().setRewardListener(new ReferralManager.RewardListener() {
            @Override
            public void onRewarded(ArrayList<String> grantedItems, int prevLevel, int currentLevel) {
                Log.i(LOG_TAG, "rewarded: ");
                String title = "";
                // Picks a reward name from the level change: 0 to 1, 0 to 3, and 1 or 2 to 3 each
                // get a name. Any other change, such as 0 to 2, keeps the initial title.
                if (prevLevel == 0) {
                    if (currentLevel == 1) {
                        Log.i(LOG_TAG, "execute: 0 -> 1");
                        title = "Chipmunk Sound FX";
                    } else if (currentLevel == 3) {
                        Log.i(LOG_TAG, "execute: 0 -> 3");
                        title = "Both";
                    }
                } else {
                    if (prevLevel == 1 || prevLevel == 2) {
                        if (currentLevel == 3) {
                            Log.i(LOG_TAG, "execute: 1 -> 3");
                            title = "Colour Visual FX";
                        }
                    }
                }
                showReferralNotification(
                        context,
                        AAStoreActivity.class,
                        AppUtils.getRewardTitle(context, title),
                        AppUtils.getRewardMessage(context, title));
            }

            // Nothing to do here; the manager calls this after onRewarded or onNoRewards.
            @Override
            public void onRewardProcessed(int referrals) {
            }

            // Called when the tracker grants nothing, for example a count of 0 on the first check,
            // and posts the generic referral notification.
            @Override
            public void onNoRewards(int referrals) {
                Log.i(LOG_TAG, "onNoRewards: " + referrals);
                showReferralNotification(
                        context,
                        AAStoreActivity.class,
                        context.getResources().getString(R.string.notification_title_for_referral),
                        context.getResources().getString(R.string.notification_message_for_2nd_install)
                );
            }
        });
    }

    public static void showReferralNotification(Context context, Class<?> destination, String title, String message) {
        Intent intent = new Intent();
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("notification_type", "open_app_screen");
        intent.putExtra("notification_title", title);
        intent.putExtra("screen_name", "store");
        intent.putExtra("mp_message", message);

        // The same extras bundle and the value 100 go to both GcmReceiver calls, so the pending
        // intent and the shown notification carry matching data.
        PendingIntent pi = GcmReceiver.buildPendingIntent(context, intent.getExtras(), 100);
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, intent.getExtras());
        GcmReceiver.showNotification(context, data, pi, intent.getExtras(), 100);
    }
}
