package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

/**
 * Re-reads the values taken from the display when a screen comes back, since the size may have
 * changed in between (rotation, split screen).
 */
public class ResourceUtils {

    private static ResourceUtils instance;

    public static synchronized ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }
        return instance;
    }

    public void refresh() {
        AppUtils.screenWidth = AppUtils.getDisplayMetrics(AADazzleApplication.getAppContext()).widthPixels;
    }
}
