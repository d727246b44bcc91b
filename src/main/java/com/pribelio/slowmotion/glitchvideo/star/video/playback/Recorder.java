package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.SystemClock;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.MovieEncoder;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.io.File;
import java.util.HashMap;

/**
 * Records the camera to an MP4: every preview frame goes through the encoder's effect chain into
 * H.264, and the microphone (mixed with the flavour's music) into AAC. Paused time is left out of
 * the file. Without flavour information the original look is recorded. Times are microseconds.
 */
public class Recorder implements MovieEncoder.EncoderListener {

    private static final String TAG = "Recorder";

    public interface StopListener {
        boolean onRecordingStopped(String file);
    }

    public interface StartListener {
        void onRecordingStarted();
    }

    private final StopListener stopListener;
    private final StartListener startListener;
    private final boolean audioMuted;
    private MovieEncoder encoder;
    private AudioRecorder audio;
    private volatile boolean paused;
    private long firstFrameUs = -1;
    private long lastFrameUs = -1;
    private long pausedUs;
    private long pauseStartUs = -1;
    private long recordedUs;
    private long startMs = -1;
    private long pauseStartMs;
    private long pausedMs;
    private long stopMs = -1;

    public Recorder(StopListener stopListener, StartListener startListener, boolean audioMuted) {
        this.stopListener = stopListener;
        this.startListener = startListener;
        this.audioMuted = audioMuted;
    }

    public void start(File output, EGLContext sharedContext, int width, int height, int bitRate,
                      int filterId, HashMap<String, Object> flavourInfo, boolean mirror) {
        HashMap<String, Object> flavour = flavourInfo != null ? flavourInfo
                : FilterListFactory.createFilterItem(FilterListFactory.FLAVOUR_ORIGINAL);
        encoder = new MovieEncoder(this, new MatrixHelper(mirror), audioMuted);
        encoder.startEncoding(output);
        encoder.sendConfig(new MovieEncoder.EncoderConfig(output, width, height, bitRate, sharedContext, filterId, flavour));
        startMs = SystemClock.elapsedRealtime();
        if (!audioMuted) {
            try {
                audio = new AudioRecorder(encoder, flavour);
                audio.start();
            } catch (RuntimeException e) {
                // The microphone could not be opened: the clip is recorded without its sound.
                Log.e(TAG, "no microphone", e);
                audio = null;
            }
        }
    }

    /** Hands one camera frame (its time in microseconds) to the encoder, unless paused. */
    public void onFrame(SurfaceTexture texture, long timeUs) {
        if (encoder == null) {
            return;
        }
        if (paused) {
            if (pauseStartUs < 0) {
                pauseStartUs = timeUs;
            }
            return;
        }
        if (pauseStartUs >= 0) {
            pausedUs += timeUs - pauseStartUs;
            pauseStartUs = -1;
        }
        if (firstFrameUs < 0) {
            firstFrameUs = timeUs;
        }
        lastFrameUs = timeUs - pausedUs;
        recordedUs = lastFrameUs - firstFrameUs;
        encoder.queueFrame(texture, lastFrameUs);
    }

    public void pause() {
        if (!paused) {
            pauseStartMs = SystemClock.elapsedRealtime();
        }
        paused = true;
        if (audio != null) {
            audio.pause();
        }
    }

    public void resume() {
        if (paused) {
            pausedMs += SystemClock.elapsedRealtime() - pauseStartMs;
        }
        paused = false;
        if (audio != null) {
            audio.resume();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Time spent recording so far, pauses left out, in microseconds. */
    public long getRecordedTime() {
        if (startMs < 0) {
            return 0;
        }
        long end = stopMs >= 0 ? stopMs : paused ? pauseStartMs : SystemClock.elapsedRealtime();
        return (end - startMs - pausedMs) * 1000;
    }

    /** Speed mode: 0 slow motion, 1 normal, 2 fast. */
    public void setPlaybackSpeed(int speedMode) {
        if (encoder != null) {
            encoder.setPlaybackSpeed(speedMode);
        }
    }

    public void selectEffect(int filterId) {
        if (encoder != null) {
            encoder.selectEffect(filterId);
        }
    }

    /** Ends both streams; the stop listener hears the file once it is written. */
    public void stop() {
        if (stopMs < 0) {
            stopMs = paused ? pauseStartMs : SystemClock.elapsedRealtime();
        }
        if (audio != null) {
            audio.stop();
            audio = null;
        } else if (!audioMuted && encoder != null) {
            // Without a microphone the audio recorder's end (which ends the video) is sent here.
            encoder.onFinished();
        }
        if (encoder != null) {
            encoder.requestFinish();
        }
    }

    @Override
    public void onFileSaved(String path, Uri uri) {
        if (stopListener != null) {
            stopListener.onRecordingStopped(path);
        }
    }

    @Override
    public boolean acceptFile(String path) {
        return true;
    }

    @Override
    public void onEncodingStarted() {
        if (startListener != null) {
            startListener.onRecordingStarted();
        }
    }
}
