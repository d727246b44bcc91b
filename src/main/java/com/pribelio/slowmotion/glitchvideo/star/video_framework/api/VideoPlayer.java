/*
 * Declares what a host needs from the effect player: it registers a PlayerCallback for load,
 * playback and seek events, gives a movie file, controls playback, and applies or resets audio
 * effects, video effects, stickers, speed, music, theme and colour filter; createExporter gives
 * the PlayerControls that write the result, and asFragment gives the view to place on screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.api;

import android.support.v4.app.Fragment;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

/**
 * A movie player with effects, shown as a fragment. Positions and times are seconds; the duration
 * is milliseconds.
 */
public interface VideoPlayer {

    /**
     * Reports the current playback time while set; clearTimeListener removes it.
     */
    interface TimeListener {
        void onTimeChanged(long time);
    }

    /**
     * Only moviePlayerLoadFailedWithError carries a value, an ErrorCode; every other event has no
     * arguments.
     */
    interface PlayerCallback {
        void moviePlayerLoadFailedWithError(ErrorCode error);

        void moviePlayerReadyToPlay();

        void moviePlayerWillStartLoading();

        void moviePlaybackDidReachEnd();

        void moviePlayerDidStartPlayback();

        void moviePlayerDidPausePlayback();

        void moviePlayerSeekDidStart();

        void moviePlayerSeekDidFinish();
    }

    void setPlayerCallback(PlayerCallback callback);

    void setMovieFile(String filePath);

    long getDuration();

    boolean isPlaybackReady();

    void play();

    void pause();

    void seekTo(long position);

    void setTimeListener(TimeListener timeListener);

    void clearTimeListener();

    /**
     * Each apply method has a matching reset, or removeMusic for setMusic, except applyAudioClip,
     * applyTheme and applyFilterEffect, which have none.
     */
    void applyAudioEffect(AudioEffect audioType);

    void resetAudioEffect();

    void applyVideoEffect(PlaybackEffect effectType);

    void resetVideoEffect();

    void applyAudioClip(AudioClip clipType);

    AudioClip getClipType();

    void applySticker(StickerType stickerType);

    void resetSticker();

    void applySpeedEffect(PlaybackSpeed speedType);

    void resetSpeedEffect();

    void setMusic(String path);

    void removeMusic();

    void applyTheme(ThemeType themeType);

    void applyFilterEffect(FilterType filterType);

    PlayerControls createExporter();

    void release();

    Fragment asFragment();
}
