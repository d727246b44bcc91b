/*
 * Checks AppUtils' file and preference helpers under Robolectric: output video names go under the
 * base directory's Videos folder, one preferences file serves whatever context asks, and cleanup
 * clears what Temp holds but keeps Temp itself and the saved videos.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void createVideoOutputFileNamesANewFileUnderTheAppFolder() throws Exception {
        File first = AppUtils.createVideoOutputFile();
        assertEquals(new File(AppUtils.getBaseDirectory(), "Videos"), first.getParentFile());
        assertTrue(first.getName().endsWith(".mp4"));
        // A fresh name points at a file not yet on disk, and once that file is created the next
        // call must pick a different name rather than hand out the first again.
        assertFalse(first.exists());
        assertTrue(first.createNewFile());
        File second = AppUtils.createVideoOutputFile();
        assertNotEquals(first, second);
        assertFalse(second.exists());
    }

    @Test
    public void preferencesAreOneFileForEveryCaller() {
        Context context = RuntimeEnvironment.getApplication();
        // Written through the application and read through its application context; commit writes
        // synchronously, so the read sees the value at once, and isWheelLayout stays false with
        // only this key set.
        AppUtils.getPreferences(context).edit().putBoolean("hiphopstatus", true).commit();
        assertTrue(AppUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false));
        assertFalse(AppUtils.isWheelLayout(context));
    }

    @Test
    public void cleanupEmptiesOnlyTheTempFolder() throws Exception {
        File temp = new File(AppUtils.getBaseDirectory(), "Temp/clip");
        assertTrue(temp.mkdirs());
        assertTrue(new File(temp, "part.mp4").createNewFile());
        File video = AppUtils.createVideoOutputFile();
        assertTrue(video.createNewFile());

        AppUtils.cleanupTempFiles();

        // Cleanup removes the Temp/clip subtree and its part file, yet Temp remains and the mp4 in
        // Videos survives.
        assertFalse(temp.exists());
        assertTrue(new File(AppUtils.getBaseDirectory(), "Temp").exists());
        assertTrue(video.exists());
    }
}
