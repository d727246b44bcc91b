/*
 * Shows one movie in a TextureView and drives a PlaybackEngine with it. The engine is built in
 * onAttach, only if none exists yet and the subclass has already set moviePlayer and movieFile.
 * Once the view's texture is available, startDecoding hands its surface to the engine; any failure
 * there sets errorCode and calls onPlayerError. Engine events arrive on the main thread in
 * overridable methods that do nothing, except onPlayerReady, which starts playback when autoStart
 * is set. onDestroy releases the engine and clears the field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.PlaybackEngine;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;

import java.io.IOException;
import java.util.HashMap;

/**
 * A fragment that shows one movie in a TextureView and plays it through a PlaybackEngine (the
 * controller). The engine is made on attach from moviePlayer and movieFile, which the subclass
 * sets first, and starts decoding once the view's surface exists. Positions are milliseconds.
 */
public class BasePlayerFragment extends Fragment implements PlaybackEngine.Listener {
    private static final String TAG = "BasePlayer";

    protected boolean retainInstance;
    protected boolean autoStart;
    protected boolean loadFailed;
    protected String movieFile;
    protected MoviePlayer moviePlayer;
    protected ErrorCode errorCode;
    protected PlaybackEngine controller;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subclass sets retainInstance before attach; a retained fragment keeps its fields, so
        // on re-attach the engine already exists and the null check below makes no second one.
        setRetainInstance(retainInstance);
        // If either input is still null, no engine is made: startDecoding and getCurrentPosition
        // then do nothing, but the playback helpers need one.
        if (controller == null && moviePlayer != null && movieFile != null) {
            controller = new PlaybackEngine(moviePlayer, movieFile, this);
            onPlayerCreated();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextureView view = new TextureView(inflater.getContext());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Each time the texture becomes available, a new Surface wraps it and the engine
                // is started on it.
                startDecoding(new Surface(texture), width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // True lets the TextureView release the SurfaceTexture itself; the engine is not
                // stopped here.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        return view;
    }

    /** Starts the engine on the surface the movie is drawn into. */
    protected void startDecoding(Surface surface, int width, int height) {
        if (controller == null || loadFailed) {
            return;
        }
        onLoadingStarted(autoStart);
        try {
            controller.setSurface(surface, width, height);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + movieFile, e);
            errorCode = ErrorCode.VZUnsupportedFileError;
            onPlayerError();
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    // Overridable events.

    public void onProgress(long time) {
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
    }

    public void onPlayerCreated() {
    }

    public void onPlayerReleased() {
    }

    @Override
    public void onPlayerPaused() {
    }

    @Override
    public void onPlayerMessage(String msg) {
        Log.i(TAG, msg);
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onMediaSeek() {
    }

    public void onLoadingStarted(boolean autoStart) {
    }

    @Override
    public void onPlayerReady() {
        // The engine posts ready from setSurface after both decoders have started, so autoStart
        // plays as soon as that post runs.
        if (autoStart) {
            startPlayback();
        }
    }

    @Override
    public void onPlayerError() {
    }

    // Helpers for the subclass.

    protected void restartPlayer() {
        // The seek clamps to 0 and records it first; if the engine is already playing, play
        // returns at once and only the seek takes effect.
        seekToPosition(0);
        startPlayback();
    }

    protected void startPlayback() {
        controller.play();
    }

    protected void pausePlayback() {
        controller.pause();
    }

    protected void seekToPosition(long ms) {
        controller.seekTo(ms);
    }

    protected void resetTrack(int track) {
        controller.resetTrack(track);
    }

    protected void applyParams(HashMap<String, Object> params) {
        controller.applyParams(params);
    }

    protected long getCurrentPosition() {
        return controller == null ? 0 : controller.getCurrentPosition();
    }

    protected void releasePlayer() {
        // The null check makes release run once; onPlayerReleased fires only when an engine
        // existed, and the cleared field makes getCurrentPosition return 0 afterwards.
        if (controller != null) {
            controller.release();
            controller = null;
            onPlayerReleased();
        }
    }
}
