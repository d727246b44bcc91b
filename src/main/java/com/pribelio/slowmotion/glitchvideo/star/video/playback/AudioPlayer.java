/*
 * Plays raw 16-bit PCM through a streaming AudioTrack opened at 44100 Hz. Callers push bytes with
 * write and start output with play. flushAndPause, stop and release discard buffered audio and end
 * output.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    private static final String logTag = "";
    private AudioTrack track;

    public AudioPlayer() {

        // In MODE_STREAM the track holds only this 4096-byte buffer, so write must keep feeding it
        // for sound to continue.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);

        track.getState();
    }

    public void play() {
        try {
            track.play();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void flushAndPause() {
        try {
            track.flush();
            track.pause();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {

            if (track != null) {
                flushAndPause();
                track.stop();
            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the track after release makes a repeat call do nothing. Later play, stop or write
     * calls then hit the null, and the exception is only printed or dropped.
     */
    public void release() {
        if (track != null) {
            track.flush();
            track.release();
            track = null;
        }
    }

    public void write(byte[] buffer, int offsetBytes, int sizeBytes) {

        try {
            track.write(buffer, offsetBytes, sizeBytes);

        } catch (Exception e) {
        }
    }

}
