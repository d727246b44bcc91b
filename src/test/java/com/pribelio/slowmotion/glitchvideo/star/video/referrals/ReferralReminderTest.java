/*
 * Covers the referral reminder loop from start to finish. Boot schedules an RTC_WAKEUP alarm at
 * 20:00 that repeats every twelve hours and targets DZInAppNotificationReceiver. Firing that alarm
 * posts notification 100 with the referral title, and tapping it opens the store screen.
 * ReferralManager.restoreIfNeeded, with restore enabled in the default preferences, answers its
 * listener once with false.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReferralReminderTest {

    @Test
    public void bootSchedulesTheTwiceDailyReminderAtTheSavedTime() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No alarm exists before boot, so the alarm found afterward must come from the boot
        // broadcast.
        assertNull(alarms.getNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, when.get(Calendar.MINUTE));
        // The alarm's PendingIntent targets the receiver class, which is what makes the reminder
        // fire later.
        assertEquals(DZInAppNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlarmShowsTheReminderToInviteFriendsWhileNobodyInstalledThroughTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Clearing notifications here means any notification found later was posted by the alarm.
        manager.cancelAll();

        // Sending the PendingIntent directly fires the alarm without advancing the clock to 20:00.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf(manager).getNotification(100);
        assertEquals(app.getString(R.string.notification_title_for_referral), reminder.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent carries the screen name that selects the store screen.
        assertEquals("store", shadowOf(reminder.contentIntent).getSavedIntent().getStringExtra("screen_name"));
    }

    @Test
    public void aRestoreWithRestoreOnIsAnsweredThatNothingWasRestored() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before restoreIfNeeded reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("restore_enabled", true).commit();
        final List<Boolean> answers = new ArrayList<>();
        ReferralManager.getInstance().restoreIfNeeded(new ReferralManager.RestoreListener() {
            @Override
            public void isRestored(boolean rewarded) {
                answers.add(rewarded);
            }
        });
        // The answers are read without idling any looper, so the listener must have run before
        // restoreIfNeeded returned.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
    }
}
