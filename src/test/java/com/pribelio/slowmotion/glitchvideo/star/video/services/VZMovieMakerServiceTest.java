/*
 * Builds a movie from PNG photos through VZMovieMakerService, using a shadow H.264 encoder, and
 * deletes it again with MovieFileRemover. It also checks that making a movie with no media reports
 * a failure. The encoder is registered before the service is set up. make() blocks until the
 * listener reports a path or a message. A new test instance is created for each test, so the ready
 * and failed fields start null every time.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;

import com.globaldelight.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.pribelio.slowmotion.glitchvideo.star.video.n.MovieFileRemover;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VZMovieMakerServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VZMovieMakerService service;
    private String ready;
    private String failed;

    @Before
    public void setUp() {
        // The device's H.264 encoder: hands each input frame on as one output sample.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                640 * 360 * 3 / 2, 640 * 360 * 3 / 2, (in, out) -> out.put(in)));
        service = Robolectric.setupService(VZMovieMakerService.class);
        service.setUp(true);
    }

    /**
     * Writes an 80 × 60 bitmap of one color as lossless PNG into the temporary folder, which is
     * removed after the test, and returns its path.
     */
    private String photo(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The listener only records its result. The loop waits up to 200 × 50 ms, about 10 s, and
     * idleFor advances the main looper clock so delayed tasks posted by the service can run.
     */
    private void make() throws Exception {
        service.makeMovie(new VZMovieMakerService.MovieListener() {
            @Override
            public void onMovieProgress(int percent) {
            }

            @Override
            public void onMovieReady(String path) {
                ready = path;
            }

            @Override
            public void onMovieFailed(String message) {
                failed = message;
            }
        });
        for (int i = 0; i < 200 && ready == null && failed == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void picksBecomeAMovieFileAndTheRemoverDeletesIt() throws Exception {
        VZMediaDescriptorBuilder.MediaItem red = VZMediaDescriptorBuilder.createMediaItem(
                photo("a.png", Color.RED), VZMediaDescriptorBuilder.MediaType.PHOTO, "0");
        VZMediaDescriptorBuilder.MediaItem blue = VZMediaDescriptorBuilder.createMediaItem(
                photo("b.png", Color.BLUE), VZMediaDescriptorBuilder.MediaType.PHOTO, null);
        VZMediaDescriptorBuilder.MediaItem dropped = VZMediaDescriptorBuilder.createMediaItem(
                photo("c.png", Color.GREEN), VZMediaDescriptorBuilder.MediaType.PHOTO, "0");
        service.addMediaItem(red);
        service.addMediaItem(dropped);
        service.addMediaItem(blue);
        // Removing the middle item leaves red and blue, so the movie is made from two photos.
        service.removeMediaItem(dropped);
        assertEquals(2, service.getMediaItems().size());

        make();

        assertNull(failed);
        assertNotNull(ready);
        File movie = new File(ready);
        assertTrue(movie.length() > 0);
        // A successful build leaves the service in its movie state.
        assertEquals(VZMovieMakerService.STATE_MOVIE, service.getState());

        // delete returns true, removes the file from disk and clears the service's reference to
        // it.
        assertTrue(new MovieFileRemover().delete(service));
        assertFalse(movie.exists());
        assertNull(service.getMovieFile());
    }

    @Test
    public void noPicksMakesNoMovie() throws Exception {
        make();
        assertNull(ready);
        // With no media items, the listener gets the failure message "no media" and never gets a
        // path.
        assertEquals("no media", failed);
    }
}
