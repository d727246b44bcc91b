/*
 * Preference key names for onboarding, coach mark and recording state. The value of each constant
 * is the same as its name. Coach mark counters are stored as ints that go up each time a mark is
 * shown. `CoachMarkHelper` reads the onboarding and skip flags as booleans.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

/**
 * Keys of the app preferences that hold onboarding, coach mark and recording counters.
 */
public class PreferenceKeys {
    /**
     * `CoachMarkHelper` reads this as a boolean that defaults to true; false turns the camera
     * coach marks off.
     */
    public static final String SHOW_ONBOARDING = "SHOW_ONBOARDING";
    public static final String ONBOARDING_POPUP_SHOWN = "ONBOARDING_POPUP_SHOWN";
    public static final String SHOW_LIBRARY_TIP = "SHOW_LIBRARY_TIP";
    public static final String FIRST_RUN_DONE = "FIRST_RUN_DONE";
    public static final String BACK_PRESS_ENABLED = "BACK_PRESS_ENABLED";
    /**
     * FIRST, SECOND and THIRD are read as ints. The camera coach marks stay due while any of the
     * three is still 0.
     */
    public static final String COACH_MARK_FIRST = "COACH_MARK_FIRST";
    public static final String COACH_MARK_SECOND = "COACH_MARK_SECOND";
    public static final String COACH_MARK_THIRD = "COACH_MARK_THIRD";
    public static final String COACH_MARK_RECORD = "COACH_MARK_RECORD";
    public static final String COACH_MARK_FILTER = "COACH_MARK_FILTER";
    public static final String COACH_MARK_GIF = "COACH_MARK_GIF";
    public static final String COACH_MARK_MUSIC = "COACH_MARK_MUSIC";
    public static final String COACH_MARK_PAUSE = "COACH_MARK_PAUSE";
    public static final String COACH_MARK_RECORDING_TAB = "COACH_MARK_RECORDING_TAB";
    /**
     * Read as a boolean that defaults to false; true makes the camera coach marks no longer due.
     */
    public static final String COACH_MARK_SKIPPED = "COACH_MARK_SKIPPED";
    public static final String KEY_CUT_STOP_COACHMARK = "KEY_CUT_STOP_COACHMARK";
    /**
     * Unlike most keys, this value is in mixed case. Preference keys are case-sensitive, so it
     * must be used exactly as written.
     */
    public static final String RecordingTabSelectionCount = "RecordingTabSelectionCount";
    public static final String RECORD_STATE_CHANGED = "RECORD_STATE_CHANGED";
    public static final String RECORD_STARTED = "RECORD_STARTED";
    public static final String RECORDING_EVENT_KEY = "RECORDING_EVENT_KEY";
    public static final String VIDEOS_RECORDED_KEY = "VIDEOS_RECORDED_KEY";
    public static final String MUSIC_SELECTED = "MUSIC_SELECTED";
    public static final String AC_Theme_based_record = "AC_Theme_based_record";
    public static final String if_i_clicked_coach_im_in_animation = "if_i_clicked_coach_im_in_animation";
    public static final String I_clicked_X_before_coach_Mark = "I_clicked_X_before_coach_Mark";
}
