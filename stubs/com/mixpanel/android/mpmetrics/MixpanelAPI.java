// Stand-in for Mixpanel's MixpanelAPI tweaks (the SDK and its back end can't be had here). No
// remote tweak ever arrives, so each tweak keeps the default it was declared with.
package com.mixpanel.android.mpmetrics;

public class MixpanelAPI {
    public static Tweak<String> stringTweak(String name, String defaultValue) {
        return new Tweak<>(defaultValue);
    }
}
