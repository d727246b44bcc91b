/*
 * Re-encodes one movie with effects on a single background thread. export() reads the tracks,
 * builds the writer, makes a recordable EGL context current on the writer's input surface and
 * creates the effect controller on that same thread. writeVideo then decodes, draws and encodes
 * every frame. Only after that, and only if the file has audio and no cancel arrived, writeAudio
 * pulls samples until an audio callback sets audioEnded. frameLock and frameAvailable hand each
 * decoded frame from the texture callback to the video loop, and the volatile cancelled flag lets
 * cancel() from any thread stop both loops.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.globaldelight.multimedia.b.e;
import com.globaldelight.multimedia.writer.MediaWriter;
import com.pribelio.slowmotion.glitchvideo.star.video.audio.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Writes a movie file again with the player's effects: each video frame is decoded into a
 * texture, drawn through the effect controller (theme, filter and instant action) into the H.264
 * encoder's surface at the chosen speed, and the audio (with the music mixed in) goes through the
 * controller's audio filter and speed into AAC. Runs on its own thread; the listener hears the end
 * there.
 */
public class ExportSession implements AudioFilter.Listener, AudioExtractor.ExtractionListener {
    /**
     * Each codec wait is 10 ms (microseconds); FRAME_WAIT_MS caps one awaitFrame wait at 100 ms.
     */
    private static final long TIMEOUT_US = 10000;
    private static final long FRAME_WAIT_MS = 100;

    /**
     * Called on the Exporter thread, and once per start(): exactly one of the two methods.
     */
    public interface Listener {
        void onExportFinished(boolean written);

        void onExportCancelled();
    }

    private final String inputPath;
    private final HashMap<String, Object> params;
    private final File output;
    private final Listener listener;
    /**
     * Guards frameAvailable, which the texture callback sets and awaitFrame reads and clears.
     */
    private final Object frameLock = new Object();
    private volatile boolean cancelled;
    private boolean frameAvailable;
    /**
     * Set by onPlaybackStopped or onError; it ends the loop in writeAudio.
     */
    private boolean audioEnded;
    private MediaWriter writer;

    public ExportSession(String inputPath, HashMap<String, Object> params, File output, Listener listener) {
        this.inputPath = inputPath;
        // A copy, so adding MOVIE_LIST does not change the caller's map.
        this.params = new HashMap<>(params);
        this.params.put("MOVIE_LIST", inputPath);
        this.output = output;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when export throws; only a throw deletes the output file.
                boolean written = false;
                try {
                    written = export();
                } catch (IOException | RuntimeException ex) {
                    output.delete();
                }
                // A cancel wins over the result, so a cancelled run reports onExportCancelled even
                // if a file was written.
                if (cancelled) {
                    listener.onExportCancelled();
                } else {
                    listener.onExportFinished(written);
                }
            }
        }, "Exporter").start();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns false before any writer exists when the file has no video track. Otherwise it is
     * true only if the writer's isFileAccepted callback ran while not cancelled and the file
     * exists.
     */
    private boolean export() throws IOException {
        MediaSource source = new MediaSource(inputPath);
        MediaSource.Track video = source.getVideoTrack();
        if (video == null) {
            return false;
        }
        boolean withAudio = source.getAudioTrack() != null;
        int width = video.format.getInteger(MediaFormat.KEY_WIDTH);
        int height = video.format.getInteger(MediaFormat.KEY_HEIGHT);
        // An array so the anonymous callback can write it; it stays false if the writer never
        // asks.
        final boolean[] accepted = {false};
        writer = new MediaWriter(output, new MediaWriter.FileCallback() {
            @Override
            public boolean isFileAccepted(String path) {
                accepted[0] = !cancelled;
                return accepted[0];
            }
        }, withAudio, true);
        EglCore core = null;
        EglSurface surface = null;
        PlaybackController controller = null;
        try {
            // The third value is width*height*4, for example 1280x720 gives 3,686,400.
            writer.prepareVideo(width, height, width * height * 4);
            // The effect renderer is made on this thread once its GL context is current.
            core = new EglCore(null, EglCore.FLAG_RECORDABLE);
            surface = new EglSurface(core, writer.getInputSurface(), false);
            surface.makeCurrent();
            // Falls back to NO_AUDIO_EFFECT when the key is missing or not an Integer.
            int filterId = params.get("FILTER_ID") instanceof Integer ? (Integer) params.get("FILTER_ID") : FilterListFactory.NO_AUDIO_EFFECT;
            controller = new PlaybackController(0, this, filterId, params, true);
            controller.setFlavourInfo(params);
            // Height comes first, then width, the same order the preview uses.
            controller.setRange(height, width);
            controller.setFilterParams(params);
            if (params.get("INSTANT_ACTION_ID") instanceof Integer) {
                controller.dispatchKey((Integer) params.get("INSTANT_ACTION_ID"));
            }
            writeVideo(video, controller, surface);
            if (withAudio && !cancelled) {
                writeAudio(controller);
            }
        } finally {
            if (controller != null) {
                controller.release(true);
            }
            if (surface != null) {
                surface.release();
            }
            if (core != null) {
                core.release();
            }
            writer.release();
        }
        return accepted[0] && output.exists();
    }

    /**
     * Decodes into an external texture that the controller samples, so every frame passes the
     * effects before reaching the encoder surface.
     */
    private void writeVideo(MediaSource.Track track, PlaybackController controller, EglSurface surface) throws IOException {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        SurfaceTexture texture = new SurfaceTexture(textures[0]);
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (frameLock) {
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        });
        // The decoder renders into this Surface, which feeds the SurfaceTexture.
        Surface decoderSurface = new Surface(texture);
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        boolean decoderStarted = false;
        float[] matrix = new float[16];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        try {
            extractor = track.open();
            decoder = MediaCodec.createDecoderByType(track.format.getString(MediaFormat.KEY_MIME));
            decoder.configure(track.format, decoderSurface, null, 0);
            decoder.start();
            decoderStarted = true;
            // A cancel leaves the loop, but the end of video is still signalled and drained below.
            while (!cancelled) {
                if (!inputDone) {
                    inputDone = CodecWrapper.queueSample(decoder, extractor, TIMEOUT_US);
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative results such as try-again or format changes carry no frame, so the loop
                // just polls again.
                if (out < 0) {
                    continue;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Only buffers with data are rendered; an empty end-of-stream buffer is released
                // without drawing.
                decoder.releaseOutputBuffer(out, info.size > 0);
                if (info.size > 0) {
                    // Waiting first makes updateTexImage latch this frame rather than an earlier
                    // one.
                    awaitFrame();
                    texture.updateTexImage();
                    texture.getTransformMatrix(matrix);
                    controller.drawFrame(textures[0], matrix);
                    // EGL takes nanoseconds, so scaled microseconds are multiplied by 1000.
                    surface.setPresentationTime(scaleTime(info.presentationTimeUs) * 1000);
                    surface.swapBuffers();
                    // Draining after every frame keeps the encoder's output from backing up.
                    writer.drainEncoder(false);
                }
                if (end) {
                    break;
                }
            }
            writer.signalEndOfVideo();
            writer.drainEncoder(true);
        } finally {
            if (decoder != null) {
                // stop() is only valid after a successful start().
                if (decoderStarted) {
                    decoder.stop();
                }
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
            decoderSurface.release();
            texture.release();
        }
    }

    /**
     * Passes this object as the listener, so processed audio arrives in onAudioData and the end
     * arrives in onPlaybackStopped or onError.
     */
    private void writeAudio(PlaybackController controller) throws IOException {
        AudioSampleExtractor audio = new AudioSampleExtractor(this, controller, new PlaybackClock(new SyncClock(null)), params);
        audio.setup(new e(), params);
        audio.applyParams(params);
        controller.startFilter();
        try {
            while (!audioEnded && !cancelled) {
                audio.extractNext();
            }
        } finally {
            audio.release();
        }
    }

    /** A frame time at the chosen speed: fast (49) halves it, slow (50) doubles it. */
    private long scaleTime(long timeUs) {
        // A frame at 1,000,000 us becomes 500,000 with speed 49, 2,000,000 with 50, and stays
        // 1,000,000 otherwise.
        int speed = params.get("SPEED_FILTER_ID") instanceof Integer ? (Integer) params.get("SPEED_FILTER_ID") : FilterListFactory.NO_AUDIO_EFFECT;
        return speed == 49 ? timeUs / 2 : (speed == 50 ? timeUs * 2 : timeUs);
    }

    /** Waits for the decoded frame to reach the texture (a frame that never comes is drawn as is). */
    private void awaitFrame() {
        synchronized (frameLock) {
            // If the callback already fired, no wait happens. A single timed wait, ended by
            // timeout or wakeup alike, lets the loop go on.
            if (!frameAvailable) {
                try {
                    frameLock.wait(FRAME_WAIT_MS);
                } catch (InterruptedException ignored) {
                }
            }
            // Cleared so the next frame needs a fresh callback.
            frameAvailable = false;
        }
    }

    // Processed audio from the controller's filter.

    @Override
    public void onStreamEnded() {
    }

    @Override
    public void onAudioData(byte[] data, long playbackTimeMs, long ptsUs) {
        // Only ptsUs reaches the writer; playbackTimeMs is not used.
        writer.writeAudio(data, ptsUs);
    }

    // Audio decoding events.

    @Override
    public void onAudioEnded() {
    }

    @Override
    public void onVideoEnded() {
    }

    @Override
    public void onAudioFailed() {
    }

    @Override
    public void onPlaybackStopped() {
        // Ends writeAudio's loop.
        audioEnded = true;
    }

    @Override
    public void onAudioDecoderReleased(int streamIndex) {
    }

    @Override
    public void flushAudio() {
    }

    @Override
    public void resetPlayback() {
    }

    @Override
    public void onStreamStart() {
    }

    @Override
    public void onOutputFormatChanged(MediaFormat mediaFormat) {
    }

    @Override
    public void onSampleDecoded(byte[] data, int offset, int size, long presentationTimeUs, int flags) {
    }

    @Override
    public void onError(String message) {
        // An error also ends the audio loop, so the file is finished with the audio written so
        // far.
        audioEnded = true;
    }

    @Override
    public void onProgress(int bufferPosition, int totalSize, int streamType) {
    }
}
