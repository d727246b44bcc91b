/*
 * Builds the camera preset sizes the device allows. Each size is left out when its feature code
 * appears in the application's unsupported-feature list, and the kept sizes are added in ascending
 * order: 640x480, 1280x720, 1920x1080.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.config;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.model.VideoDimensions;

import java.util.ArrayList;

public class ResolutionPresets {
    private static ArrayList<VideoDimensions.CameraPresetSize> sizes = new ArrayList<>();

    public static ArrayList<VideoDimensions.CameraPresetSize> getSupportedResolutions() {

        ArrayList<Integer> unsupportedFeatures = AADazzleApplication.getUnSupportedFeatures();
        // The same static list is cleared, refilled and returned on every call, so all callers
        // share one instance. With only code 5 listed, the result holds 640x480 and 1920x1080.
        sizes.clear();
        if (!unsupportedFeatures.contains(6))
            sizes.add(new VideoDimensions.CameraPresetSize(640, 480));
        if (!unsupportedFeatures.contains(5))
            sizes.add(new VideoDimensions.CameraPresetSize(1280, 720));
        if (!unsupportedFeatures.contains(4))
            sizes.add(new VideoDimensions.CameraPresetSize(1920, 1080));

        return sizes;
    }
}
