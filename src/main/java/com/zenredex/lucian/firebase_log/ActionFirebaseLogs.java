/*
 * Sends fixed analytics events through LogFirebase.logEvent, each built from a screen name, an
 * action name and a readable label. actionSplash and actionMain pick one event from an integer
 * code, while the other methods each send a single fixed event with no code. Callers pass their
 * current Activity, which is handed straight to LogFirebase.
 */
package com.zenredex.lucian.firebase_log;

import android.app.Activity;

public class ActionFirebaseLogs {
    /**
     * Maps a splash-screen code to its event: 1 logs creation, 2 logs a start with no network and
     * 3 logs the loading of splash ads. Any other code sends nothing. Each call is wrapped so that
     * a logging failure is printed and never reaches the caller.
     */
    public static void actionSplash(Activity mActivity, int action){
        switch (action){
            case 1:
                try {
                    LogFirebase.logEvent(mActivity, "activity_splash", "action_init", "onCreate FirstActivity" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    LogFirebase.logEvent(mActivity, "activity_splash", "action_init", "init without internet" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    LogFirebase.logEvent(mActivity, "activity_splash", "action_init", "load ads splash" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps a main-screen code to an event. Code 1 logs creation under action_main. Codes 2 to 9
     * log button clicks under action_click, in the order My Studio, Edit Video, Record, GIF, Ads,
     * Setting, Rate and Share. Codes outside 1 to 9 send nothing. For example, actionMain(a, 4)
     * logs the label Click Button Record.
     */
    public static void actionMain(Activity mActivity, int action){
        switch (action){
            case 1:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_main", "onCreate MainActivity" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button My Studio" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Edit Video" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 4:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Record" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 5:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button GIF" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Ads" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 7:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Setting" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 8:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Rate" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 9:
                try {
                    LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button Share" );
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Unlike the two switch methods, these single-event helpers have no try/catch, so any
     * exception from LogFirebase.logEvent propagates to the calling activity.
     */
    public static void actionMyStudioActivity(Activity mActivity){
        LogFirebase.logEvent(mActivity, "activity_my_studio", "action_onCreate", "onCreate MyStudioActivity" );
    }

    public static void actionRecordActivity(Activity mActivity){
        LogFirebase.logEvent(mActivity, "activity_record", "action_onCreate", "onCreate RecordActivity" );
    }

    public static void actionEditActivity(Activity mActivity){
        LogFirebase.logEvent(mActivity, "activity_edit", "action_onCreate", "onCreate EditActivity" );
    }

    public static void actionSaveActivity(Activity mActivity){
        LogFirebase.logEvent(mActivity, "activity_save", "action_onCreate", "onCreate SaveActivity" );
    }

    /**
     * Sends the same screen, action and label as actionMain with code 2, so the two calls produce
     * identical events.
     */
    public static void actionClickMyStudio(Activity mActivity){
        LogFirebase.logEvent(mActivity, "activity_main", "action_click", "Click Button My Studio" );
    }

    /**
     * The ad-button helpers share the screen name button_ads and the action action_click. They
     * differ only in the label, which names the screen holding the button.
     */
    public static void actionClickButtonAdsMain(Activity mActivity){
        LogFirebase.logEvent(mActivity, "button_ads", "action_click", "Click Button Ads Main" );
    }

    public static void actionClickButtonAdsGif(Activity mActivity){
        LogFirebase.logEvent(mActivity, "button_ads", "action_click", "Click Button Ads Gif" );
    }

    public static void actionClickButtonAdsEditor(Activity mActivity){
        LogFirebase.logEvent(mActivity, "button_ads", "action_click", "Click Button Ads Editor" );
    }

    public static void actionClickButtonAdsPreview(Activity mActivity){
        LogFirebase.logEvent(mActivity, "button_ads", "action_click", "Click Button Ads Preview" );
    }

    public static void actionClickButtonAdsMyStudio(Activity mActivity){
        LogFirebase.logEvent(mActivity, "button_ads", "action_click", "Click Button Ads My Studio" );
    }
}
