/*
 * Checks that ResolutionPresets drops camera sizes according to the unsupported-feature codes
 * DeviceInfo holds for the device: the test edits that list directly and reads the supported sizes
 * back as a comma-joined string.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.config;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.model.VideoDimensions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResolutionPresetsTest {
    /**
     * The test edits this list in place and expects getSupportedResolutions to see each change;
     * clearCodes empties it after each test so that the next one starts with no codes.
     */
    private final List<Integer> deviceCodes = DeviceInfo.getInstance(RuntimeEnvironment.getApplication()).getUnsupportedFeatures();

    @After
    public void clearCodes() {
        deviceCodes.clear();
    }

    private String sizes() {
        List<String> names = new ArrayList<>();
        for (VideoDimensions.CameraPresetSize size : ResolutionPresets.getSupportedResolutions()) {
            names.add(size.width + "x" + size.height);
        }
        return String.join(",", names);
    }

    @Test
    public void eachFeatureCodeDropsItsSize() {
        deviceCodes.clear();
        assertEquals("640x480,1280x720,1920x1080", sizes());
        // Code 4 removes 1920x1080, code 6 removes 640x480 and code 5 removes 1280x720.
        deviceCodes.add(4);
        assertEquals("640x480,1280x720", sizes());
        deviceCodes.add(6);
        assertEquals("1280x720", sizes());
        deviceCodes.clear();
        deviceCodes.add(5);
        assertEquals("640x480,1920x1080", sizes());
    }
}
