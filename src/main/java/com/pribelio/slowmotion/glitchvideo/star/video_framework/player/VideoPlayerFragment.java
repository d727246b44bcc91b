/*
 * Wraps a MoviePlayer in a retained support Fragment and exposes it through the VideoPlayer
 * interface. setMovieFile validates a path and stores it as the MOVIE_LIST argument. onAttach then
 * builds the MoviePlayer with that file as its single source, and onCreateView collects the filter
 * entries that audio, clip, speed and theme changes are looked up in. Each apply method maps an
 * enum to an id through FilterCatalog and asks ChangeChecker whether the controller's current id
 * needs changing before forwarding it to the controller. Player events from BasePlayerFragment are
 * forwarded to a PlayerCallback, and a Timer reports the position in whole seconds to a
 * TimeListener once a second. Once the inherited loadFailed flag is set, most public calls throw
 * InitException(0).
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.media.MediaItem;
import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.FileSupport;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.controls.VideoPlayerControls;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.PlayerControls;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.MediaHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.state.ChangeChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on BasePlayerFragment, whose inherited fields loadFailed, movieFile, moviePlayer,
 * controller, errorCode, autoStart and retainInstance carry the player state read and written
 * throughout this class.
 */
public class VideoPlayerFragment extends BasePlayerFragment
        implements VideoPlayer {
    private static final String TAG = "d";

    /**
     * Holds the entries from FilterListFactory.getFilters whose FILTER_TYPE is 0, filled in
     * onCreateView. The audio effect, audio clip, speed and theme methods search it by FILTER_ID.
     * onDestroy clears it and sets it to null.
     */
    private ArrayList<HashMap<String, Object>> filterList = new ArrayList<>();

    /**
     * Records under CURRENT_MUSIC the last value given to setMusicInternal, which is null after
     * removeMusic.
     */
    private HashMap<String, Object> extraParams = new HashMap<>();

    /**
     * At most one timer is live at a time, because onPlayerReady and setTimeListener cancel and
     * purge any previous one before scheduling another.
     */
    private Timer progressTimer;
    /**
     * Volatile because the Timer thread reads it while callers on other threads may replace or
     * clear it.
     */
    private volatile VideoPlayer.TimeListener timeListener;

    private VideoPlayer.PlayerCallback playerCallback;

    /**
     * True after setMusic succeeds; false after removeMusic or after setMusic is given a null
     * path.
     */
    private boolean externalMusicSet = false;

    /**
     * Set once onPlayerReady fires and never reset here. It lets setTimeListener start the timer
     * at once when the listener arrives after the player is ready.
     */
    private boolean playbackReady = false;
    /**
     * Set by seekToMs and cleared by onMediaSeek. While it is set, the timer tasks skip their
     * reports, and onPlayerPaused uses it to carry out a deferred seek.
     */
    private volatile boolean seekPending = false;

    /**
     * Read only by onPlayerPaused. seekToMs writes it only on the branch that pauses first.
     */
    private long pendingSeekMs = -1;

    private FilterCatalog filterMapper = new FilterCatalog();
    private ChangeChecker filterValidator = new ChangeChecker();

    public VideoPlayerFragment() {
        // Sets the inherited retainInstance flag before any lifecycle callback runs.
        this.retainInstance = true;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check lets this run more than once without failing after the list has already
        // been dropped.
        if (this.filterList != null) {
            this.filterList.clear();
            this.filterList = null;
        }
    }

    @Override
    public void onAttach(Context context) {

        // A load that has already failed skips building a new player but still lets the base
        // fragment attach.
        if (this.loadFailed) {
            super.onAttach(context);
            return;
        }

        // getArguments must return the bundle stored by setMovieFile, so setMovieFile has to be
        // called before the fragment is attached.
        this.movieFile = this.getArguments().getString("MOVIE_LIST");

        if (this.movieFile == null) {
            this.loadFailed = true;
            throw new InitException(3);
        }

        // A fresh MoviePlayer is created on each successful attach, with the movie added as its
        // only source at index 0.
        this.moviePlayer = new MoviePlayer();

        long duration = MediaHelper.getDurationUs(this.movieFile);

        MediaSource obj = new MediaSource(this.movieFile, duration);

        // A failing addMediaSource only marks the load as failed. Attachment still goes on, so
        // setPlayerCallback and hasError can report the failure later.
        try {
            this.moviePlayer.addMediaSource(obj, 0);
        } catch (Exception ex) {
            this.loadFailed = true;
        }

        // Exceptions from the base attach or from enabling the controller are swallowed here, so
        // the controller may still be null afterwards and isReleased would then return true.
        try {
            super.onAttach(context);

            this.controller.setEnabled(true);

        } catch (Exception exc) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only entries whose FILTER_TYPE is 0 are kept; for example, from entries of types 0, 1
        // and 0, two are appended to filterList.
        ArrayList<HashMap<String, Object>> params = FilterListFactory.getFilters();

        for (HashMap<String, Object> item : params) {

            Integer filterType = (Integer) item.get("FILTER_TYPE");

            if (filterType == 0) {

                this.filterList.add(item);
            }
        }
        return view;
    }

    @Override
    public void setPlayerCallback(VideoPlayer.PlayerCallback callback) {
        // A callback registered after the load has already failed is told right away, using the
        // stored errorCode or VZUnknownError when none was stored. Failures that happen later
        // arrive through onPlayerError instead.
        this.playerCallback = callback;

        if (this.loadFailed && this.playerCallback != null) {

            if (this.errorCode != null) {
                this.playerCallback.moviePlayerLoadFailedWithError(this.errorCode);
            } else {
                this.playerCallback.moviePlayerLoadFailedWithError(ErrorCode.VZUnknownError);
            }
        }
    }

    public boolean hasError() {
        return this.loadFailed;
    }

    public boolean isReleased() {
        // True both after release and when the base attach never created a controller.
        return this.controller == null;
    }

    /**
     * Drops the video effect and the speed or audio track that a theme or an effect put on.
     */
    public void resetEffects() {
        // The video reset runs first, so if it throws InitException(0), the speed reset is not
        // reached.
        this.resetVideoEffect();
        this.resetSpeedEffect();
    }

    /**
     * True while a video effect other than normal playback is on.
     */
    public boolean isCustomPlaybackMode() {
        // Stickers go through the same controller effect id as video effects, so an active sticker
        // also makes this true. With no controller the id reads as 0 and this returns false.
        return this.getVideoEffectId() != 0;
    }

    @Override
    public void setMovieFile(String filePath) {

        if (filePath == null) {
            this.loadFailed = true;
            throw new InitException(3);
        }

        // Both a null path and a path to a missing file mark the load as failed before throwing,
        // so later calls also throw InitException(0).
        if (!new File(filePath).exists()) {
            this.loadFailed = true;
            throw new InitException(3);
        }

        FileSupport.checkSupport(filePath, AADazzleApplication.getUnSupportedFeatures());

        // The path is passed to onAttach through the fragment arguments rather than applied
        // directly, so this must run before attachment.
        Bundle args = new Bundle();
        args.putString("MOVIE_LIST", filePath);
        this.setArguments(args);
    }

    public void restart() {
        this.restartPlayer();
    }

    @Override
    public void onProgress(long time) {
        super.onProgress(time);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
    }

    @Override
    public void onPlayerCreated() {
        super.onPlayerCreated();
    }

    @Override
    public void onPlayerReleased() {

        Log.i(TAG, "onPlayerReleased: ");

        super.onPlayerReleased();
    }

    @Override
    public void onPlayerPaused() {
        super.onPlayerPaused();

        // A seek requested while playing is carried out once playback has paused.
        if (this.seekPending) {
            // Performs the seek that seekToMs deferred; onMediaSeek will clear seekPending when it
            // finishes.
            this.seekToPosition(this.pendingSeekMs);
        }

        // The pause callback fires after any deferred seek has been started.
        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerDidPausePlayback();
        }
    }

    @Override
    public void onPlayerMessage(String msg) {
        super.onPlayerMessage(msg);
    }

    @Override
    public void onPlaybackCompleted() {

        // Completion pauses the player so it stops at the end. A failure there is only logged, and
        // the end-of-movie callback still fires.
        try {
            super.onPlaybackCompleted();
            this.pausePlayback();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        if (this.playerCallback != null) {
            this.playerCallback.moviePlaybackDidReachEnd();
        }
    }

    @Override
    public void onMediaSeek() {
        super.onMediaSeek();
        // Clearing the flag ends the quiet period that began in seekToMs, so the timer resumes
        // reporting and the seek-finished callback pairs with moviePlayerSeekDidStart.
        this.seekPending = false;
        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerSeekDidFinish();
        } else {
            Log.e(TAG, "onMediaSeek: mPlayerCallback is NULL");
        }
    }

    @Override
    public void onLoadingStarted(boolean autoStart) {
        super.onLoadingStarted(autoStart);

        if (this.playerCallback != null) {

            this.playerCallback.moviePlayerWillStartLoading();
        }
    }

    @Override
    public void onPlayerReady() {

        super.onPlayerReady();
        // Once this is set, a listener given to setTimeListener later starts its timer immediately
        // instead of waiting for this callback.
        this.playbackReady = true;

        if (this.timeListener != null) {

            // A listener given before the player was ready gets its timer here, and any timer
            // already running is replaced so only one task reports.
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer.purge();
                this.progressTimer = null;
            }

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {


                    // Reports are suppressed during a seek. The volatile field is copied to a
                    // local so that clearTimeListener nulling it between the check and the call
                    // cannot cause a null call.
                    if (!seekPending) {

                        VideoPlayer.TimeListener listener = timeListener;
                        if (listener != null) {
                            listener.onTimeChanged(getPositionSeconds());
                        }
                    }
                }
            };

            this.progressTimer = new Timer();
            // The first report runs immediately with delay 0 and then every 1000 ms on the Timer's
            // own background thread, not the main thread.
            this.progressTimer.scheduleAtFixedRate(timerTask, 0, 1000);
        }

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerReadyToPlay();
        }

    }

    /**
     * The position in milliseconds; the time listener reports whole seconds.
     */
    public long getPositionMs() {
        return this.getCurrentPosition();
    }

    private long getPositionSeconds() {
        // Integer division truncates, so 2999 ms is reported as 2 seconds.
        return this.getCurrentPosition() / 1000;
    }

    @Override
    public void onPlayerError() {
        // The flag is set before the base handling, so any later public call throws
        // InitException(0). The callback always receives VZUnknownError, whatever errorCode holds.
        this.loadFailed = true;
        Log.e(TAG, "Player Load Error");
        super.onPlayerError();

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerLoadFailedWithError(ErrorCode.VZUnknownError);
        }
    }

    @Override
    public long getDuration() {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        if (this.moviePlayer == null) {
            throw new InitException(2);
        }

        // The player's duration is divided by 1000 with truncation; for example, 12,345,678
        // becomes 12,345.
        return moviePlayer.getDuration() / 1000;
    }

    @Override
    public boolean isPlaybackReady() {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        // Returns whether the controller is currently playing, not whether onPlayerReady has
        // fired. seekToMs uses it to decide whether to pause before seeking.
        return this.controller != null && this.controller.isPlaying();
    }

    @Override
    public void play() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        try {
            // The start callback fires only if startPlayback returned normally; exceptions are
            // printed and swallowed.
            this.startPlayback();
            if (this.playerCallback != null) {
                this.playerCallback.moviePlayerDidStartPlayback();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void pause() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        try {
            // No callback fires here; moviePlayerDidPausePlayback comes from onPlayerPaused once
            // the pause has taken effect.
            this.pausePlayback();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void seekTo(long position) {
        // Converts seconds to milliseconds; for example, 7 becomes 7000.
        this.seekToMs(position * 1000);
    }

    /**
     * Seeks to a position in milliseconds.
     */
    public void seekToMs(long seekMs) {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        try {
            // Flushing comes first, and a failure there is only logged so that the seek still
            // proceeds.
            this.moviePlayer.flush();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // Raised before the tracks are reset so the timer stops reporting positions that are about
        // to change.
        this.seekPending = true;

        // Tracks 0 and 1 are reset on every seek. Track 0 is the same track that the audio, clip
        // and speed resets and their no-effect branches reset.
        this.resetTrack(0);
        this.resetTrack(1);

        if (this.playerCallback != null) {
            this.playerCallback.moviePlayerSeekDidStart();
        }

        try {
            // While playing, pause first; the seek is done when the pause completes.
            if (this.isPlaybackReady()) {
                this.pendingSeekMs = seekMs;
                this.pausePlayback();
            } else {
                // When the player is not playing, the seek runs at once, and onMediaSeek later
                // clears seekPending.
                this.seekToPosition(seekMs);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void setTimeListener(VideoPlayer.TimeListener timeListener) {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        this.timeListener = timeListener;

        // Before the player is ready, the listener is only stored and onPlayerReady starts the
        // timer. A null listener leaves any existing timer running, but its task then reports
        // nothing.
        if (this.playbackReady && this.timeListener != null) {

            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer.purge();
                this.progressTimer = null;
            }

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {

                    // Exceptions from the listener are caught inside the task, so they do not end
                    // the Timer thread.
                    try {
                        VideoPlayer.TimeListener listener = timeListener;
                        if (!seekPending && listener != null) {
                            listener.onTimeChanged(getPositionSeconds());
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                }
            };

            this.progressTimer = new Timer();
            this.progressTimer.scheduleAtFixedRate(timerTask, 0, 1000);
        }
    }

    @Override
    public void clearTimeListener() {

        try {

            // The listener is nulled before the timer is cancelled, so a task already running sees
            // null and skips its report. Unlike setTimeListener, this does not check loadFailed.
            this.timeListener = null;

            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer.purge();
                this.progressTimer = null;
            }
        } catch (Exception exc) {

        }
    }

    @Override
    public void applyAudioEffect(AudioEffect audioType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        // Audio effects, audio clips and speeds all read their current value from the same
        // controller clip id.
        int nextId = filterMapper.toId(audioType);
        AudioEffect current = this.filterMapper.audioEffectFromId(getClipId());

        // Nothing changes when needsUpdate returns false. NO_AUDIO_EFFECT resets track 0 and
        // returns without resuming playback.
        if (this.filterValidator.needsUpdate(audioType, current, nextId)) {

            if (nextId == FilterListFactory.NO_AUDIO_EFFECT) {
                this.resetTrack(0);
                return;
            }

            // The first filterList entry whose FILTER_ID matches is applied and playback resumes.
            // If no entry matches, nothing is applied.
            for (HashMap<String, Object> item : this.filterList) {
                if ((Integer) item.get("FILTER_ID") == nextId) {
                    this.controller.applyFilter(item);
                    this.play();
                    break;
                }
            }
        }
    }

    @Override
    public void resetAudioEffect() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        AudioEffect effect = this.filterMapper.audioEffectFromId(getClipId());
        // The current effect is released in the checker before track 0 is reset.
        this.filterValidator.release(effect);
        this.resetTrack(0);
    }

    @Override
    public void applyVideoEffect(PlaybackEffect effectType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextId = this.filterMapper.toId(effectType);
        PlaybackEffect current = this.filterMapper.playbackEffectFromId(getVideoEffectId());

        if (this.filterValidator.needsUpdate(effectType, current, nextId)) {

            // Video effect ids go straight to the controller without a filterList lookup, and
            // playback then resumes.
            this.controller.applyEffect(nextId);
            this.play();
        }
    }

    /**
     * Draws a caption (a text or callout item) over the movie; the last one given stays.
     */
    public void setMediaItem(MediaItem item) {
        if (this.loadFailed) {
            throw new InitException(0);
        }
        this.controller.setMediaItem(item);
    }

    public void flushBuffers() {
        // Unlike seekToMs, this skips the loadFailed check and does nothing when there is no
        // player.
        if (this.moviePlayer != null) {
            this.moviePlayer.flush();
        }
    }

    @Override
    public void resetVideoEffect() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        PlaybackEffect value = filterMapper.playbackEffectFromId(getVideoEffectId());
        this.filterValidator.release(value);
        // Effect id 0 is the value isCustomPlaybackMode treats as normal playback, so this also
        // clears any sticker sharing that id.
        this.controller.applyEffect(0);
    }

    @Override
    public void applyAudioClip(AudioClip clipType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextId = filterMapper.toId(clipType);
        AudioClip cached = this.filterMapper.audioClipFromId(getClipId());

        // Follows the same path as applyAudioEffect, but compares against the current value read
        // as an AudioClip.
        if (this.filterValidator.needsUpdate(clipType, cached, nextId)) {

            if (nextId == FilterListFactory.NO_AUDIO_EFFECT) {
                this.resetTrack(0);
                return;
            }

            for (HashMap<String, Object> item : this.filterList) {
                if ((Integer) item.get("FILTER_ID") == nextId) {
                    this.controller.applyFilter(item);
                    this.play();
                    break;
                }
            }
        }
    }

    @Override
    public AudioClip getClipType() {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        int clipId = getClipId();
        AudioClip clip = this.filterMapper.audioClipFromId(clipId);

        // When the current clip id maps to no AudioClip, VZNoAudioClip is returned instead of
        // null.
        if (clip == null) {
            clip = AudioClip.VZNoAudioClip;
        }

        return clip;
    }

    @Override
    public void applySticker(StickerType stickerType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextId = this.filterMapper.toId(stickerType);
        StickerType current = this.filterMapper.stickerFromId(getVideoEffectId());

        // Stickers share the controller effect id with video effects, so applying a sticker
        // replaces the current video effect id.
        if (this.filterValidator.needsUpdate(stickerType, current, nextId)) {

            this.controller.applyEffect(nextId);
            this.play();
        }
    }

    @Override
    public void resetSticker() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        StickerType current = this.filterMapper.stickerFromId(getVideoEffectId());
        this.filterValidator.release(current);
        // Resetting to 0 clears whatever video effect or sticker holds the shared effect id.
        this.controller.applyEffect(0);
    }

    @Override
    public void applySpeedEffect(PlaybackSpeed speedType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextSpeed = this.filterMapper.toId(speedType);
        PlaybackSpeed currentSpeed = this.filterMapper.speedFromId(getClipId());

        if (this.filterValidator.needsUpdate(speedType, currentSpeed, nextSpeed)) {

            // A speed whose id equals NO_AUDIO_EFFECT resets track 0 just like the audio paths,
            // since all three share the clip id.
            if (nextSpeed == FilterListFactory.NO_AUDIO_EFFECT) {
                this.resetTrack(0);
                return;
            }

            for (HashMap<String, Object> item : this.filterList) {
                if ((Integer) item.get("FILTER_ID") == nextSpeed) {
                    this.controller.applyFilter(item);
                    this.play();
                    break;
                }
            }
        }
    }

    @Override
    public void resetSpeedEffect() {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        PlaybackSpeed speedType = this.filterMapper.speedFromId(getClipId());
        this.filterValidator.release(speedType);
        this.resetTrack(0);
    }

    @Override
    public void setMusic(String path) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        // A null path throws InitException(1) without marking the load as failed, so the player
        // stays usable.
        if (path == null) {
            this.externalMusicSet = false;
            throw new InitException(1);
        }

        // A non-resource path that does not exist marks the whole load as failed, so every later
        // guarded call throws InitException(0).
        if (!path.startsWith("android.resource://") && !new File(path).exists()) {
            this.loadFailed = true;
            throw new InitException(3);
        }

        Object data = path;

        // Bundled resources are passed on by their numeric resource id.
        if (path.startsWith("android.resource://")) {
            data = Integer.parseInt(path.substring(path.lastIndexOf("/") + 1));
        }

        this.setMusicInternal(data, 100);

        this.externalMusicSet = true;
    }

    private void setMusicInternal(Object data, int seekValue) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        this.extraParams.put("CURRENT_MUSIC", data);

        // The music value and seek value are put into the map returned by the controller's
        // getCurrentParams, and that map is applied again through applyParams.
        HashMap<String, Object> params = this.getCurrentParams();
        params.put("EXTERNAL_MUSIC", data);
        params.put("SEEK_VALUE", seekValue);

        this.applyParams(params);
    }

    @Override
    public void removeMusic() {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        // Passes null music with seek value 50, against 100 in setMusic.
        this.setMusicInternal(null, 50);

        this.externalMusicSet = false;

    }

    @Override
    public void applyTheme(ThemeType themeType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextId = this.filterMapper.toId(themeType);
        ThemeType current = this.filterMapper.themeFromId(this.getThemeId());

        // The theme's FLAVOUR_ID entry is applied through applyParams. If no flavour entry
        // matches, nothing happens.
        if (this.filterValidator.needsUpdate(themeType, current, nextId)) {
            ArrayList<HashMap<String, Object>> themeList = FilterListFactory.getFlavours();

            for (HashMap<String, Object> item : themeList) {
                if ((Integer) item.get("FLAVOUR_ID") == nextId) {
                    this.applyParams(item);

                    // Some themes also bring a speed or audio effect.
                    Object extraFilter = this.themeToEffect(themeType);

                    if (extraFilter == null) {
                        return;
                    }

                    if (extraFilter instanceof PlaybackSpeed) {
                        int filterId = this.filterMapper.toId((PlaybackSpeed) extraFilter);

                        for (HashMap<String, Object> filterItem : this.filterList) {
                            if ((Integer) filterItem.get("FILTER_ID") == filterId) {
                                this.controller.applyFilter(filterItem);
                                return;
                            }
                        }
                    } else if (extraFilter instanceof AudioEffect) {
                        int filterId = this.filterMapper.toId((AudioEffect) extraFilter);

                        for (HashMap<String, Object> filterItem : this.filterList) {
                            if ((Integer) filterItem.get("FILTER_ID") == filterId) {
                                this.controller.applyFilter(filterItem);
                                return;
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    private Object themeToEffect(ThemeType themeType) {
        Object effect = null;

        // Only these three themes carry an extra effect; every other theme returns null, so
        // applyTheme stops after applying the flavour.
        switch (themeType) {
            case VZHauntedTheme:
                effect = PlaybackSpeed.VZSlowMotion;
                break;

            case VZChaplinTheme:
                effect = PlaybackSpeed.VZFastForward;
                break;

            case VZFunnyTalkTheme:
                effect = AudioEffect.VZChipmunkAudioEffect;
                break;
        }

        return effect;
    }

    @Override
    public void applyFilterEffect(FilterType filterType) {

        if (this.loadFailed) {
            throw new InitException(0);
        }

        int nextId = this.filterMapper.toId(filterType);
        FilterType current = this.filterMapper.filterTypeFromId(this.getFilterEffectId());

        if (this.filterValidator.needsUpdate(filterType, current, nextId)) {

            // Only FILTER_VIDEO_EFFECT is taken from the colour filter entry and copied into a
            // fresh FLAVOUR_CUSTOM_FILTER item, which is then applied.
            HashMap<String, Object> filterItem = FilterListFactory.getColourFilter(nextId);
            HashMap<String, Object> filterData = FilterListFactory.createFilterItem(FilterListFactory.FLAVOUR_CUSTOM_FILTER);
            filterData.put("FILTER_VIDEO_EFFECT", filterItem.get("FILTER_VIDEO_EFFECT"));

            this.applyParams(filterData);
        }
    }

    @Override
    public PlayerControls createExporter() {
        if (this.loadFailed) {
            throw new InitException(0);
        }

        if (this.moviePlayer == null) {
            throw new InitException(2);
        }

        // The exporter starts from the controller's current parameters and holds this fragment as
        // its player.
        VideoPlayerControls exporter = new VideoPlayerControls(this.moviePlayer);

        // The exporter is built on the same MoviePlayer instance this fragment plays.
        exporter.setParams(this.getCurrentParams());

        exporter.setPlayer(this);

        return exporter;
    }

    @Override
    public void release() {

        // The timer is stopped before the player is released, so no task reads the position of a
        // released player.
        this.clearTimeListener();

        super.releasePlayer();
    }

    private HashMap<String, Object> getCurrentParams() {
        return this.controller.getCurrentParams();
    }

    private int getThemeId() {
        // With no controller, the id getters below return fixed defaults (0, NO_VIDEO_EFFECT, 0
        // and NO_AUDIO_EFFECT) instead of reading the controller, so the apply methods still have
        // a current value to compare against.
        if (this.controller == null) {
            return 0;
        } else {
            return this.controller.getThemeId();
        }
    }

    private int getFilterEffectId() {
        if (this.controller == null) {
            return FilterListFactory.NO_VIDEO_EFFECT;
        } else {
            return this.controller.getFilterEffectId();
        }
    }

    private int getVideoEffectId() {
        if (this.controller == null) {
            return 0;
        } else {
            return this.controller.getVideoEffectId();
        }
    }

    private int getClipId() {
        if (this.controller == null) {
            return FilterListFactory.NO_AUDIO_EFFECT;
        } else {
            return this.controller.getClipId();
        }
    }


    @Override
    public Fragment asFragment() {
        // Lets a caller that holds only the VideoPlayer interface place this object in a
        // FragmentManager.
        return this;
    }
}
