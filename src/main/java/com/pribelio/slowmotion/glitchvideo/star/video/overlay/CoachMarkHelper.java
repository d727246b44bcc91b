package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.content.SharedPreferences;

/**
 * Decides whether the camera screen's coach marks are still due.
 */
public class CoachMarkHelper {

    /**
     * Due until the user skipped them or the three intro marks have all been seen.
     */
    public static boolean shouldShowCoachMark(SharedPreferences prefs) {
        if (prefs.getBoolean(PreferenceKeys.COACH_MARK_SKIPPED, false)) {
            return false;
        }
        return prefs.getInt(PreferenceKeys.COACH_MARK_FIRST, 0) == 0
                || prefs.getInt(PreferenceKeys.COACH_MARK_SECOND, 0) == 0
                || prefs.getInt(PreferenceKeys.COACH_MARK_THIRD, 0) == 0;
    }
}
