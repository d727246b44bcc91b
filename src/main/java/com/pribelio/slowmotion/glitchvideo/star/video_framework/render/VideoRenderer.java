/*
 * Drives one video stream's drawing through a GL context, an effect chosen by flavour and
 * video-effect ids, and a filter chosen by filter id that the effect uses as its render pass. The
 * constructor and reconfigure read the ids from a configuration map, while setFilterId swaps only
 * the filter. Each rebuild ends with effect.prepare, whose result gates draw through the ready
 * flag. draw hands the frame to the effect and then, when the overlay mode is not 200, draws the
 * animated overlay filter on top. release frees the filter, effect and overlay and blocks later
 * overlay changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.globaldelight.multimedia.image.ImageSource;
import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.AnimatedMediaFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.filter.render.RenderType;
import com.pribelio.slowmotion.glitchvideo.star.video.effect.GlEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * Coordinates filter, effect, and overlay programs for a video stream.
 */
public class VideoRenderer {

    private static final String EMPTY = "";
    private final RenderListener renderListener;
    /**
     * Column-major texture matrix that maps t to 1 - t, so t = 0.25 becomes 0.75 and the overlay
     * is sampled flipped vertically.
     */
    private static final float[] FLIP_Y_MATRIX = new float[]{
            1.0f, 0f, 0f, 0f,
            0f, -1f, 0f, 0f,
            0f, 0f, 1.0f, 0f,
            0f, 1.0f, 0f, 1.0f
    };
    private BaseFilter filter;
    private GlContext glState;
    private GlEffect effect;
    private int filterId;
    private int flavourId;
    private ImageSource overlayTexture;
    private AnimatedMediaFilter overlayFilter;
    private int sourceTexture = -1;
    private int textureId;
    /**
     * The overlay filter is created and drawn only for modes other than this starting value of
     * 200.
     */
    private int overlayMode = 200;
    private boolean released = false;
    private int videoEffectId;
    private Orientation orientation;
    private float rotationDegrees;
    /**
     * Set from effect.prepare after each build and cleared when draw hits a GlException; while it
     * is false, draw does nothing.
     */
    private volatile boolean ready = true;

    public interface RenderListener {
        void onFrameReady();
    }

    // A one-shot filter that has shown its last frame reports it as a frame-ready event.
    private final RenderType renderType = new RenderType() {
        @Override
        public void requestRender() {
        }

        @Override
        public void finish() {
            renderListener.onFrameReady();
        }
    };

    public VideoRenderer(int filterId, boolean isExternalTexture, HashMap<String, Object> configuration, RenderListener renderListener) {
        this.renderListener = renderListener;
        this.filterId = filterId;
        glState = new GlContext(isExternalTexture);

        // Orientation constants carry shared mutable flags, so every renderer resets all four
        // before use.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);

        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);

        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);

        Orientation.ANGLE_0.setExtraRotation(0f);
        Orientation.ANGLE_90.setExtraRotation(0f);
        Orientation.ANGLE_180.setExtraRotation(0f);
        Orientation.ANGLE_270.setExtraRotation(0f);

        orientation = Orientation.ANGLE_0;
        rotationDegrees = 0f;

        // Both keys must be present with Integer values, since unboxing a missing entry throws
        // here.
        flavourId = (int) configuration.get("FLAVOUR_ID");
        videoEffectId = (int) configuration.get("FILTER_VIDEO_EFFECT");

        this.effect = EffectFactory.createEffect(flavourId, videoEffectId, glState);
        this.filter = FilterFactory.createFilter(filterId, glState);
        // The filter gets the render type before it becomes the effect's pass, so its finish
        // reaches the listener.
        filter.setRenderType(renderType);
        effect.setRenderPass(filter);
        applyOrientation();

        ready = effect.prepare();
    }

    public boolean isPostDraw() {
        try {
            // After release the filter is null, and the caught exception turns the result into
            // false.
            return filter.getDrawPhase() == BaseFilter.DrawPhase.POST_DRAW ? true :
                    false;
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public boolean setFilterId(int filterId) {
        if (this.filterId != filterId) {
            ready = true;
            this.filterId = filterId;
            // The old filter and the effect's framebuffers are released before the new filter is
            // built, and orientation reaches the new filter before the effect takes it as its
            // pass.
            filter.release();
            effect.releaseFbo();
            this.filter = FilterFactory.createFilter(this.filterId, glState);
            this.filter.setRenderType(renderType);
            applyOrientation();
            effect.setRenderPass(filter);
            ready = effect.prepare();
            return true;
        }

        return false;
    }

    public long getFilterTime() {
        if (filter != null) {
            return filter.getDuration();
        } else {
            return -1;
        }
    }

    public void setOverlayTexture(ImageSource overlayTexture) {
        if (released) return;

        // Acts when a different source is passed or the current one is flagged updated. It clears
        // the flag and has the overlay filter reload its media, which must also be a MediaItem for
        // the cast to work.
        if (this.overlayTexture != overlayTexture || (this.overlayTexture != null && this.overlayTexture.isUpdated())) {
            if (this.overlayTexture != null && this.overlayTexture.isUpdated()) {
                this.overlayTexture.setUpdated(false);
            }

            if (overlayTexture != this.overlayTexture)
                this.overlayTexture = overlayTexture;

            if (overlayFilter != null) {
                overlayFilter.releaseMedia();
                overlayFilter.setMedia((MediaItem) this.overlayTexture);
            }
        }
    }

    public void setOverlayMode(int overlayMode) {
        if (released) return;

        if (this.overlayMode != overlayMode) {
            // Changing mode drops the current overlay source. The overlay filter is created once
            // with filter key 201, on the first mode other than 200, and is kept if the mode later
            // goes back to 200.
            overlayTexture = null;
            this.overlayMode = overlayMode;

            if (overlayFilter == null && this.overlayMode != 200) {
                overlayFilter = (AnimatedMediaFilter) FilterFactory.createFilter(201,
                        glState);
                overlayFilter.setOrientation(orientation);
            }
        }
    }

    public void setOrientation(Orientation orientation, float rotationDegrees) {
        this.orientation = orientation;
        this.rotationDegrees = rotationDegrees;
        applyOrientation();
    }

    private void applyOrientation() {
        if (effect != null) {
            effect.setRotation(orientation);
            // Degrees come from the rounded angle, so ANGLE_270 passes 270; the filter gets the
            // separate rotationDegrees value instead.
            effect.setRotationDegrees((int) orientation.getRotation());
            filter.setOrientation(orientation, rotationDegrees);
        }
    }

    public void resize(int width, int height) {
        // resize applies the viewport at once, while setViewport only sets size and origin on the
        // context.
        glState.setViewportSize(width, height);
        glState.applyViewport();
    }

    public void setViewport(int deviceOrientation, int deviceHeight, int width, int height) {
        glState.setViewportSize(width, height);
        glState.setViewportOrigin(deviceOrientation, deviceHeight, true);
    }

    public int getOutputTexture() {
        try {
            return glState.getOutputTexture();
        } catch (GlException exception) {
            exception.printStackTrace();
            // -1 signals that the context could not supply an output texture.
            return -1;
        }
    }

    public void reconfigure(HashMap<String, Object> configuration) {
        // A new flavour, or the custom-filter flavour on every call, rebuilds the effect; here
        // FILTER_VIDEO_EFFECT may be missing and then defaults to NO_VIDEO_EFFECT.
        if (flavourId != (int) configuration.get("FLAVOUR_ID") || flavourId == FilterListFactory.FLAVOUR_CUSTOM_FILTER) {
            flavourId = (int) configuration.get("FLAVOUR_ID");
            int videoEffect = configuration.get("FILTER_VIDEO_EFFECT") != null ?
                    (int) configuration.get("FILTER_VIDEO_EFFECT") : FilterListFactory.NO_VIDEO_EFFECT;
            this.videoEffectId = videoEffect;
            ready = true;
            effect.releaseFbo();
            filter.release();
            effect = null;

            effect = EffectFactory.createEffect((int) configuration.get("FLAVOUR_ID"),
                    videoEffect,
                    glState);
            effect.setRenderPass(filter);
            applyOrientation();
            ready = effect.prepare();
        }
    }

    public void draw(float[] mvpMatrix,
                     FloatBuffer vBuffer,
                     int vOffset,
                     int vStride,
                     float[] textureMatrix,
                     FloatBuffer tBuffer,
                     int tOffset,
                     int tStride) {
        if (!ready) {
            return;
        }
        try {
            // Only the source texture is passed, as the extra texture, and the other two slots get
            // -1.
            final int extraTexture = sourceTexture;
            final int primaryTexture = -1;
            final int secondaryTexture = -1;
            effect.setOverlayTexture(extraTexture, primaryTexture, secondaryTexture);
            // The last argument is true when the filter's phase is PRE_DRAW.
            effect.draw(mvpMatrix,
                    vBuffer, vOffset, vStride,
                    textureMatrix,
                    tBuffer, tOffset, tStride,
                    filter.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW);

            // The overlay draws after the effect, using the identity MVP and the flip matrix.
            if (!released && overlayMode != 200 &&
                    overlayFilter != null)
                overlayFilter.draw(GlUtil.IDENTITY_MATRIX,
                        vBuffer, vOffset, vStride,
                        FLIP_Y_MATRIX,
                        tBuffer, tOffset, tStride);
        } catch (GlException exception) {
            // A GL failure stops all later drawing until a rebuild sets ready again from prepare.
            ready = false;
            exception.printStackTrace();
        }
    }

    public int getFilterId() {
        return filterId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public int getVideoEffectId() {
        return videoEffectId;
    }

    public void release() {
        if (filter != null) {
            filter.release();
            filter = null;
        }
        if (effect != null) {
            effect.releaseFbo();
            effect = null;
        }
        if (overlayFilter != null) {
            overlayFilter.release();
            overlayFilter = null;
        }
        // Blocks later overlay source and mode changes and keeps draw from drawing the overlay.
        released = true;
    }
}
