/*
 * Passes codec callbacks on to a FrameCallback and rewrites frame presentation times to match the
 * playback rate. Each frame reported by onFrameAvailable updates a lower and an upper bound from
 * the gap since the previous input time, scaled by mode, and onOutput then hands the rewritten
 * time to the listener. End of stream reaches the listener as onStop.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

import android.media.MediaCodec;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.CodecWrapper;

public class FrameTimestamps implements CodecWrapper.CodecListener {
    public interface FrameCallback {
        void onStart();
        void onError(String message);
        void onFormatChanged(int trackIndex, int width, int height);
        void onFrameOutput(MediaCodec.BufferInfo info, long timestamp);
        void onStop();
    }

    private FrameCallback listener;
    /**
     * lastPts is the last raw input time, and lastOutputPts is the last rewritten time that the
     * next step builds on.
     */
    private long lastPts;
    /**
     * bounds[0] and bounds[1] hold the lower and upper rewritten times of the latest frame.
     */
    private long[] bounds;
    private int mode;
    private long lastOutputPts;

    public FrameTimestamps(FrameCallback callback) {
        this.mode = 1;
        lastPts = -1;
        bounds = new long[2];
        lastPts = 0;
        lastOutputPts = 0;
        listener = callback;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onFormatChanged(int width, int height, int rotation) {
        if (listener != null) listener.onFormatChanged(width, height, rotation);
    }

    @Override
    public boolean onFrameAvailable(MediaCodec.BufferInfo info) {
        // Returns true for every frame, after its time has been recorded.
        recordTimestamp(info.presentationTimeUs);
        return true;
    }

    @Override
    public void onOutput(MediaCodec.BufferInfo info) {
        // In mode 0 each buffer is reported twice, first at the lower bound and then at the upper:
        // with lastOutputPts 1000 and a step of 40, the times are 1040 and 1080.
        if (mode == 0 && listener != null) {
            listener.onFrameOutput(info, bounds[0]);
        }

        if (listener != null) listener.onFrameOutput(info, lastOutputPts);
    }

    @Override
    public void onStarted() {
        if (listener != null) listener.onStart();
    }

    @Override
    public void onStopped() {
        if (listener != null) listener.onStop();
    }

    @Override
    public void onError(String message) {
        if (listener != null) listener.onError(message);
    }

    @Override
    public void onEndOfStream() {
        if (listener != null) listener.onStop();
    }

    private void recordTimestamp(long pts) {
        // At lastPts -1 there is no previous frame, so both bounds start at the raw time.
        if (lastPts != -1) computeBounds(pts);
        else {
            bounds[1] = bounds[0] = pts;
        }
        lastPts = pts;
        // Chaining from the upper bound makes rewritten times build on each other rather than on
        // raw times.
        lastOutputPts = bounds[1];
    }

    private void computeBounds(long pts) {
        long offset = pts - lastPts;

        // A backward jump resets both bounds to the raw time, so the chain starts again there.
        if (offset < 0) {
            bounds[0] = pts;
            bounds[1] = pts;
            return;
        }

        // mode 0 doubles the upper bound, mode 2 halves the step, any other mode keeps it
        switch(mode) {
            case 0:
                bounds[0] = lastOutputPts + offset;
                bounds[1] = lastOutputPts + (offset * 2);
                break;
            case 1:
            default:
                bounds[1] = bounds[0] = lastOutputPts + offset;
                break;
            case 2:
                // The integer division rounds down: with lastOutputPts 1000 and a step of 33, both
                // bounds become 1016.
                bounds[0] = lastOutputPts+ (offset/2);
                bounds[1] = lastOutputPts + (offset/2);
                break;
        }
    }
}
