/*
 * Checks that ThumbnailLoader builds thumbnails in the background and hands the bitmap, source
 * path and tag to its listener. Each load call returns null at first. An 800×600 PNG and a 320×240
 * video frame both come back 200 wide, the width set on the loader. A path with no file yields a
 * null bitmap with its tag and is then reported as missing. Once a video's thumbnail is cached, a
 * later request returns the same bitmap directly.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Each callback is stored as {bitmap, source path, tag}. waitForCallbacks polls this list
     * until the expected number has arrived.
     */
    private final ArrayList<Object[]> received = new ArrayList<>();

    private void waitForCallbacks(int count) throws InterruptedException {
        // Polls at most 500 times at 10 ms each, about 5 s, idling the main looper so that posted
        // deliveries run.
        for (int i = 0; i < 500 && received.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void handsThumbnailsForAnImageAndAVideoToItsListener() throws Exception {
        File image = temp.newFile("photo.png");
        Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(image);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String video = temp.newFile("clip.mp4").getAbsolutePath();
        // The mp4 file is empty, so Robolectric's retriever supplies a 320×240 frame at time 1 for
        // that path.
        ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // This path is never created, so loading from it must fail.
        String missing = new File(temp.getRoot(), "gone.jpg").getAbsolutePath();

        ThumbnailLoader loader = new ThumbnailLoader(new DownloadItem.ThumbnailListener() {
            @Override
            public void onThumbnailReceived(Bitmap bitmap, String source, int tag) {
                received.add(new Object[]{bitmap, source, tag});
            }
        });
        loader.setThumbnailWidth(200);

        assertNull(loader.loadImageThumbnail(image.getAbsolutePath(), 1L, 4));
        assertNull(loader.loadVideoThumbnail(video, 2L, 5));
        assertNull(loader.loadImageThumbnail(missing, 3L, 6));
        waitForCallbacks(3);

        assertEquals(3, received.size());
        // Callbacks can arrive in any order, so each one is matched to its source by path.
        for (Object[] call : received) {
            Bitmap bitmap = (Bitmap) call[0];
            if (call[1].equals(missing)) {
                assertNull(bitmap);
                assertEquals(6, call[2]);
            } else {
                // Both the 800-wide image and the 320-wide frame are scaled to the 200 width set
                // above.
                assertEquals(200, bitmap.getWidth());
                assertEquals(call[1].equals(video) ? 5 : 4, call[2]);
            }
        }
        // The failed path is remembered as missing, while the video that loaded is not.
        assertTrue(loader.isMissing(missing));
        assertFalse(loader.isMissing(video));
        // now cached: handed back at once
        assertSame(loader.loadVideoThumbnail(video, 2L, 5), loader.loadVideoThumbnail(video, 2L, 9));
    }
}
