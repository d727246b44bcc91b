/*
 * Renders an effect whose offscreen pass in the fbo program samples two overlay images and a tmap
 * image and sets a fixed cOverlayOpacity. prepare() loads the three textures and four uniform
 * locations after the base preparation, and returns false on any failure. draw() draws the plain
 * input on the first call. Later calls run the effect pass before or after the input pass
 * depending on preDraw, with any overlay texture bound around the second step. releaseFbo()
 * deletes the three textures and zeroes their ids.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class HauntedFilter extends GlEffect {

    /**
     * GL texture names for the three images; all are zero before loadTextures() and after
     * releaseFbo().
     */
    private int tmapImage;
    private int overlay1Image;
    private int overlay2Image;

    private int tmLocation;
    /**
     * Location of cOverlayOpacity, which gets the same constant on every effect pass.
     */
    private int opacityLocation;

    private int texture0Location;
    private int texture00Location;

    HauntedFilter(GlContext glContext) {
        super(402, glContext);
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
        // The first call draws only the input, so the overlays appear from the second call on.
        if (!initialized) {
            initialized = true;
            glContext.beginPass(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride,
                    texMatrix, texBuffer, texOffset, texStride);
            glContext.endPass();
        } else if (preDraw) {
            // With preDraw the input pass comes first, then the effect pass into the fbo with any
            // overlay bound around it.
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
            // Otherwise the effect pass runs inside beginPass/endPass first, and the input is
            // drawn after it.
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
        GlUtil.deleteTexture(overlay1Image);
        GlUtil.deleteTexture(overlay2Image);
        GlUtil.deleteTexture(tmapImage);
        // Zeroing after the deletes leaves no stale texture names in the fields.
        overlay1Image = overlay2Image = tmapImage = 0;
    }

    private void loadTextures() throws GlException {
        // The three images load in order, and a GlException from any of them ends loading before
        // the uniform lookups.
        overlay1Image = GlUtil.loadTexture(R.drawable.haunted1_overlay);
        overlay2Image = GlUtil.loadTexture(R.drawable.haunted2_overlay);
        tmapImage = GlUtil.loadTexture(R.drawable.haunted_tmap);

        tmLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(fbo.program, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(fbo.program, "sTexture00");

        opacityLocation = GlUtil.getUniformLocation(fbo.program, "cOverlayOpacity");
    }

    private void bindTextures() {
        // overlay1 goes to unit 2 as sTexture0, overlay2 to unit 3 as sTexture00, and the tmap to
        // unit 4; all three clamp at the edges.
        GlUtil.bindTexture(2, texture0Location, overlay1Image,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(3, texture00Location, overlay2Image,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(4, tmLocation, tmapImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);

        // The opacity never varies: 0.25 is sent on every effect pass.
        GlUtil.setFloat(opacityLocation, 0.25f);
    }
}
