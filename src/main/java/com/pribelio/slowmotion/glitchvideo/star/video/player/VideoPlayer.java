package com.pribelio.slowmotion.glitchvideo.star.video.player;

import android.graphics.Rect;

import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * The effect renderer as the camera and export paths drive it: which instant action runs (its key
 * is the filter id), the flavour, the overlay, the bounds and whether the video is held. Times are
 * milliseconds.
 */
public class VideoPlayer extends VideoRenderer {

    /** Told when a one-shot instant action has shown its last frame. */
    public interface VideoEndListener {
        void onVideoEnded();
    }

    private final Rect bounds = new Rect();
    private int loopCount = 200;
    private boolean videoPaused;

    public VideoPlayer(int filterId, boolean externalTexture, HashMap<String, Object> flavourInfo, final VideoEndListener endListener) {
        super(filterId, externalTexture, flavourInfo != null ? flavourInfo : originalFlavour(), new RenderListener() {
            @Override
            public void onFrameReady() {
                endListener.onVideoEnded();
            }
        });
    }

    private static HashMap<String, Object> originalFlavour() {
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", FilterListFactory.FLAVOUR_ORIGINAL);
        flavour.put("FILTER_VIDEO_EFFECT", FilterListFactory.NO_VIDEO_EFFECT);
        return flavour;
    }

    public void configure(int audioTrackId, int pitch, int maxQueuedFrames) {
        // The renderer draws the frames it is given; tracks and queues belong to the decoders.
    }

    public void seekTo(int ms) {
        // Positions belong to the decoders; the renderer draws the frame it is given.
    }

    public boolean isPlaying() {
        return !videoPaused;
    }

    /** The size of the frames drawn (the encoders pass their output size). */
    public void setRange(int width, int height) {
        resize(width, height);
    }

    /** The texture holding the last rendered frame. */
    public Object getSnapshot() {
        return getOutputTexture();
    }

    public void setRect(int x, int y, int width, int height) {
        bounds.set(x, y, x + width, y + height);
        setViewport(x, y, width, height);
    }

    public Rect getBounds() {
        return new Rect(bounds);
    }

    /** How far the running instant action has got. */
    public int getCurrentPosition() {
        return (int) getFilterTime();
    }

    public void setScale(float x, float y) {
        // The frame fills the viewport that setRect gives.
    }

    public void setEffect(Orientation orientation, float amount) {
        setOrientation(orientation, amount);
    }

    public void setLooping(boolean looping) {
        // Looping and speed belong to the decoders and their clock.
    }

    public void setSpeed(float speed) {
        // Looping and speed belong to the decoders and their clock.
    }

    public void drawFrame(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexCount,
                          float[] texMatrix, FloatBuffer texCoords, int texture, int texStride) {
        draw(mvpMatrix, vertices, vertexOffset, vertexCount, texMatrix, texCoords, texture, texStride);
    }

    /** True unless the video is held paused, so the next camera frame may be taken. */
    public boolean isFinished() {
        return !videoPaused;
    }

    public void setVideoRange(int startMs, int endMs) {
        // Ranges belong to the decoders; the renderer draws the frames it is given.
    }

    public void setAudioRange(int startMs, int endMs) {
        // Ranges belong to the decoders; the renderer draws the frames it is given.
    }

    /** Starts the instant action with this id (0 = none); true when it changed. */
    public boolean dispatchKey(int key) {
        return setFilterId(key);
    }

    /** Starts the instant action evt, showing the media item it carries (if any). */
    public boolean dispatchEvent(int evt, Object object, long param) {
        if (object instanceof MediaItem) {
            setOverlayTexture((MediaItem) object);
        }
        return setFilterId(evt);
    }

    public long getTimestamp() {
        return getFilterTime();
    }

    public void setPlaybackMode(MediaItem item) {
        setOverlayTexture(item);
    }

    public void setLoopCount(int count) {
        loopCount = count;
        setOverlayMode(count);
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setAudioMuted(boolean muted) {
        // The sound goes through the controller's audio filter, not the renderer.
    }

    public void setVideoMuted(boolean muted) {
        // The renderer draws every frame it is given.
    }

    public void prepare() {
        // The effect is built with the renderer and again on each new flavour.
    }

    public void setFlavourInfo(HashMap<String, Object> flavourInfo) {
        reconfigure(flavourInfo);
    }

    /** Holds the video (audio is held by its filter). */
    public void setPaused(boolean paused, boolean audio) {
        if (!audio) {
            videoPaused = paused;
        }
    }
}
