/*
 * Reads the daily reminder time from the app's preferences. It falls back to hour 20 and minute 0
 * when the keys are absent, and the boot receiver passes both values to ReminderScheduler.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class ReferralPrefs {

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public ReferralPrefs(Context context) {
        this.prefs = AppUtils.getPreferences(context);
        this.editor = prefs.edit();
    }

    public int getHour() {
        return prefs.getInt("hour", 20);
    }

    public int getMinute() {
        return prefs.getInt("min", 0);
    }
}
