/*
 * Renders an effect in which, after a plain first frame, each draw runs an offscreen pass in the
 * fbo program. That pass samples a rotating noise texture, one of three overlay images, a vignette
 * and a tmap image, and receives random shift and opacity values. prepare() loads the six textures
 * and all uniform locations and resets the ticker. bindTextures() calls updateNoise() first, so
 * the random values change only inside an effect pass and only when the ticker fires. It then
 * uploads every value plus an overlay rotation matrix built from the current rotation, and
 * releaseFbo() frees all six textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;
import java.util.Random;

class EightMmFilter extends GlEffect {

    /**
     * Source of the noise angle, both c-values, the overlay choice and the noise opacity.
     */
    private final Random random = new Random();
    private final float[] noiseMatrix = new float[16];
    /**
     * GL names of the three overlay images; overlayIndex picks one for each pass.
     */
    private final int[] overlayImages = new int[3];
    /**
     * Receives the overlay rotation built from baseMatrix and is uploaded as
     * uOverlay1TextureMatrix; both matrices are reset to identity on every pass.
     */
    private final float[] rotatedMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    /**
     * Gates updateNoise(); prepare() resets it.
     */
    private final FrameTimer ticker = FrameTimer.create(10);
    private int tmapImage;
    private int tmLocation;
    /**
     * Random in [0, 0.5) once set, sent as noiseOpacity.
     */
    private float noiseOpacity;
    private int noiseTextureLocation;
    private int noiseOpacityLocation;
    private int noiseIndexLocation;
    private int vignetteImage;
    private int noiseImage;
    /**
     * cValueV and cValueH each lie in [-1, 1) once set and stay 0 until the first tick.
     */
    private float cValueV;
    private int cValueVLocation;
    private int noiseMatrixLocation;
    private int cValueHLocation;
    private float cValueH;
    private int texture0Location;
    private int texture00Location;
    /**
     * Index 0 to 2 into overlayImages, also sent as noiseIndex.
     */
    private int overlayIndex;

    private int overlayMatrixLocation;

    EightMmFilter(GlContext glContext) {
        super(403, glContext);
    }

    @Override
    public boolean prepare() {
        if (!super.prepare()) {
            return false;
        }
        // The uniform lookups read fbo.program, so loading waits for the base prepare() to
        // succeed; a GlException makes prepare() return false.
        try {
            loadTextures();
            ticker.reset();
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
        // The first call only draws the input through renderPass; bindTextures() is skipped, so no
        // random values are drawn yet.
        if (!initialized) {
            initialized = true;
            // The boolean is true only for rotations of 90 or 270 degrees.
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
        GlUtil.deleteTexture(noiseImage);
        // Frees all three overlay names in one call, starting at index 0.
        GlUtil.deleteTextures(overlayImages, 0, 3);
        GlUtil.deleteTexture(vignetteImage);
        GlUtil.deleteTexture(tmapImage);
    }

    private void loadTextures() throws GlException {
        noiseImage = GlUtil.loadTexture(R.drawable.metal_chaplin_noise);
        overlayImages[0] = GlUtil.loadTexture(R.drawable.metal_8mm_overlay1);
        overlayImages[1] = GlUtil.loadTexture(R.drawable.metal_8mm_overlay2);
        overlayImages[2] = GlUtil.loadTexture(R.drawable.metal_8mm_overlay3);
        vignetteImage = GlUtil.loadTexture(R.drawable.metal_8mm_vignette);
        tmapImage = GlUtil.loadTexture(R.drawable.eightmm_tmap);

        // The image loads above come first, so a failing load throws before any uniform lookup.
        tmLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");
        noiseTextureLocation = GlUtil.getUniformLocation(fbo.program, "noiseTexture");
        noiseOpacityLocation = GlUtil.getUniformLocation(fbo.program, "noiseOpacity");

        noiseMatrixLocation = GlUtil.getUniformLocation(fbo.program, "noiseOverlayMatrix");
        noiseIndexLocation = GlUtil.getUniformLocation(fbo.program, "noiseIndex");
        cValueHLocation = GlUtil.getUniformLocation(fbo.program, "cValueH");
        cValueVLocation = GlUtil.getUniformLocation(fbo.program, "cValueV");
        texture0Location = GlUtil.getUniformLocation(fbo.program, "sTexture0");
        texture00Location = GlUtil.getUniformLocation(fbo.program, "sTexture00");

        overlayMatrixLocation = GlUtil.getUniformLocation(fbo.program, "uOverlay1TextureMatrix");
    }

    private void bindTextures() {
        // Updating first means the values uploaded below are the ones just drawn whenever the
        // ticker fires on this pass.
        updateNoise();

        GlUtil.uniformMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlUtil.bindTexture(5, noiseTextureLocation, noiseImage,
                GlContext.TextureWrap.LINEAR);
        // REPEAT lets the overlay tile beyond the 0..1 coordinate range, unlike the clamped
        // vignette and tmap.
        GlUtil.bindTexture(2, texture0Location, overlayImages[overlayIndex],
                GlContext.TextureWrap.REPEAT);
        GlUtil.bindTexture(3, texture00Location, vignetteImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(4, tmLocation, tmapImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);

        GlUtil.setFloat(noiseOpacityLocation, noiseOpacity);
        // noiseIndex receives the same index that chose the overlay bound on unit 2.
        GlUtil.setInt(noiseIndexLocation, overlayIndex);
        GlUtil.setFloat(cValueHLocation, cValueH);
        GlUtil.setFloat(cValueVLocation, cValueV);

        // Both matrices start from identity on every pass, so the overlay rotation never
        // accumulates across frames.
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(rotatedMatrix);
        // A quarter turn more when rotated but not flipped
        if (!rotation.isFlipped() && rotation.isRotated()) {
            // 1.570795 is about pi/2 and is added to rotation.getAngle().
            GlMatrix.rotateMatrix(baseMatrix, rotatedMatrix, rotation.getAngle() + 1.570795F);
        } else {
            GlMatrix.rotateMatrix(baseMatrix, rotatedMatrix, rotation.getAngle());
        }
        GlUtil.uniformMatrix(overlayMatrixLocation, 1, false, rotatedMatrix, 0);
    }

    private void updateNoise() {
        if (ticker.tick()) {
            GlMatrix.setIdentity(noiseMatrix);
            // Whole degrees from 0 to 359, converted to radians; 90 gives about 1.5708.
            GlMatrix.rotate((float) (random.nextInt(360) * Math.PI / 180.0),
                    noiseMatrix);
            // nextFloat() lies in [0, 1), so x*2-1 lies in [-1, 1); 0.75 gives 0.5 and 0.25 gives
            // -0.5.
            cValueH = random.nextFloat() * 2.f - 1.f;
            cValueV = random.nextFloat() * 2.f - 1.f;

            // nextInt(3) yields 0, 1 or 2, matching the length of overlayImages.
            overlayIndex = random.nextInt(3);
            // Half of nextFloat(), so it lies in [0, 0.5); 0.6 gives 0.3.
            noiseOpacity = random.nextFloat() / 2.f;
        }
    }
}
