/*
 * Checks that a theme pack zip, built here from the sample Lovestruck images, unzips with
 * ZipExtractor into the AssetLoader themes path once AppPrefs is initialised, and that AssetLoader
 * can then load values from it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {

    /**
     * Reads one image of the sample pack from the stubs folder, relative to the directory the
     * tests run in.
     */
    private static byte[] packFile(String name) throws IOException {
        return Files.readAllBytes(new File("stubs/appserver/data/cdn.example/On_Demand/Themes/Lovestruck", name).toPath());
    }

    /**
     * A downloaded pack unzips flat into the themes folder (the zip and hidden files go), and its
     * images then load: textures for the single images, the frame list's last image giving the ratio.
     */
    @Test
    public void packUnzipsFlatAndItsImagesLoad() throws Exception {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        String themes = AssetLoader.getThemesPath();
        // Before extraction the tone map is absent, and loadEffectValue reports -1.
        assertEquals(-1, AssetLoader.loadEffectValue(themes, MediaSource.GL_LOVESTRUCK_TMAP));

        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Lovestruck.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Every entry sits under a Lovestruck/ prefix, and extraction must drop that prefix
            // along with the directory entry itself.
            out.putNextEntry(new ZipEntry("Lovestruck/"));
            out.putNextEntry(new ZipEntry("Lovestruck/gl_lovestruck_tmap.png"));
            out.write(packFile("gl_lovestruck_tmap.png"));
            out.putNextEntry(new ZipEntry("Lovestruck/gl_love_light_leak_00081.png"));
            out.write(packFile("gl_love_light_leak_00081.png"));
            out.putNextEntry(new ZipEntry("Lovestruck/.DS_Store"));
            out.write(1);
        }
        new ZipExtractor().extractZip(zip.getPath(), themes);

        assertFalse(zip.exists());
        String[] files = new File(themes).list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"gl_love_light_leak_00081.png", "gl_lovestruck_tmap.png"}, files);
        assertTrue(AssetLoader.loadEffectValue(themes, MediaSource.GL_LOVESTRUCK_TMAP) > 0);
        // loadFloatFrom reads 1.0 from the file named at index 81 of the light-leak frame list,
        // and -1 from frame 00080, which was never extracted.
        String last = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames().get(81);
        assertEquals(1.0f, AssetLoader.loadFloatFrom(themes, last), 0.001f);
        assertEquals(-1.0f, AssetLoader.loadFloatFrom(themes, "gl_love_light_leak_00080.png"), 0.001f);
    }
}
