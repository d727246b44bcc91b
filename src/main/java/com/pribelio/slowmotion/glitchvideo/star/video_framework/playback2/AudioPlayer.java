/*
 * Wraps one streaming AudioTrack fixed at 44.1 kHz, stereo, 16-bit PCM, and callers push PCM bytes
 * through write while it plays. All calls except release catch and print their failures, so
 * calling them after release has nulled the track does nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final String TAG = "a";
    private AudioTrack track;

    public AudioPlayer() {
        // With 16-bit stereo, each frame is 4 bytes, so the 4096-byte buffer holds 1024 frames,
        // about 23 ms at 44100 Hz.
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                4096,
                AudioTrack.MODE_STREAM);
        track.getState();
    }

    public void play() {
        try {
            track.play();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        try {
            track.flush();
            track.pause();
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (track != null) {
                // Stopping goes through pause first, so queued data is flushed before stop.
                pause();
                track.stop();
            }
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void release() {
        if (track != null) {
            track.flush();
            track.release();
            // Nulling the track makes a second release a no-op, and later play, pause or write
            // fail inside their catch blocks.
            track = null;
        }

    }

    public void write(byte[] buffer, int offset, int length) {
        try {
            // In stream mode this byte-array write blocks until the data is queued, and any
            // exception is swallowed.
            track.write(buffer, offset, length);
        } catch (Exception e) {
            // write failures are ignored
        }
    }
}
