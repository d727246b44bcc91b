/*
 * Checks that BundledAssets.init unpacks bundled audio clips, tunes, theme tracks and the outro
 * image into the MediaAssetManager root, polling for the last file because init may return before
 * it is written.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BundledAssetsTest {

    @Test
    public void startUpUnpacksTheClipsTunesThemeTracksAndOutro() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the first caller fixes the folder for the whole process (an earlier test's may be gone)
        File root = new File(MediaAssetManager.getInstance(context.getFilesDir().getPath()).getRootPath());
        root.mkdirs();
        BundledAssets.init(context);
        File[] expected = {new File(root, "AudioClips/applause.mp3"), new File(root, "Viztunes/truenorth.mp3"),
                new File(root, "Themes/hip_hop.mp3"), new File(root, "images/default_outro.png")};
        // Up to 500 waits of 10 ms, about five seconds, ending early once the outro image, the
        // last expected file, exists.
        for (int i = 0; i < 500 && !expected[3].exists(); i++) {
            Thread.sleep(10);
        }
        for (File file : expected) {
            assertTrue(file.getPath(), file.length() > 0);
        }
    }
}
