package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

public class TimestampSmoother {
    private static final String TAG = "d";

    private long lastInput;
    private long lastOutput;
    private int mode;

    public TimestampSmoother(int mode) {
        lastInput = -1;
        lastOutput = 0;
        this.mode = 1;
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long smooth(long input) {
        long smoothed;
        // lastInput starts at -1, so the first call passes its input through and later calls
        // measure their step from the one before. In mode 2, inputs 0, 100, 200 give 0, 50, 100.
        if (lastInput == -1) {
            smoothed = input;
        } else {
            smoothed = computeSmoothed(input);
        }

        lastInput = input;
        lastOutput = smoothed;
        return smoothed;
    }

    private long computeSmoothed(long input) {
        long offset;

        offset = input - lastInput;
        // On a backward jump the output restarts at the raw input, and the scaling built up so far
        // is dropped.
        if (offset < 0) return input;

        // mode 0 doubles the step, mode 2 halves it, any other mode keeps it
        switch (mode) {
            case 0:
                offset *= 2;
                break;
            case 1:
                break;
            case 2:
                offset /= 2;
                break;
        }
        return lastOutput + offset;
    }
}
