/*
 * Sits between a video decoder and a CodecCallback, rewriting each frame's presentation time
 * according to a speed mode and passing codec lifecycle events straight through. onFrameAvailable
 * computes the new time from the gap since the previous frame. dispatchBuffer then hands the
 * buffer on with that time, twice in slow mode.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.media.MediaCodec;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.VideoDecoder;

/**
 * Filter class that handles the mapping of codec timestamps after the possible
 * speed-modes are applied.
 *
 *
 */

public class CodecTimestampMapper implements VideoDecoder.Listener {
    private long lastTimestampUs = -1;
    /**
     * Output times for the current frame. The two values differ only in slow mode, where the frame
     * is sent at both.
     */
    private long[] outputRange = {0, 0};
    private long lastOutputUs;
    private CodecCallback callback;
    // 0 = slow, 1 = normal, 2 = fast
    private int mode = 1;

    public CodecTimestampMapper(CodecCallback callback) {
        this.callback = callback;

        // Starting from 0 rather than -1 means the first frame is mapped as a gap from zero. A
        // first frame at 40000 µs in slow mode gets 40000 and 80000.
        lastTimestampUs = 0;
        lastOutputUs = 0;
    }

    public void setMode(int speedMode) {
        mode = speedMode;
    }

    @Override
    public void onOutputSize(int width, int height, int orientation) {
        if (callback != null) {
            callback.onOutputSize(width, height, orientation);
        }
    }

    @Override
    public boolean onFrameAvailable(MediaCodec.BufferInfo bufferInfo) {
        long timestampUs = bufferInfo.presentationTimeUs;
        updateTimestamp(timestampUs);
        return true;
    }

    @Override
    public void dispatchBuffer(MediaCodec.BufferInfo bufferInfo) {

        // Slow mode emits the frame an extra time at the first range value, before the usual send.
        if (mode == 0) {
            if (callback != null) {
                callback.onBufferReady(bufferInfo, outputRange[0]);
            }
        }
        if (callback != null) {
            callback.onBufferReady(bufferInfo, lastOutputUs);
        }
    }

    @Override
    public void onCodecStarted() {
        if (callback != null) {
            callback.onCodecStarted();
        }
    }

    @Override
    public void onCodecStopped() {
        if (callback != null) {
            callback.onCodecStopped();
        }
    }

    @Override
    public void onMessage(String message) {
        if (callback != null) {
            callback.onMessage(message);
        }
    }

    private void updateTimestamp(long timestampUs) {
        // compute output (atleast) for the first frame.
        if (lastTimestampUs != -1) {
            computeOutputRange(timestampUs);
        } else {
            outputRange[0] = outputRange[1] = timestampUs;
        }

        lastTimestampUs = timestampUs;

        // Later frames accumulate from the end of the range, so slow mode keeps stretching the
        // timeline.
        lastOutputUs = outputRange[1];
    }

    private void computeOutputRange(long timestampUs) {
        long deltaUs = (timestampUs - lastTimestampUs);

        // treat out-of-order frames as valid.
        if (deltaUs < 0) {
            // A backwards step resets output to the frame's own timestamp, restarting accumulation
            // from there.
            outputRange[0] = outputRange[1] = timestampUs;
            return;
        }

        // Calculate the output timestamp according to the mode.
        switch (mode) {
            default: {
                outputRange[0] =
                        (outputRange[1] = (lastOutputUs + deltaUs));
                break;
            }
            case 0: {
                // Example: lastOutputUs 100000 and delta 33333 give 133333 and 166666.
                outputRange[0] = (lastOutputUs + deltaUs);
                outputRange[1] = (lastOutputUs + 2 * deltaUs);
                break;
            }

            case 2: {
                // Half the gap, with integer division: 33333 becomes 16666.
                outputRange[0] = (lastOutputUs + deltaUs / 2);
                outputRange[1] = (lastOutputUs + deltaUs / 2);
                break;
            }
        }
    }

    /**
     * Callback for the codec
     */
    public static interface CodecCallback {
        void onOutputSize(int width, int height, int orientation);

        void onBufferReady(MediaCodec.BufferInfo bufferInfo, long timestampUs);

        void onMessage(String message);

        void onCodecStarted();

        void onCodecStopped();
    }
}
