/*
 * Wraps a MoviePlayer for export: the owner supplies the effect map and optionally the
 * VideoPlayer, then export pauses a ready player, builds an ExportSession over the movie's first
 * source with that map and the output file, and turns the session's finished and cancelled
 * callbacks into the listener's events.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.controls;

import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.PlayerControls;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.ExportSession;

import java.io.File;
import java.util.HashMap;

/**
 * Exports the movie of a player with the effect parameters it had when this was made. Playback
 * is paused while the export runs.
 */
public class VideoPlayerControls implements PlayerControls {
    private final MoviePlayer movie;
    private HashMap<String, Object> params = new HashMap<>();
    private VideoPlayer player;
    private ExportSession session;

    public VideoPlayerControls(MoviePlayer movie) {
        this.movie = movie;
    }

    public void setParams(HashMap<String, Object> params) {
        // Copies the map, so later changes the caller makes to its own map do not reach an export.
        this.params = new HashMap<>(params);
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void export(String outputPath, final ExportListener listener) {
        if (player != null && player.isPlaybackReady()) {
            player.pause();
        }
        // Each call makes a new session and replaces the one cancel acts on; only the first
        // source's path is exported.
        session = new ExportSession(movie.getSources().get(0).path, params, new File(outputPath), new ExportSession.Listener() {
            @Override
            public void onExportFinished(boolean written) {
                // A session that wrote no file reports onExportFailed, never onExportFinished.
                if (written) {
                    listener.onExportFinished();
                } else {
                    listener.onExportFailed();
                }
            }

            @Override
            public void onExportCancelled() {
                listener.onExportCancelled();
            }
        });
        listener.onExportStarted();
        session.start();
    }

    @Override
    public void cancel() {
        // Before the first export there is no session and nothing happens.
        if (session != null) {
            session.cancel();
        }
    }
}
