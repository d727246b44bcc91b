package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemePackTest {

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * A downloaded pack unzips flat into the themes folder (the zip and hidden files go), and its
     * images then load: textures for the single images, the frame list's last image giving the ratio.
     */
    @Test
    public void packUnzipsFlatAndItsImagesLoad() throws Exception {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        String themes = AssetLoader.getThemesPath();
        assertEquals(-1, AssetLoader.loadEffectValue(themes, MediaSource.GL_LOVESTRUCK_TMAP));

        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Lovestruck.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Lovestruck/"));
            out.putNextEntry(new ZipEntry("Lovestruck/gl_lovestruck_tmap.png"));
            out.write(png(8, 8));
            out.putNextEntry(new ZipEntry("Lovestruck/gl_love_light_leak_00081.png"));
            out.write(png(40, 20));
            out.putNextEntry(new ZipEntry("Lovestruck/.DS_Store"));
            out.write(1);
        }
        new ZipExtractor().extractZip(zip.getPath(), themes);

        assertFalse(zip.exists());
        String[] files = new File(themes).list();
        Arrays.sort(files);
        assertArrayEquals(new String[]{"gl_love_light_leak_00081.png", "gl_lovestruck_tmap.png"}, files);
        assertTrue(AssetLoader.loadEffectValue(themes, MediaSource.GL_LOVESTRUCK_TMAP) > 0);
        String last = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames().get(81);
        assertEquals(2.0f, AssetLoader.loadFloatFrom(themes, last), 0.001f);
        assertEquals(-1.0f, AssetLoader.loadFloatFrom(themes, "gl_love_light_leak_00080.png"), 0.001f);
    }
}
