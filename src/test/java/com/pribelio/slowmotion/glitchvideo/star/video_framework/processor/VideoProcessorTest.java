/*
 * Tests the clip-reversing processor against Robolectric's shadow media classes. setUp installs an
 * H.264 decoder and encoder that copy 16-byte frames unchanged, and the clip helper registers a
 * one-track file by path. Results come back through a ResultListener that appends each ErrorCode.
 * For a real run, awaitResult polls and idles the main looper until a code arrives. The tests
 * cover frame reversal, an audio-only input and a missing input file.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.transcoding.Transcoder;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessorTest {
    /**
     * Bytes per codec buffer, so each FRAME-sized slice of the samples counts as one frame.
     */
    private static final int FRAME = 16;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only final result codes are collected; progress reports are ignored.
     */
    private final List<ErrorCode> results = new ArrayList<>();
    private final Transcoder.ResultListener listener = new Transcoder.ResultListener() {
        @Override
        public void onResult(ErrorCode code) {
            results.add(code);
        }

        @Override
        public void onProgress(int percent) {
        }
    };

    @Before
    public void setUpDevice() {
        // The device: an H.264 decoder and encoder that pass frames through unchanged.
        ShadowMediaCodec.CodecConfig.Codec passThrough = (in, out) -> out.put(in);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME, passThrough));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME, passThrough));
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    /**
     * Creates an empty file and registers a single track for its path. A MIME type starting with
     * "video/" gets a 64x48 video format; anything else gets 44.1 kHz stereo audio.
     */
    private File clip(String name, String mime, byte[] samples) throws Exception {
        File file = folder.newFile(name);
        MediaFormat format = mime.startsWith("video/")
                ? MediaFormat.createVideoFormat(mime, 64, 48)
                : MediaFormat.createAudioFormat(mime, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples);
        return file;
    }

    /**
     * Tries up to 500 times at 10 ms, about five seconds. It returns without failing on timeout,
     * so results.get(0) then throws.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reversesTheFramesOfAClip() throws Exception {
        // Builds three frames whose bytes are 1, 2 and 3: byte i gets i / FRAME + 1, so byte 17 is
        // 2 and byte 47 is 3.
        byte[] frames = new byte[FRAME * 3];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = (byte) (i / FRAME + 1);
        }
        File in = clip("test.mp4", MediaFormat.MIMETYPE_VIDEO_AVC, frames);
        File out = new File(folder.getRoot(), "reversed.mp4");

        VideoProcessor processor = new VideoProcessor();
        processor.setListener(listener);
        processor.start(in.getPath(), out.getPath());
        awaitResult();

        assertEquals(ErrorCode.VZNoError, results.get(0));
        // The expected output is 3 - i / FRAME: byte 0 is 3 and byte 47 is 1. The frames come out
        // in reverse order with their contents unchanged.
        byte[] expected = new byte[frames.length];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (3 - i / FRAME);
        }
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void reportsAFileWithoutVideoAsUnsupported() throws Exception {
        File in = clip("song.m4a", MediaFormat.MIMETYPE_AUDIO_AAC, new byte[FRAME]);
        File out = new File(folder.getRoot(), "reversed.mp4");

        VideoProcessor processor = new VideoProcessor();
        processor.setListener(listener);
        // There is no awaitResult here: the unsupported code is expected to be in the list as soon
        // as start returns, with no output file created.
        processor.start(in.getPath(), out.getPath());

        assertEquals(ErrorCode.VZUnsupportedFileError, results.get(0));
        assertFalse(out.exists());
    }

    /**
     * start is expected to throw InitException when the input file does not exist; the output path
     * plays no part.
     */
    @Test(expected = InitException.class)
    public void refusesAMissingFile() {
        new VideoProcessor().start(new File(folder.getRoot(), "none.mp4").getPath(), "out.mp4");
    }
}
