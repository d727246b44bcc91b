package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.SystemClock;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.MovieEncoder;

import java.io.File;
import java.util.HashMap;

/**
 * One recording from the camera: camera frames go to the movie encoder, the microphone (mixed
 * with the flavour's music) goes to it through the audio recorder. The recorded time is the time
 * spent recording, pauses left out.
 */
public class Recorder implements MovieEncoder.EncoderListener {

    /**
     * Told when the file of a recording is written.
     */
    public interface StopListener {
        boolean onRecordingStopped(String file);
    }

    /**
     * Told when the encoder took its first frame.
     */
    public interface StartListener {
        void onRecordingStarted();
    }

    private final MovieEncoder encoder;
    private final StopListener stopListener;
    private final StartListener startListener;
    private AudioRecorder audioRecorder;
    private final boolean audioMuted;
    private boolean paused;
    private boolean stopped;
    private long firstFrameUs = -1;
    private long lastFrameUs = -1;
    private boolean resumed;
    private long pausedUs;
    private long startMs = -1;
    private long pauseStartMs;
    private long pausedMs;
    private long stopMs = -1;

    public Recorder(StopListener stopListener, StartListener startListener, boolean audioMuted) {
        this.stopListener = stopListener;
        this.startListener = startListener;
        this.audioMuted = audioMuted;
        this.encoder = new MovieEncoder(this, new MatrixHelper(), audioMuted);
    }

    /**
     * Opens the output file and starts the encoder and, unless muted, the microphone.
     *
     * @param eglContext the context that owns the camera texture, shared with the encoder
     */
    public void start(File outputFile, EGLContext eglContext, int width, int height, int bitRate,
                      int filterId, HashMap<String, Object> flavourInfo, boolean mirror) {
        startMs = SystemClock.elapsedRealtime();
        encoder.setMirror(mirror);
        encoder.startEncoding(outputFile);
        encoder.sendConfig(new MovieEncoder.EncoderConfig(outputFile, width, height, bitRate, eglContext,
                filterId, flavourInfo));
        if (!audioMuted) {
            audioRecorder = new AudioRecorder(encoder, flavourInfo);
            audioRecorder.start();
        }
    }

    /**
     * Hands one camera frame to the encoder.
     *
     * @param timestampUs frame time in microseconds
     */
    public void onFrame(SurfaceTexture surfaceTexture, long timestampUs) {
        if (stopped || paused) {
            return;
        }
        if (firstFrameUs < 0) {
            firstFrameUs = timestampUs;
        } else if (resumed) {
            // The gap of the pause, less one frame, is left out of the frame times.
            pausedUs += Math.max(0, timestampUs - lastFrameUs - 33333);
        }
        resumed = false;
        lastFrameUs = timestampUs;
        encoder.queueFrame(surfaceTexture, timestampUs - firstFrameUs - pausedUs);
    }

    public void pause() {
        if (paused || stopped) {
            return;
        }
        paused = true;
        pauseStartMs = SystemClock.elapsedRealtime();
        if (audioRecorder != null) {
            audioRecorder.pause();
        }
    }

    public void resume() {
        if (!paused || stopped) {
            return;
        }
        paused = false;
        resumed = lastFrameUs >= 0;
        pausedMs += SystemClock.elapsedRealtime() - pauseStartMs;
        if (audioRecorder != null) {
            audioRecorder.resume();
        }
    }

    /**
     * Ends both streams; the encoder writes the file and then calls back onFileSaved.
     */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        stopMs = SystemClock.elapsedRealtime();
        if (audioRecorder != null) {
            audioRecorder.stop();
            audioRecorder = null;
            encoder.requestFinish();
        }
        encoder.onStreamEnded();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * @return recorded time in microseconds, pauses left out
     */
    public long getRecordedTime() {
        if (startMs < 0) {
            return 0;
        }
        long end = stopMs >= 0 ? stopMs : paused ? pauseStartMs : SystemClock.elapsedRealtime();
        return (end - startMs - pausedMs) * 1000;
    }

    public void selectEffect(int filterId) {
        encoder.selectEffect(filterId);
    }

    public void setPlaybackSpeed(int speedMode) {
        encoder.setPlaybackSpeed(speedMode);
    }

    public void setRotation(int rotation) {
        encoder.setRotationIfReady(rotation);
    }

    @Override
    public void onFileSaved(String path, Uri uri) {
        if (stopListener != null) {
            stopListener.onRecordingStopped(path);
        }
    }

    @Override
    public boolean acceptFile(String path) {
        return path != null;
    }

    @Override
    public void onEncodingStarted() {
        if (startListener != null) {
            startListener.onRecordingStarted();
        }
    }
}
