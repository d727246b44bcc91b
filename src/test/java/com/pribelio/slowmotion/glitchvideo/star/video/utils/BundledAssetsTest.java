package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BundledAssetsTest {

    @Test
    public void startUpUnpacksTheClipsTunesThemeTracksAndOutro() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils3.init(context);
        File root = context.getFilesDir();
        File[] expected = {new File(root, "AudioClips/applause.mp3"), new File(root, "Viztunes/truenorth.mp3"),
                new File(root, "Themes/hip_hop.mp3"), new File(root, "images/default_outro.png")};
        for (int i = 0; i < 500 && !expected[3].exists(); i++) {
            Thread.sleep(10);
        }
        for (File file : expected) {
            assertTrue(file.getPath(), file.length() > 0);
        }
        // the themes' tracks are where the flavours name them
        for (HashMap<String, Object> flavour : FilterListFactory.getFlavours()) {
            Object track = flavour.get("FLAVOUR_AUDIO_PATH");
            if (track instanceof String) {
                assertTrue((String) track, new File((String) track).exists());
            }
        }
    }
}
