package com.pribelio.slowmotion.glitchvideo.star.video.player;

import android.graphics.Rect;

import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * The effect renderer with the playback state the camera and export paths keep beside it: which
 * instant action runs (its key is the filter id), the flavour, the overlay, the bounds, the trim
 * ranges and the pause and mute flags. Times are milliseconds.
 */
public class VideoPlayer extends VideoRenderer {

    /** Told when a one-shot instant action has shown its last frame. */
    public interface RenderType {
        void onVideoEnded();
    }

    private final Rect bounds = new Rect();
    private int audioTrackId;
    private int pitch;
    private int maxQueuedFrames;
    private int positionMs;
    private int rangeStartMs;
    private int rangeEndMs = -1;
    private int videoRangeStartMs;
    private int videoRangeEndMs = -1;
    private int audioRangeStartMs;
    private int audioRangeEndMs = -1;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean looping;
    private float speed = 1f;
    private int loopCount = 200;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean videoPaused;
    private boolean audioPaused;

    public VideoPlayer(int filterId, boolean externalTexture, HashMap<String, Object> flavourInfo, final RenderType renderType) {
        super(filterId, externalTexture, flavourInfo != null ? flavourInfo : originalFlavour(), new RenderListener() {
            @Override
            public void onFrameReady() {
                renderType.onVideoEnded();
            }
        });
    }

    private static HashMap<String, Object> originalFlavour() {
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", 0);
        flavour.put("FILTER_VIDEO_EFFECT", 500);
        return flavour;
    }

    public void configure(int audioTrackId, int pitch, int maxQueuedFrames) {
        this.audioTrackId = audioTrackId;
        this.pitch = pitch;
        this.maxQueuedFrames = maxQueuedFrames;
    }

    public void seekTo(int ms) {
        positionMs = ms;
    }

    public boolean isPlaying() {
        return !videoPaused;
    }

    public void setRange(int endMs, int startMs) {
        rangeStartMs = startMs;
        rangeEndMs = endMs;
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
        scaleX = x;
        scaleY = y;
    }

    public void setEffect(Orientation orientation, float amount) {
        setOrientation(orientation, amount);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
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
        videoRangeStartMs = startMs;
        videoRangeEndMs = endMs;
    }

    public void setAudioRange(int startMs, int endMs) {
        audioRangeStartMs = startMs;
        audioRangeEndMs = endMs;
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
        audioMuted = muted;
    }

    public void setVideoMuted(boolean muted) {
        videoMuted = muted;
    }

    /** Restarts from the beginning of the range. */
    public void prepare() {
        positionMs = rangeStartMs;
    }

    public void setFlavourInfo(HashMap<String, Object> flavourInfo) {
        reconfigure(flavourInfo);
    }

    public void setPaused(boolean paused, boolean audio) {
        if (audio) {
            audioPaused = paused;
        } else {
            videoPaused = paused;
        }
    }
}
