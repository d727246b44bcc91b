/*
 * Couples a VideoPlayer with an AudioFilter. Most methods forward directly to the player. The
 * filter is built from a filter id, reset by prepare, and fed mic and mix samples through
 * mixAudio. The player reports end of video through onVideoEnded, which, like onAudioEnded, is
 * relayed to an optional PlaybackListener. release drops both the player and the filter.
 * setFilterIndex or setFilterParams can rebuild the filter on demand, but the player is not
 * rebuilt, so only methods that guard or catch keep working after release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.graphics.Rect;

import com.globaldelight.multimedia.core.Command;
import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.audio.AudioFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.Texture2dProgram;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.player.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.util.HashMap;

/**
 * Couples a {@link VideoPlayer} with the audio filter.
 */
public class PlaybackController implements VideoPlayer.VideoEndListener {
    private static final String logTag = "";
    /**
     * Supplies the full-rectangle vertex and texture coordinate arrays that both drawFrame
     * variants pass to the player.
     */
    private final Texture2dProgram quadDrawer =
            new Texture2dProgram(Texture2dProgram.ProgramType.FULL_RECTANGLE);
    /**
     * The media player instance.
     */
    private VideoPlayer player;
    /**
     * Volatile so a change made on one thread is seen by whichever thread calls mixAudio.
     */
    private volatile boolean audioEnabled;
    /**
     * Optional listener interface that notifies end-of-video/audio.
     */
    public interface PlaybackListener {
        void onEndOfVideoInstantAction();

        void onEndOfAudioInstantAction();

        void onEndOfTextInstantAction();

    }

    /**
     * @see PlaybackListener
     */

    private PlaybackListener listener;
    private HashMap<String,Object> flavourInfo;
    private AudioFilter filter;
    private int filterId;
    /**
     * Kept so createFilter can rebuild the filter after releaseFilter.
     */
    private final AudioFilter.Listener filterListener;
    public PlaybackController(int playbackType, AudioFilter.Listener filterListener,
                              int filterId) {
        this.flavourInfo = AADazzleApplication.getmActiveFlavourInfo();
        // This constructor fixes stereo on and takes flavour info from the application.
        this.player = new VideoPlayer(playbackType, true, flavourInfo, this);
        this.filterId = filterId;
        this.filter = new AudioFilter(filterListener, FilterListFactory.getFilterById(this.filterId));
        this.filterListener = filterListener;
        audioEnabled = true;
    }

    public PlaybackController(int playbackType, AudioFilter.Listener filterListener, int filterId, HashMap<String, Object> flavourInfo,
                              boolean isStereo) {
        this.flavourInfo = flavourInfo;
        this.player = new VideoPlayer(playbackType, isStereo, this.flavourInfo, this);
        this.filterId = filterId;
        // The filter is told the audio is mono when isStereo is false.
        this.filter = new AudioFilter(filterListener, FilterListFactory.getFilterById(this.filterId), !isStereo);
        this.filterListener = filterListener;
        audioEnabled = true;
    }


    public void setPlaybackListener(PlaybackListener listener) {
            this.listener = listener;
    }


    public void configure(int audioTrackId, int pitch, int maxQueuedFrames) {
        player.configure(audioTrackId, pitch, maxQueuedFrames);
    }

    public void seekVideo(int msec) {
        try {
            player.seekTo(msec);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Parameters arrive height first but are passed to the player width first. Any exception is
     * dropped.
     */
    public void setRange(int height, int width) {
        try {
            player.setRange(width, height);
        } catch (Exception e) {
        }
    }

    public Object getSnapshot() {
        try {
            return player.getSnapshot();
        } catch (Exception e) {
            return null;
        }
    }

    public void setRect(int x, int y, int width, int height) {
        this.player.setRect(x, y, width, height);
    }

    public Rect getBounds() {
        return player.getBounds();
    }

    /**
     * The player reference is cleared even when releasePlayer is false, in which case it is
     * dropped without being released. The filter is always released.
     */
    public void release(boolean releasePlayer) {
        if (player != null) {
            if (releasePlayer) {
                player.release();
            }
            this.player = null;
        }

        releaseFilter();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setScale(float scale, float y) {
        player.setScale(scale, y);
    }

    public void setEffectWithAmount(Orientation newEffect, float amount) {
        player.setEffect(newEffect, amount);
    }

    public void setEffect(Orientation newEffect) {
        player.setEffect(newEffect, 0.0f);
    }

    public void setLooping(boolean loop) {
        player.setLooping(loop);
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    /**
     * Copy the latest texture content onto the surface.
     */
    public void drawFrame(int eglImage, float[] textureTransform) {
        // Draws with the identity model matrix; drawFrameWithTransform makes the same call with a
        // caller-supplied matrix.
        player.drawFrame(GlUtil.IDENTITY_MATRIX,
                quadDrawer.getVertexArray(), 0, quadDrawer.getVertexCount(),
                textureTransform, quadDrawer.getTexCoordArray(), eglImage, quadDrawer.getTexCoordStride());
    }

    public void drawFrameWithTransform(int eglImage, float[] textureTransform,
                                       float[] transform) {
        player.drawFrame(transform,
                quadDrawer.getVertexArray(), 0, quadDrawer.getVertexCount(),
                textureTransform, quadDrawer.getTexCoordArray(), eglImage, quadDrawer.getTexCoordStride());
    }

    /**
     * A missing or failing player counts as finished.
     */
    public boolean isFinished() {
        try {
            return player.isFinished();
        } catch (Exception e) {
            return true;
        }
    }

    public void setVideoRange(int startMs, int endMs) {
        player.setVideoRange(startMs, endMs);
    }

    public void setAudioRange(int audioStartMs, int audioEndMs) {
        player.setAudioRange(audioStartMs, audioEndMs);
    }

    public boolean dispatchKey(int keyCode) {
        // Codes 49 and 50 are sent to the player as key 0. dispatchEvent and dispatchCommand below
        // apply the same mapping.
        switch (keyCode) {
            case 50:
            case 49: {
                return player.dispatchKey(0);
            }
            default: {
                return player.dispatchKey(keyCode);
            }
        }
    }

    public boolean dispatchEvent(int evt, Object object, long param) {
        switch (evt) {
            case 50:
            case 49: {
                return player.dispatchKey(0);
            }
            default: {
                return player.dispatchEvent(evt, object, param);
            }
        }
    }

    public boolean dispatchCommand(int cmdId, Command.Args carg) {
        switch (cmdId) {
            case 50:
            case 49: {
                return player.dispatchKey(0);
            }
            default: {
                // Without an argument object, the command is dispatched with a null object and a
                // zero param.
                if (carg != null) {
                    return player.dispatchEvent(cmdId, carg.object, carg.param);
                }
                return player.dispatchEvent(cmdId, null, 0L);
            }
        }
    }

    public long getTimestamp() {
        // Returns -1 once the player has been released.
        if (player != null) {
            return player.getTimestamp();
        }
        return -1;
    }

    public void setFilterIndex(int index) {
        // If the filter was released, it is rebuilt with the current filterId before the index is
        // applied.
        if (filter != null) {
            filter.setFilterIndex(index);
        } else {
            createFilter();
            filter.setFilterIndex(index);
        }
    }

    public void setPlaybackMode(MediaItem mediaItem) {
        player.setPlaybackMode(mediaItem);

    }

    @Override
    public void onVideoEnded() {
        if (listener !=null) {
            listener.onEndOfVideoInstantAction();
        }
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    public int getLoopCount() {
        return player.getLoopCount();
    }

    public void setAudioMuted(boolean mute) {
        player.setAudioMuted(mute);
    }

    public void prepare() {
        player.prepare();
        // Preparing resets the filter to the no-effect parameters, whatever filterId was set.
        filter.setParams(FilterListFactory.getFilterById(FilterListFactory.NO_AUDIO_EFFECT));
    }

    public void setVideoMuted(boolean mute) {
        player.setVideoMuted(mute);
    }

    public void setFlavourInfo(HashMap<String, Object> flavourInfo) {
        this.flavourInfo = flavourInfo;
        player.setFlavourInfo(flavourInfo);
    }

    public void mixAudio(short[] audio, long timeNsec, short[] mix) {

        // When audio is disabled, the filter sees nothing for this block.
        if (audioEnabled) {
            filter.process(audio,timeNsec,mix);
        }
    }

    /**
     * Starts the audio filter.
     */
    public void startFilter() {
        filter.start();
    }

    public void pauseFilter() {
        filter.pause();
    }

    public void setVideoPaused(boolean pause) {
        player.setPaused(pause, false);
    }

    public void setVideoPausedAndAudio(boolean videoPaused) {
        // Clears the pause with the false flag first, then applies the requested state with the
        // true flag.
        player.setPaused(false, false);
        player.setPaused(videoPaused, true);
    }

    public void setFilterParams(HashMap<String, Object> params) {
        if (filter != null) {
            filter.setParams(params);
        } else {
            createFilter();
            filter.setParams(params);
        }
    }

    public void updateFilterId(HashMap<String, Object> params) {
        try {
            // Parameters are applied only when FILTER_ID changes. A missing FILTER_ID unboxes null
            // and is caught, leaving the filter as it was.
            if (filterId != (Integer) params.get("FILTER_ID")) {
                filter.setParams(params);
                filterId = (Integer) params.get("FILTER_ID");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void releaseFilter() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    private void createFilter() {
        this.filter = new AudioFilter(filterListener, FilterListFactory.getFilterById(filterId));
    }

    public void onAudioEnded() {
        if (listener !=null) {
            listener.onEndOfAudioInstantAction();
        }
    }
}
