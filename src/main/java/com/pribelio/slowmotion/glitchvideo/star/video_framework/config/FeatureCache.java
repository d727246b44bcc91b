/*
 * Lazily loads the device's unsupported-feature list from DeviceInfo on the first call that has a
 * non-null context and keeps it in a static field. Later calls return that list as long as it is
 * non-null; a null context returns null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.config;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceInfo;

import java.util.ArrayList;

public class FeatureCache {
    private static ArrayList<Integer> unsupportedFeatures;

    public static ArrayList<Integer> getUnsupportedFeatures(Context context) {
        if (context == null) return null;

        if (unsupportedFeatures == null) {
            loadUnsupportedFeatures(context);
        }

        return unsupportedFeatures;
    }

    private static void loadUnsupportedFeatures(Context context) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        unsupportedFeatures = deviceInfo.getUnsupportedFeatures();
    }
}
