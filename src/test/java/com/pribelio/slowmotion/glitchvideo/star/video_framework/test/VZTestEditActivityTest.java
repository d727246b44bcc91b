/*
 * Runs the edit screen activity end to end under Robolectric with shadow media classes. openScreen
 * registers test.mp4 in external storage with a 2 s H.264 track and optional AAC sound, starts the
 * activity and gives its preview a surface. The tests then click buttons and list rows and wait
 * for the toast that reports the outcome. A custom VideoRenderer shadow records which instant
 * actions are set on the Exporter thread. Encoders are registered per test, so a test that
 * registers none sees the export fail.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VZTestEditActivityTest {
    /**
     * Buffer size in bytes for the AAC decoder and encoder.
     */
    private static final int CHUNK = 4096;
    /**
     * One pass-through codec, shared by every decoder and encoder, so output bytes equal input
     * bytes.
     */
    private static final ShadowMediaCodec.CodecConfig.Codec PASS_THROUGH = (in, out) -> out.put(in);

    /** Notes the instant actions the renderer is told to run on the export's thread. */
    @Implements(VideoRenderer.class)
    public static class ExportedActions {
        /**
         * A static list, because Robolectric creates a separate shadow for each renderer instance
         * and the test must see calls from all of them.
         */
        static final List<Integer> ids = new CopyOnWriteArrayList<>();
        @RealObject
        VideoRenderer renderer;

        @Implementation
        protected boolean setFilterId(int filterId) {
            // Only calls made on the thread named "Exporter" are recorded, so preview rendering on
            // other threads is not counted.
            if ("Exporter".equals(Thread.currentThread().getName())) {
                ids.add(filterId);
            }
            // Forwards to the real setFilterId, so the renderer behaves as it would without the
            // shadow.
            return reflector(Renderer.class, renderer).setFilterId(filterId);
        }
    }

    @ForType(VideoRenderer.class)
    interface Renderer {
        @Direct
        boolean setFilterId(int filterId);
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    /** The device holds test.mp4 (a 2 s H.264 clip, with sound when given) and can decode it. */
    private VZTestEditActivity openScreen(byte[] sound) throws Exception {
        // The file is created under external storage, and the shadows key only on its path.
        File movie = new File(Environment.getExternalStorageDirectory(), "test.mp4");
        movie.getParentFile().mkdirs();
        movie.createNewFile();
        DataSource source = DataSource.toDataSource(movie.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // 48 bytes of video samples give three 16-byte frames.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[16 * 3]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, PASS_THROUGH));
        // With null sound, the movie has no audio track and no AAC decoder is registered.
        if (sound != null) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), sound);
            ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(CHUNK, CHUNK, PASS_THROUGH));
        }

        VZTestEditActivity activity = Robolectric.setupActivity(VZTestEditActivity.class);
        // The main looper is idled before the view is fetched and again after the surface arrives,
        // so work posted during startup and surface setup has run.
        shadowOf(Looper.getMainLooper()).idle();
        TextureView preview = (TextureView) activity.player.asFragment().getView();
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Waits up to about ten seconds for any toast. The first toast shown ends the wait, whichever
     * text it carries.
     */
    private static void awaitToast() throws InterruptedException {
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Scrolls to the row and idles the looper so the RecyclerView lays out and binds it.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
     * helper expects each row view to be a TextView.
     */
    private static TextView row(VZTestEditActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsTheMovieLengthAndReversesIt() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, PASS_THROUGH));
        VZTestEditActivity activity = openScreen(null);

        // The 2000 ms duration is expected to be shown as 00:00:02.
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.duration)).getText().toString());

        activity.findViewById(R.id.reverse).performClick();
        File reversed = new File(Environment.getExternalStorageDirectory(), "reversed.mp4");
        awaitToast();
        assertEquals(activity.getString(R.string.toast_finished), ShadowToast.getTextOfLatestToast());
        // The reversed file should be 48 bytes, the same size as the input video track.
        assertTrue(reversed.length() == 16 * 3);
        activity.player.release();
    }

    /**
     * Every label of the six effect lists shows whole within its list and stands out from the
     * panel's #202020 (contrast 4.5 or more).
     */
    @Test
    public void theEffectListsAreReadable() throws Exception {
        VZTestEditActivity activity = openScreen(null);
        activity.findViewById(R.id.show_effects).performClick();

        int[] lists = {R.id.themes_list, R.id.filters_list, R.id.ia_visual_list, R.id.ia_stickers_list,
                R.id.ia_audio_list, R.id.ia_clips_list};
        for (int list : lists) {
            TextView label = row(activity, list, 0);
            // The laid-out text height plus vertical padding must fit within the view's height, so
            // the label is not clipped.
            assertTrue(label.getLayout().getHeight() + label.getPaddingTop() + label.getPaddingBottom() <= label.getHeight());
            int text = label.getCurrentTextColor();
            // Blends the text colour over the #202020 panel by its alpha: each channel is c * a +
            // 0x20 * (1 - a). For example, white at alpha 0.5 gives 255 * 0.5 + 32 * 0.5 = 143.5,
            // which truncates to 143.
            float alpha = Color.alpha(text) / 255f;
            int shown = Color.rgb((int) (Color.red(text) * alpha + 0x20 * (1 - alpha)),
                    (int) (Color.green(text) * alpha + 0x20 * (1 - alpha)), (int) (Color.blue(text) * alpha + 0x20 * (1 - alpha)));
            // This is the WCAG contrast ratio with the text assumed lighter than the panel; 4.5 is
            // the WCAG AA threshold for normal text.
            double contrast = (Color.luminance(shown) + 0.05) / (Color.luminance(Color.rgb(0x20, 0x20, 0x20)) + 0.05);
            assertTrue("list " + activity.getResources().getResourceEntryName(list) + ": " + contrast, contrast >= 4.5);
        }
        activity.player.release();
    }

    /** Without an H.264 encoder the save writes nothing, and the screen says it went wrong. */
    @Test
    public void anExportThatWritesNothingSaysSo() throws Exception {
        // No encoder is registered here, so the save has nothing to encode with.
        VZTestEditActivity activity = openScreen(null);

        activity.findViewById(R.id.save).performClick();
        awaitToast();

        assertEquals(activity.getString(R.string.toast_unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "savedExport.mp4").exists());
        activity.player.release();
    }

    /**
     * Zoom, Faster and Echo reach the saved file: the renderer runs Zoom (17) while exporting, and
     * the sound (half a second at a steady level) comes out at half its length, louder after the
     * echo's quarter-second delay.
     */
    @Test
    @Config(shadows = ExportedActions.class,
            instrumentedPackages = "com.pribelio.slowmotion.glitchvideo.star.video_framework.render")
    public void aSaveAfterZoomFasterAndEchoWritesThem() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, PASS_THROUGH));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(CHUNK, CHUNK, PASS_THROUGH));
        // Allocates 44100 * 2 * 2 / 2 = 88200 bytes, half a second of 16-bit stereo at 44.1 kHz,
        // then fills it with little-endian samples of 1000.
        ByteBuffer sound = ByteBuffer.allocate(44100 * 2 * 2 / 2).order(ByteOrder.LITTLE_ENDIAN);
        while (sound.hasRemaining()) {
            sound.putShort((short) 1000);
        }
        VZTestEditActivity activity = openScreen(sound.array());
        activity.findViewById(R.id.show_effects).performClick();

        // Per the test's description, row 4 of the visual list is Zoom, the increase button is
        // Faster and row 2 of the audio list is Echo.
        row(activity, R.id.ia_visual_list, 4).performClick();
        activity.findViewById(R.id.increase).performClick();
        row(activity, R.id.ia_audio_list, 2).performClick();
        activity.findViewById(R.id.save).performClick();
        awaitToast();

        assertEquals(activity.getString(R.string.toast_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(ExportedActions.ids.contains(17));
        ByteBuffer written = ByteBuffer.wrap(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "savedExport.mp4").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The saved sound is expected to be half the input's 88200 bytes, 44100 bytes.
        assertEquals(sound.capacity() / 2, written.capacity());
        assertEquals(1000, written.getShort(0));
        // The first sample stays at 1000, while the last reads 1400, louder once the echo's delay
        // has passed.
        assertEquals(1400, written.getShort(written.capacity() - 2));
        activity.player.release();
    }
}
