/*
 * Checks that a boot-completed broadcast leaves a repeating alarm whose first trigger falls in
 * hour 20 of the local day and that repeats every twelve hours.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DZInAppNotificationReceiverTest {
    @Test
    public void bootSchedulesTheDailyReferralReminder() {
        Context context = RuntimeEnvironment.getApplication();
        // The boot broadcast reaches the receiver the manifest registers.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextScheduledAlarm returns null when nothing was scheduled, which the next assertion
        // turns into a clear failure.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The Calendar uses the default time zone, so the hour is read in local time.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, when.get(Calendar.HOUR_OF_DAY));
        // 12 × 60 × 60 × 1000 = 43,200,000 ms, which is twelve hours.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
    }
}
