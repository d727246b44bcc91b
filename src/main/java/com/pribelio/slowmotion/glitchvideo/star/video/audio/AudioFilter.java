package com.pribelio.slowmotion.glitchvideo.star.video.audio;

import java.util.HashMap;

/**
 * The audio effect stage: takes 16-bit PCM (interleaved stereo, or mono), applies the selected
 * filter and mixes in music, and hands the result to the listener as little-endian bytes. Input
 * times are microseconds; the listener gets the input time in milliseconds and the output time
 * (samples written so far) in microseconds, so speed changes keep the output time continuous.
 * Filter ids: 49 fast (half the samples), 50 slow (each sample twice), 101 baby, 102 scary,
 * 103 echo, 104 chipmunk; 100 and others pass audio through. SPEED_FILTER_ID (49 or 50; 100 for
 * normal) is a speed applied after that filter. SEEK_VALUE (0 to 100) is the share of music in the
 * mix.
 */
public class AudioFilter {
    private static final int SAMPLE_RATE = 44100;

    public interface Listener {
        void onStreamEnded();

        void onAudioData(byte[] data, long playbackTimeMs, long ptsUs);
    }

    private final Listener listener;
    private final int channels;
    private volatile int filterId = 100;
    private volatile int speedId = 100;
    private volatile int musicLevel = 50;
    private volatile boolean paused;
    private boolean released;
    private long samplesOut;
    private short[] echo;
    private int echoPos;
    private float grainPos;

    public AudioFilter(Listener listener, HashMap<String, Object> params) {
        this(listener, params, false);
    }

    public AudioFilter(Listener listener, HashMap<String, Object> params, boolean mono) {
        this.listener = listener;
        this.channels = mono ? 1 : 2;
        setParams(params);
    }

    /** Selects the filter by its id (the FILTER_ID of the catalog). */
    public void setFilterIndex(int index) {
        filterId = index;
        echo = null;
    }

    /** Reads FILTER_ID, SPEED_FILTER_ID and SEEK_VALUE; a missing key keeps the current value. */
    public void setParams(HashMap<String, Object> params) {
        if (params == null) {
            return;
        }
        Object id = params.get("FILTER_ID");
        if (id instanceof Integer) {
            filterId = (Integer) id;
            echo = null;
        }
        Object speed = params.get("SPEED_FILTER_ID");
        if (speed instanceof Integer) {
            speedId = (Integer) speed;
        }
        Object level = params.get("SEEK_VALUE");
        if (level instanceof Integer) {
            musicLevel = Math.max(0, Math.min(100, (Integer) level));
        }
    }

    public int getFilterId() {
        return filterId;
    }

    public void start() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        released = true;
        if (listener != null) {
            listener.onStreamEnded();
        }
    }

    /** Processes one buffer that starts at timeUs; mix (may be null) is music to blend in. */
    public void process(short[] in, long timeUs, short[] mix) {
        if (paused || released || in == null) {
            return;
        }
        short[] mixed = in;
        if (mix != null) {
            mixed = new short[in.length];
            float level = musicLevel / 100f;
            for (int i = 0; i < in.length; i++) {
                float music = i < mix.length ? mix[i] : 0;
                mixed[i] = clip(in[i] * (1 - level) + music * level);
            }
        }
        short[] out = apply(apply(mixed, filterId), speedId);
        byte[] bytes = new byte[out.length * 2];
        for (int i = 0; i < out.length; i++) {
            bytes[2 * i] = (byte) out[i];
            bytes[2 * i + 1] = (byte) (out[i] >> 8);
        }
        long ptsUs = samplesOut * 1000000L / SAMPLE_RATE;
        samplesOut += out.length / channels;
        if (listener != null) {
            listener.onAudioData(bytes, timeUs / 1000, ptsUs);
        }
    }

    private short[] apply(short[] in, int id) {
        int frames = in.length / channels;
        switch (id) {
            case 49: {
                short[] out = new short[(frames / 2) * channels];
                for (int f = 0; f < frames / 2; f++) {
                    System.arraycopy(in, 2 * f * channels, out, f * channels, channels);
                }
                return out;
            }
            case 50: {
                short[] out = new short[frames * 2 * channels];
                for (int f = 0; f < frames; f++) {
                    System.arraycopy(in, f * channels, out, 2 * f * channels, channels);
                    System.arraycopy(in, f * channels, out, (2 * f + 1) * channels, channels);
                }
                return out;
            }
            case 101:
                return pitch(in, 1.5f);
            case 102:
                return pitch(in, 0.7f);
            case 103:
                return echo(in);
            case 104:
                return pitch(in, 2f);
            default:
                return in;
        }
    }

    /** Delay of 250 ms fed back at 40 %. */
    private short[] echo(short[] in) {
        short[] buffer = echo;
        if (buffer == null) {
            buffer = new short[SAMPLE_RATE / 4 * channels];
            echo = buffer;
            echoPos = 0;
        }
        short[] out = new short[in.length];
        for (int i = 0; i < in.length; i++) {
            short delayed = buffer[echoPos];
            out[i] = clip(in[i] + delayed * 0.4f);
            buffer[echoPos] = out[i];
            echoPos = (echoPos + 1) % buffer.length;
        }
        return out;
    }

    /**
     * Shifts the pitch by factor and keeps the length: each 20 ms grain is read at the new rate
     * and wraps within the grain.
     */
    private short[] pitch(short[] in, float factor) {
        int frames = in.length / channels;
        int grain = Math.max(1, Math.min(frames, SAMPLE_RATE / 50));
        short[] out = new short[in.length];
        for (int start = 0; start < frames; start += grain) {
            int length = Math.min(grain, frames - start);
            grainPos = 0;
            for (int f = 0; f < length; f++) {
                int source = start + ((int) grainPos) % length;
                for (int c = 0; c < channels; c++) {
                    out[(start + f) * channels + c] = in[source * channels + c];
                }
                grainPos += factor;
            }
        }
        return out;
    }

    private static short clip(float value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
