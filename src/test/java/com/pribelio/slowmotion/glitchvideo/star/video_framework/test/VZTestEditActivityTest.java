package com.pribelio.slowmotion.glitchvideo.star.video_framework.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VZTestEditActivityTest {

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    @Test
    public void showsTheMovieLengthAndReversesIt() throws Exception {
        // The device: test.mp4 on external storage, a 2 s H.264 clip, and pass-through codecs.
        File movie = new File(Environment.getExternalStorageDirectory(), "test.mp4");
        movie.getParentFile().mkdirs();
        movie.createNewFile();
        DataSource source = DataSource.toDataSource(movie.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[16 * 3]);
        ShadowMediaCodec.CodecConfig.Codec passThrough = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, passThrough));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16, 16, passThrough));

        VZTestEditActivity activity = Robolectric.setupActivity(VZTestEditActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TextureView preview = (TextureView) activity.player.asFragment().getView();
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.duration)).getText().toString());

        activity.findViewById(R.id.reverse).performClick();
        File reversed = new File(Environment.getExternalStorageDirectory(), "reversed.mp4");
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.toast_finished), ShadowToast.getTextOfLatestToast());
        assertTrue(reversed.length() == 16 * 3);
        activity.player.release();
    }
}
