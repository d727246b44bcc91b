/*
 * Adds animated film noise to the GlEffect pass using a noise texture, one of three overlay
 * textures, a vignette and a tmap. Once the base tickIfDue succeeds, setupResources creates the
 * six textures and reads ten uniform locations from frame.program. Every draw calls applyUniforms,
 * which first lets randomizeNoise redraw the random values when noiseTimer is due, then binds
 * textures to units 2 to 5 and uploads the values and two matrices. Between timer ticks the same
 * values are reused, so the noise changes in steps rather than on every frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class NoiseFilter extends GlEffect {
    /**
     * Source of the rotation, offsets, overlay choice and opacity; only randomizeNoise reads it.
     */
    private final Random random = new Random();
    /**
     * Rotation for the noise texture, rebuilt only when noiseTimer ticks.
     */
    private final float[] noiseRotationMatrix = new float[16];
    /**
     * Ids of the three alternative overlays; noiseOverlayIndex picks which one goes to unit 2.
     */
    private final int[] overlayTextures = new int[3];
    /**
     * Scratch matrices rebuilt from identity on every applyUniforms call.
     */
    private final float[] rotationMatrix = new float[16];
    private final float[] overlayMatrix = new float[16];
    /**
     * Built with ofFrameRate(10); the random values change only when its tickIfDue returns true.
     */
    private final FrameTimer noiseTimer = FrameTimer.ofFrameRate(10);
    private int noiseTextureId;
    private int vignetteTextureId;
    private int tmapTextureId;
    private int noiseTextureLocation;
    private int noiseOpacityLocation;
    private int noiseIndexLocation;
    private int cValueHLocation;
    private int cValueVLocation;
    private int overlayMatrixLocation;
    private int noiseOverlayMatrixLocation;
    private int texture0Location;
    private int texture00Location;
    private int tmapTextureLocation;
    /**
     * Last random values, held between timer ticks: offsets lie in [-1, 1), opacity in [0, 0.5).
     */
    private float noiseOffsetY;
    private float noiseOffsetX;
    private float noiseOpacityValue;
    private int noiseOverlayIndex;

    NoiseFilter(RenderContext context) {
        super(403, context);
    }

    @Override
    public boolean tickIfDue() {
        // A failure while creating any resource is printed and reported as false.
        if (super.tickIfDue()) {
            try {
                setupResources();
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
        // not ready after it, the frame ends there.
        if (!preDraw) {
            preDraw = true;

            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (!glContext.isReady()) {
                return;
            }
        }

        // With isVideo the stage pass comes first and the effect follows; otherwise the effect
        // is drawn inside the pass and the stage after it.
        if (isVideo) {
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            // applyUniforms runs once per draw in either branch, so the timer is checked every
            // frame even though values change only on a tick.
            applyUniforms();
            glContext.bindOutput(frame, renderState.minFilter, renderState.magFilter);
            if (overlay > -1) {
                glContext.clearOverlay();
            }
        } else {
            // Draw effect to main surface;
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            applyUniforms();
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

        GlHelper.deleteTexture(noiseTextureId);
        // All three overlay ids are deleted in one call over the whole array.
        GlHelper.deleteTextures(overlayTextures, 0, overlayTextures.length);
        GlHelper.deleteTexture(vignetteTextureId);
        GlHelper.deleteTexture(tmapTextureId);
    }

    private void setupResources() throws GlException {
        // Resources are created in order; a GlException from any call leaves the earlier ids
        // stored and makes tickIfDue return false.
        noiseTextureId = GlHelper.createTexture(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlHelper.createTexture(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlHelper.createTexture(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlHelper.createTexture(R.drawable.metal_8mm_overlay3);
        vignetteTextureId = GlHelper.createTexture(R.drawable.metal_8mm_vignette);
        tmapTextureId = GlHelper.createTexture(R.drawable.eightmm_tmap);
        tmapTextureLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
        noiseTextureLocation = GlHelper.getUniformLocation(frame.program, "noiseTexture");
        noiseOpacityLocation = GlHelper.getUniformLocation(frame.program, "noiseOpacity");
        noiseOverlayMatrixLocation = GlHelper.getUniformLocation(frame.program, "noiseOverlayMatrix");
        noiseIndexLocation = GlHelper.getUniformLocation(frame.program, "noiseIndex");
        cValueHLocation = GlHelper.getUniformLocation(frame.program, "cValueH");
        cValueVLocation = GlHelper.getUniformLocation(frame.program, "cValueV");
        texture0Location = GlHelper.getUniformLocation(frame.program, "sTexture0");
        texture00Location = GlHelper.getUniformLocation(frame.program, "sTexture00");
        overlayMatrixLocation = GlHelper.getUniformLocation(frame.program, "uOverlay1TextureMatrix");
    }

    private void applyUniforms() {
        // Randomizing first makes the uniforms below upload this frame's values.
        randomizeNoise();
        GlHelper.uniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseRotationMatrix, 0);
        // The noise texture on unit 5 uses LINEAR, the chosen overlay on unit 2 uses REPEAT, and
        // the vignette and tmap clamp to edge.
        GlHelper.bindTexture(5, noiseTextureLocation, noiseTextureId, RenderContext.WrapMode.LINEAR);

        GlHelper.bindTexture(2, texture0Location, overlayTextures[noiseOverlayIndex], RenderContext.WrapMode.REPEAT);
        GlHelper.bindTexture(3, texture00Location, vignetteTextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.bindTexture(4, tmapTextureLocation, tmapTextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.uniform1f(noiseOpacityLocation, noiseOpacityValue);
        // The same index goes to the shader as noiseIndex, matching the overlay bound to unit 2.
        GlHelper.uniform1i(noiseIndexLocation, noiseOverlayIndex);
        GlHelper.uniform1f(cValueHLocation, noiseOffsetX);
        GlHelper.uniform1f(cValueVLocation, noiseOffsetY);
        // Both matrices are reset to identity on each call, so no earlier rotation carries into
        // setRotation; only rotationMatrix is uploaded.
        MatrixHelper.setIdentity(overlayMatrix);
        MatrixHelper.setIdentity(rotationMatrix);
        MatrixHelper.setRotation(overlayMatrix, rotationMatrix, angle.get());
        GlHelper.uniformMatrix4(overlayMatrixLocation, 1, false, rotationMatrix, 0);
    }

    private void randomizeNoise() {
        // Until the first tick, the offsets, index and opacity keep their zero defaults.
        if (noiseTimer.tickIfDue()) {
            MatrixHelper.setIdentity(noiseRotationMatrix);
            // Whole degrees from 0 to 359 are turned into radians; for example 90 gives 90 × π /
            // 180 ≈ 1.571.
            MatrixHelper.setRotation((float) ((random.nextInt(360) * Math.PI) / 180), noiseRotationMatrix);

            // Maps nextFloat's [0, 1) onto [-1, 1); for example 0.25 gives 0.25 × 2 − 1 = −0.5.
            noiseOffsetX = (random.nextFloat() * 2f - 1f);
            noiseOffsetY = (random.nextFloat() * 2f - 1f);

            // nextInt(3) gives 0, 1 or 2, so overlayTextures is never indexed out of range.
            noiseOverlayIndex = random.nextInt(3);
            // Opacity stays below 0.5; for example 0.6 gives 0.3.
            noiseOpacityValue = random.nextFloat() / 2f;
        }
    }
}
