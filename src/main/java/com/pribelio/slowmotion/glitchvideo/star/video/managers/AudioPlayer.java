/*
 * A process-wide singleton that plays one music track at a time through a single MediaPlayer.
 * prepare releases any earlier player and builds a new one from the track's file path. play and
 * stop act on it. When playback ends, the listener is told first and then the player is stopped.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;

import java.io.File;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "c";
    public PlaybackListener listener;
    private MediaPlayer player;
    private static AudioPlayer instance;
    private Context context;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The context from the first call is kept, and later contexts are ignored.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new AudioPlayer(context);
        }

        return instance;
    }

    private AudioPlayer(Context context) {
        this.context = context;
    }

    public void prepare(MusicTrack track) {
        Log.d(TAG, "createPlayer: before " + player);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        // MediaPlayer.create returns null when the player cannot be created, which is why play and
        // stop catch NullPointerException.
        player = MediaPlayer.create(context, Uri.fromFile(new File(track.getPath())));
        Log.d(TAG, "createPlayer: after " + player);
        if (player != null) {
            player.setOnCompletionListener(this);
        }
    }

    public void play() {
        try {
            player.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            player.stop();
            // After reset the player is idle again, so a new prepare call is needed before play
            // works.
            player.reset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: mp = " + mp);
        if (listener != null) {
            // The listener runs before mp.stop, so it still sees the finished player.
            listener.onCompleted();
        }
        mp.stop();
    }

    public interface PlaybackListener {
        void onCompleted();
    }
}
