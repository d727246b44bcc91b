package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.globaldelight.multimedia.b.e;
import com.globaldelight.multimedia.media.MediaItem;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.audio.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2.AudioPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Plays one movie file: video decoded on the "vExtr" thread and drawn through the effect
 * controller onto the view's Surface on the preview's GL thread, audio decoded on the "aExtr" thread, passed through the effect controller's audio filter and played on an
 * AudioTrack. Holds the effect state (theme/flavour, filter, video effect, audio filter, speed,
 * music) in its params, which an export takes over, and reports to its listener on the main
 * thread. Times towards the listener are milliseconds.
 */
public class PlaybackEngine implements VideoExtractor.Callback, SyncClock.SyncListener, AudioFilter.Listener {

    /** What the player screen hears; always called on the main thread. */
    public interface Listener {
        void onPlayerReady();

        void onPlayerPaused();

        void onPlayStateChanged(boolean playing);

        void onMediaSeek();

        void onPlaybackCompleted();

        void onPlayerError();

        void onPlayerMessage(String message);
    }

    private static final int NO_AUDIO_FILTER = 100;
    private static final int NO_FILTER_EFFECT = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MoviePlayer movie;
    private final String path;
    private final Listener listener;
    private final SyncClock syncClock = new SyncClock(this);
    private final PlaybackClock clock = new PlaybackClock(syncClock);
    private final PlaybackController router = new PlaybackController(this, clock);
    private final EffectPreview preview = new EffectPreview();
    private com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController controller;
    private final HashMap<String, Object> params = new HashMap<>();
    private HashMap<String, Object> audioFilter;
    private AudioPlayer audioPlayer;
    private VideoExtractor video;
    private AudioExtractor audio;
    private volatile boolean playing;
    private volatile boolean released;
    private volatile long positionUs;
    private boolean enabled;
    private MediaItem mediaItem;

    public PlaybackEngine(MoviePlayer movie, String path, Listener listener) {
        this.movie = movie;
        this.path = path;
        this.listener = listener;
        params.put("MOVIE_LIST", path);
        params.put("FLAVOUR_ID", 0);
        params.put("FILTER_VIDEO_EFFECT", NO_FILTER_EFFECT);
    }

    /**
     * Starts decoding and drawing through the effects into the surface; the first frame is shown
     * and the listener hears ready.
     */
    public void setSurface(Surface surface, int width, int height) throws IOException {
        MediaSource source = new MediaSource(path);
        if (source.getVideoTrack() == null) {
            throw new IOException("no video track in " + path);
        }
        Surface frames = preview.start(surface, width, height, new Callable<com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController>() {
            @Override
            public com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController call() {
                return createController();
            }
        });
        controller = preview.getController();
        audioPlayer = new AudioPlayer();
        video = new VideoExtractor(source.getVideoTrack(), movie, frames, syncClock, this);
        audio = new AudioExtractor(router, controller, clock, params, new e());
        // The audio paces itself on the AudioTrack, so the video follows the wall clock alone.
        syncClock.onAudioTrackRemoved();
        controller.startFilter();
        video.start();
        audio.start();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayerReady();
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (video == null || playing) {
            return;
        }
        playing = true;
        clock.start();
        audioPlayer.play();
        video.resume();
        audio.resume();
        listener.onPlayStateChanged(true);
    }

    public void pause() {
        if (video == null) {
            return;
        }
        boolean wasPlaying = playing;
        playing = false;
        video.pause();
        audio.pause();
        audioPlayer.pause();
        if (wasPlaying) {
            listener.onPlayStateChanged(false);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayerPaused();
            }
        });
    }

    /** Shows the frame at timeMs; playback goes on from there. */
    public void seekTo(long timeMs) {
        if (video == null) {
            return;
        }
        long timeUs = Math.max(0, Math.min(timeMs * 1000, movie.getDuration()));
        positionUs = timeUs;
        syncClock.onVideoSeek();
        // Playback that resumes later goes on from here, not from where the decoder was.
        video.seekTo(timeUs);
        video.requestDecode(timeUs);
        audio.seek(timeUs);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaSeek();
            }
        });
    }

    public long getCurrentPosition() {
        return positionUs / 1000;
    }

    /**
     * Applies an audio filter entry (speed, audio effect or clip) of the filter catalog. A speed
     * (49, 50) plays beside the audio effect or clip; none (100) ends both.
     */
    public void applyFilter(HashMap<String, Object> filter) {
        audioFilter = filter;
        int id = filter.get("FILTER_ID") instanceof Integer ? (Integer) filter.get("FILTER_ID") : NO_AUDIO_FILTER;
        if (id == 49 || id == 50 || id == NO_AUDIO_FILTER) {
            params.put("SPEED_FILTER_ID", id);
            int speedMode = id == 49 ? 2 : (id == 50 ? 0 : 1);
            syncClock.setSpeedMode(speedMode);
        }
        if (id != 49 && id != 50) {
            params.put("FILTER_ID", id);
        }
        if (controller != null) {
            controller.setFilterParams(audioParams());
        }
    }

    /** Starts the instant video effect with this id (0 = none). */
    public void applyEffect(int effectId) {
        params.put("INSTANT_ACTION_ID", effectId);
        if (controller != null) {
            dispatchKey(effectId);
        }
    }

    /** Draws a text or callout item over the video (the renderer's overlay). */
    public void setMediaItem(final MediaItem item) {
        mediaItem = item;
        if (controller != null) {
            preview.post(new Runnable() {
                @Override
                public void run() {
                    showMediaItem(controller, item);
                }
            });
        }
    }

    /**
     * Merges theme, colour filter and music parameters into the current ones and applies them;
     * SEEK_VALUE is the music's share in the audio filter's mix.
     */
    public void applyParams(HashMap<String, Object> newParams) {
        params.putAll(newParams);
        params.put("MOVIE_LIST", path);
        if (controller != null) {
            final HashMap<String, Object> flavour = new HashMap<>(params);
            preview.post(new Runnable() {
                @Override
                public void run() {
                    controller.setFlavourInfo(flavour);
                }
            });
            applyMusicLevel(controller);
        }
        if (audio != null) {
            audio.setParams(new HashMap<>(params));
        }
    }

    /** Track 0 is the audio filter (back to none, normal speed), track 1 the video effect. */
    public void resetTrack(int track) {
        if (track == 0) {
            HashMap<String, Object> none = new HashMap<>();
            none.put("FILTER_ID", NO_AUDIO_FILTER);
            applyFilter(none);
            audioFilter = null;
        } else {
            applyEffect(0);
        }
    }

    public HashMap<String, Object> getCurrentParams() {
        return new HashMap<>(params);
    }

    public int getThemeId() {
        return intParam(params, "FLAVOUR_ID", 0);
    }

    public int getFilterEffectId() {
        return intParam(params, "FILTER_VIDEO_EFFECT", NO_FILTER_EFFECT);
    }

    public int getVideoEffectId() {
        return intParam(params, "INSTANT_ACTION_ID", 0);
    }

    public int getClipId() {
        return audioFilter == null ? NO_AUDIO_FILTER : intParam(audioFilter, "FILTER_ID", NO_AUDIO_FILTER);
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        playing = false;
        syncClock.released = true;
        clock.stop();
        if (video != null) {
            video.release();
            audio.stop();
            audioPlayer.release();
            preview.release();
        }
    }

    /** Made on the preview's GL thread, with the effect state set so far. */
    private com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController createController() {
        com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController made =
                new com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController(0, this, NO_AUDIO_FILTER);
        made.setFlavourInfo(new HashMap<>(params));
        applyMusicLevel(made);
        made.setFilterParams(audioParams());
        if (getVideoEffectId() != 0) {
            made.dispatchKey(getVideoEffectId());
        }
        if (mediaItem != null) {
            showMediaItem(made, mediaItem);
        }
        return made;
    }

    /** The audio filter and speed chosen so far (a missing one keeps the filter's own). */
    private HashMap<String, Object> audioParams() {
        HashMap<String, Object> audio = new HashMap<>();
        audio.put("FILTER_ID", params.get("FILTER_ID"));
        audio.put("SPEED_FILTER_ID", params.get("SPEED_FILTER_ID"));
        return audio;
    }

    /** Any overlay mode but 200 (none) gives the renderer its overlay filter, 201. */
    private static void showMediaItem(com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController target, MediaItem item) {
        target.setLoopCount(201);
        target.setPlaybackMode(item);
    }

    private void applyMusicLevel(com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController target) {
        if (params.get("SEEK_VALUE") instanceof Integer) {
            HashMap<String, Object> musicLevel = new HashMap<>();
            musicLevel.put("SEEK_VALUE", params.get("SEEK_VALUE"));
            target.setFilterParams(musicLevel);
        }
    }

    private void dispatchKey(final int key) {
        preview.post(new Runnable() {
            @Override
            public void run() {
                controller.dispatchKey(key);
            }
        });
    }

    private static int intParam(HashMap<String, Object> map, String key, int fallback) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private void post(Runnable runnable) {
        if (!released) {
            main.post(runnable);
        }
    }

    // Router events (PlaybackController).

    void releasePlayback() {
    }

    void onFrameRendered() {
    }

    void onPlaybackFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    listener.onPlaybackCompleted();
                }
            }
        });
    }

    @Override
    public void onError(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPlayerMessage(message);
                listener.onPlayerError();
            }
        });
    }

    void onProgress(int bufferPosition, int total, int streamType) {
    }

    void onAudioReady() {
    }

    void onVideoReady() {
    }

    // Video decoder events (VideoExtractor).

    @Override
    public void onFormatChanged(int width, int height, int rotation) {
    }

    @Override
    public boolean onFrameAvailable(MediaCodec.BufferInfo info) {
        return router.shouldRenderFrame(info);
    }

    @Override
    public void onOutput(MediaCodec.BufferInfo info) {
        positionUs = info.presentationTimeUs;
        router.onFrameRendered(info);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
        router.onVideoDecoderReleased();
    }

    @Override
    public void onEndOfStream() {
        // The decoder holds its last frame until a seek; the extractor waits instead of asking
        // again.
        video.pause();
        router.onPlaybackStopped();
    }

    @Override
    public void onPaused() {
        router.onVideoEnded();
    }

    @Override
    public void onResumed() {
        router.resetPlayback();
    }

    // Sync clock events.

    @Override
    public void onStall(long waitTimeUs) {
    }

    @Override
    public void onResume() {
    }

    // Processed audio from the controller's audio filter.

    @Override
    public void onStreamEnded() {
    }

    @Override
    public void onAudioData(byte[] data, long playbackTimeMs, long ptsUs) {
        if (playing && audioPlayer != null) {
            audioPlayer.write(data, 0, data.length);
        }
    }
}
