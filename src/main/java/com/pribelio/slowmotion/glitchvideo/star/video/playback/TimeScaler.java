/*
 * Turns raw sample times into speed-adjusted times by accumulating each scaled gap between
 * successive inputs. The first input after construction or reset passes through unchanged.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

/**
 * Scale the input sample time according to the speed-mode.
 *
 */

public class TimeScaler {
    private static final String logTag = "";
    private long lastRawTime = -1;
    private long outputTime = 0;
    // 0 = slow (time doubled), 1 = normal, 2 = fast (time halved)
    private int speedMode = 1;

    public TimeScaler(int speed) {
        speedMode = speed;
    }

    public void reset() {
        // In normal mode the running state is kept, so reset has no effect.
        if (speedMode == 1)
            return;

        lastRawTime = -1;
        outputTime = 0;
    }

    public void setSpeedMode(int mode) {
        speedMode = mode;
    }

    public long mapTime(long rawTime) {
        long newTime;

        if (lastRawTime == -1) {
            newTime = rawTime;
        } else {
            newTime = computeScaledTime(rawTime);
        }

        lastRawTime = rawTime;
        outputTime = newTime;
        return outputTime;
    }

    public long getOutputTime() {
        return outputTime;
    }

    private long computeScaledTime(long rawTime) {
        // Example in slow mode: inputs 0 then 33000 return 0 then 66000. In fast mode the second
        // input returns 16500.
        long inputDelta = (rawTime - lastRawTime);

        // treat out-of-order frames as valid.
        if (inputDelta < 0) {
            // Returning the raw time makes it the new base for later gaps.
            return rawTime;
        }

        long outputDelta = inputDelta;

        switch (speedMode) {
            case 0:
                //expand the time.
                outputDelta *= 2;
                break;

            case 2:
                outputDelta /= 2;
                break;

            case 1:
            default:
                break;

        }

        return outputTime + outputDelta;
    }
}
