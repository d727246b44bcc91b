/*
 * Applies an effect whose offscreen pass in the fbo program samples a single tmap image on texture
 * unit 4. prepare() loads that texture and its uniform location after the base preparation. draw()
 * draws the plain input on the first call; on later calls it runs the effect pass before or after
 * the input pass depending on preDraw, binding any overlay texture around the second step.
 * releaseFbo() deletes the tmap texture and zeroes its id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class FunnyTalksFilter extends GlEffect {
    private int tmLocation;
    /**
     * GL texture name, or 0 when none is held.
     */
    private int tmapImage;

    FunnyTalksFilter(GlContext glContext) {
        super(404, glContext);
    }

    @Override
    public boolean prepare() {
        if (!super.prepare()) {
            return false;
        }
        // If the base prepare() fails, or loading throws a GlException, prepare() returns false.
        try {
            loadTextures();
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int texOffset, int texStride, boolean preDraw) {
        // First call: only the input is drawn, and bindTextures() is skipped.
        if (!initialized) {
            initialized = true;
            glContext.beginPass(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride,
                    texMatrix, texBuffer, texOffset, texStride);
            glContext.endPass();
        } else if (preDraw) {
            glContext.beginPass(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride,
                    texMatrix, texBuffer, texOffset, texStride);
            glContext.endPass();

            if (overlayTexture > -1) {
                glContext.bindOverlay(overlayTexture, (rotationDegrees == 90 || rotationDegrees == 270));
            }

            glContext.bindFbo(fbo,
                    frameGeometry.width,
                    frameGeometry.height,
                    vertexStride, texStride);
            bindTextures();
            glContext.unbindFbo(fbo,
                    frameGeometry.outputWidth,
                    frameGeometry.outputHeight);

            if (overlayTexture > -1) {
                glContext.unbindOverlay();
            }
        } else {
            glContext.beginPass(true, rotationDegrees == 90 || rotationDegrees == 270);
            glContext.bindFbo(fbo, frameGeometry.width, frameGeometry.height, vertexStride, texStride);
            bindTextures();
            glContext.unbindFbo(fbo, frameGeometry.outputWidth, frameGeometry.outputHeight);
            glContext.endPass();

            if (overlayTexture > -1) {
                glContext.bindOverlay(overlayTexture, (rotationDegrees == 90 || rotationDegrees == 270));
            }

            renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride,
                    texMatrix, texBuffer, texOffset, texStride);

            if (overlayTexture > -1) {
                glContext.unbindOverlay();
            }
        }
    }

    @Override
    public void releaseFbo() {
        super.releaseFbo();
        // Because of the 0 guard and the reset, a second release skips the delete.
        if (tmapImage != 0) {
            GlUtil.deleteTexture(tmapImage);
            tmapImage = 0;
        }
    }

    private void loadTextures() throws GlException {
        tmapImage = GlUtil.loadTexture(R.drawable.funnytalks_tmap);
        // Reads fbo.program; prepare() calls this only after the base prepare() has succeeded.
        tmLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");
    }

    private void bindTextures() {
        GlUtil.bindTexture(4, tmLocation, tmapImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
    }
}
