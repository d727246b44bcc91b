package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.content.SharedPreferences;

/**
 * Decides whether the camera screen's coach marks are still due.
 */
public class CoachMarkHelper {

    /**
     * Due until the user chose no tips, skipped them or has seen the three intro marks.
     */
    public static boolean shouldShowCoachMark(SharedPreferences prefs) {
        if (!prefs.getBoolean(PreferenceKeys.SHOW_ONBOARDING, true)
                || prefs.getBoolean(PreferenceKeys.COACH_MARK_SKIPPED, false)) {
            return false;
        }
        return prefs.getInt(PreferenceKeys.COACH_MARK_FIRST, 0) == 0
                || prefs.getInt(PreferenceKeys.COACH_MARK_SECOND, 0) == 0
                || prefs.getInt(PreferenceKeys.COACH_MARK_THIRD, 0) == 0;
    }
}
