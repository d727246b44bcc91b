/*
 * Holds the rewards-config query URL. The default locale's language code is appended once, when
 * the class is initialized, and the public constant uses the non-dev URL.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import java.util.Locale;

public class RewardsConfig
{
    private static final String devRewardsUrl = "http://devweb.videoapp.example/android/api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();
    private static final String rewardsUrl = "http://android.videoapp.example/api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();

    public static final String rewardsConfigUrl = rewardsUrl;
}
