package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

class ReminderScheduler {

    /**
     * This sets a daily reminder at the given hour/minute
     *
     * @param context  context of caller
     * @param receiver target receiver for notification
     * @param hour     hour at which notification is to be shown
     * @param minute   minute at which notification is to be shown
     */
    static void scheduleDailyReminder(Context context, Class<?> receiver, int hour, int minute) {

        Calendar now = Calendar.getInstance();
        Calendar when = Calendar.getInstance();

        when.set(Calendar.HOUR_OF_DAY, hour);
        when.set(Calendar.MINUTE, minute);
        when.set(Calendar.SECOND, 0);

        // cancel an existing reminder, if there is one
        cancelReminder(context, receiver);

        // schedule reminder
        if (when.before(now)) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }

        ComponentName bootReceiver = new ComponentName(context, receiver);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, receiver);

        PendingIntent pending = PendingIntent.getBroadcast(context, 100, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, pending);
    }

    /**
     * Cancel daily reminder, if one has been set previously.
     *
     * @param context context of caller
     * @param target  target receiver
     */
    private static void cancelReminder(Context context, Class<?> target) {
        // Disable the target receiver so that it doesn't restart the reminder
        // when the device is rebooted.

        ComponentName receiver = new ComponentName(context, target);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


        Intent intent = new Intent(context, target);
        PendingIntent sender = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancel alarms with the intent.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }
}
