/*
 * A singleton exposing Mixpanel string tweaks, values that can be changed remotely and fall back
 * to local defaults. Each getter returns the tweak's current value. All tweaks are built at class
 * load, except slideshowText. That one is built on the first getInstance call, with its default
 * taken from a string resource.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.pribelio.slowmotion.glitchvideo.star.video.R;

public class RemoteStrings {

    private static RemoteStrings instance;

    /**
     * Each tweak pairs the name used to change it remotely with the default returned until a
     * remote value arrives.
     */
    private static Tweak<String> recordBgColor = MixpanelAPI.stringTweak("record_bg_color", "main_record_background");
    private static Tweak<String> slideshowText;
    private static Tweak<String> studioColor = MixpanelAPI.stringTweak("record_studio_color", "main_my_videos_background");
    private static Tweak<String> exploreColor = MixpanelAPI.stringTweak("record_explore_color", "main_explore_background");
    private static Tweak<String> editColor = MixpanelAPI.stringTweak("record_edit_color", "main_edit_background");
    private static Tweak<String> gifColor = MixpanelAPI.stringTweak("record_gif_color", "main_gif_background");
    private static Tweak<String> slideshowColor = MixpanelAPI.stringTweak("record_slideshow_color", "main_slideshow_background");
    private static Tweak<String> slideshowIcon = MixpanelAPI.stringTweak("slideshow_icon", "icon_slideshow");
    private static Tweak<String> gifIcon = MixpanelAPI.stringTweak("gif_icon", "icon_gif");
    private static Tweak<String> trialProductName =
            MixpanelAPI.stringTweak("Trial Product Name", "com.globaldelight.vizmato.prosubscription_12months_trial7");

    public static RemoteStrings getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteStrings();
            // This runs only on the first call, so the default text comes from that call's
            // context, and later contexts are ignored.
            slideshowText = MixpanelAPI.stringTweak("slideshowText", context.getResources().getString(R.string.slideshow));
        }
        return instance;
    }

    public String getSlideshowText() {
        // slideshowText is assigned only inside getInstance, so getInstance must have run before
        // this is called.
        return slideshowText.get();
    }

    public String getEditColor() {
        return editColor.get();
    }

    public String getExploreColor() {
        return exploreColor.get();
    }

    public String getBgColor() {
        return recordBgColor.get();
    }

    public String getGifColor() {
        return gifColor.get();
    }

    public String getStudioColor() {
        return studioColor.get();
    }

    public String getSlideshowColor() {
        return slideshowColor.get();
    }

    public String getSlideshowIcon() {
        return slideshowIcon.get();
    }

    public String getGifIcon() {
        return gifIcon.get();
    }
}
