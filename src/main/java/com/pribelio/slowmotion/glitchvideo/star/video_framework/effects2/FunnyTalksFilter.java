/*
 * Applies a single tmap texture during the GlEffect pass. Once the base tickIfDue reports true,
 * setupTextures loads the funnytalks_tmap drawable and looks up the sTextureTM uniform. Each draw
 * binds that texture to unit 4 between configureInput and bindOutput, and takeProgress deletes it
 * after the base clean-up.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class FunnyTalksFilter extends GlEffect {
    /**
     * GL texture id returned by createTexture for the tmap drawable; takeProgress deletes it.
     */
    private int tmapResourceId;
    private int tmapTextureLocation;

    FunnyTalksFilter(RenderContext context) {
        super(404, context);
    }

    @Override
    public boolean tickIfDue() {
        // The texture is created only when the base tick succeeds; a GlException is printed and
        // reported as false.
        if (super.tickIfDue()) {
            try {
                setupTextures();
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(float[] transform, FloatBuffer buffer, int offset, int format, float[] texTransform, FloatBuffer texBuffer, int texOffset, int texFormat, boolean isVideo) {
        // The first call draws the stage once in its own pass and sets preDraw; if the context is
        // not ready after that pass, this frame ends before any effect is drawn.
        if (!preDraw) {
            preDraw = true;

            // The second argument is true only for orientation 90 or 270; every other value,
            // including 0 and 180, passes false.
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (!glContext.isReady()) {
                return;
            }
        }

        // With isVideo the stage pass comes first and the effect follows; otherwise the effect
        // is drawn inside the pass and the stage after it. The overlay flip wraps both.
        if (isVideo) {
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            // The tmap is bound after configureInput and before bindOutput in both branches.
            bindTextures();
            glContext.bindOutput(frame, renderState.minFilter, renderState.magFilter);
            if (overlay > -1) {
                glContext.clearOverlay();
            }
        } else {
            // Draw effect to main surface;
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            bindTextures();
            glContext.bindOutput(frame, renderState.minFilter, renderState.magFilter);
            glContext.endPass();
            // Draw main surface;
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            if (overlay > -1) {
                glContext.clearOverlay();
            }
        }
    }

    @Override
    public void takeProgress() {
        super.takeProgress();

        GlHelper.deleteTexture(tmapResourceId);
    }

    private void setupTextures() throws GlException {
        tmapResourceId = GlHelper.createTexture(R.drawable.funnytalks_tmap);
        // The location is read once from frame.program and reused on every draw without another
        // lookup.
        tmapTextureLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
    }

    private void bindTextures() {
        // Unit 4 with clamp-to-edge wrapping, the same unit and mode the other tmap filters in
        // this package use.
        GlHelper.bindTexture(4, tmapTextureLocation, tmapResourceId, RenderContext.WrapMode.CLAMP_TO_EDGE);
    }
}
