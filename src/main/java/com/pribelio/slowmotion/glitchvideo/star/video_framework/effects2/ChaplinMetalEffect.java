/*
 * Draws a metallic overlay pass over the stage's image, using five bitmap textures and noise
 * values that change at the rate set by FrameTimer.ofFrameRate(10). setup first lets the base
 * class put the program in place, then loads the textures and uniform locations. draw orders the
 * stage draw and the effect pass by whether the input is video. bindUniforms re-uploads the
 * matrices, opacity and translation on every pass, but new random values are drawn only when the
 * throttle fires, so frames between ticks reuse the last ones. takeProgress deletes the textures
 * along with the program.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;
import java.util.Random;

class ChaplinMetalEffect extends GlEffect {
    private final Random random = new Random();
    private final float[] noiseMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] tmpMatrixA = new float[16];
    private final float[] tmpMatrixB = new float[16];
    /**
     * Gates updateNoiseMatrices; the noise values below change only on frames where it reports a
     * tick.
     */
    private final FrameTimer throttle = FrameTimer.ofFrameRate(10);
    /**
     * Last random translation, in [-1, 1). It is sent as translateValue and also shifts the scale
     * overlay matrix.
     */
    private float translate;
    /**
     * Last random noise opacity, in [0, 0.5).
     */
    private float opacity;
    private int noiseTexture, overlayTexture1, overlayTexture2, tmapTexture, overlayTexture3;
    private int translateLocation;
    private int opacityLocation;
    private int noiseMatrixLocation;
    private int texture0Location;
    private int texture00Location;
    private int texture02Location;
    private int texture03Location;
    private int textureTmLocation;
    private int scaleMatrixLocation;

    ChaplinMetalEffect(RenderContext glContext) {
        super(401, glContext);
    }

    @Override
    public boolean setup() {
        // If the base setup fails, no textures are loaded and false is returned.
        if (super.setup()) {
            try {
                loadResources();
                return true;

            } catch (GlException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void draw(float[] transform, FloatBuffer buffer, int offset,
                     int format, float[] texTransform,
                     FloatBuffer texBuffer, int texOffset, int texFormat,
                     boolean isVideo) {
        // On the first draw outside PRE_DRAW the stage is drawn once on its own. In portrait the
        // call stops there; in landscape it falls through and draws the full effect in the same
        // call.
        if (!preDraw) {
            preDraw = true;
            // The second flip argument is true for sideways orientations, 90 or 270 degrees.
            glContext.setFlip(true, orientation == 90 || orientation == 270);

            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.resetState();
            if (!glContext.isLandscape()) {
                return;
            }
        }

        // Video input draws the stage first, then binds the overlay for the effect pass on top.
        // Other input draws the effect pass first, then binds the overlay only around the stage
        // draw.
        if (isVideo) {
            glContext.setFlip(true, orientation == 90 || orientation == 270);

            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.resetState();

            if (overlay > -1) {
                glContext.bindOverlay(overlay, orientation == 90 || orientation == 270);
            }

            glContext.drawMesh(frame, renderState.vertices, renderState.texCoords, format, texFormat);

            // Uniforms are bound between the mesh draw and the quad draw, so the quad pass sees
            // this frame's noise values and textures.
            bindUniforms(true);
            glContext.drawQuad(frame, renderState.quadVertices, renderState.quadTexCoords);

            if (overlay > -1) {
                glContext.clearOverlay();
            }

        } else {
            glContext.setFlip(true, orientation == 90 || orientation == 270);

            glContext.drawMesh(frame, renderState.vertices, renderState.texCoords, format, texFormat);

            bindUniforms(false);
            glContext.drawQuad(frame, renderState.quadVertices, renderState.quadTexCoords);

            // State is reset after the effect pass so the stage draws from a clean context.
            glContext.resetState();
            if (overlay > -1) {
                glContext.bindOverlay(overlay, orientation == 90 || orientation == 270);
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

        // super.takeProgress releases the program first, then the five texture ids are deleted.
        // The base setup calls this override before loading, so a repeated setup frees the
        // previous textures.
        GlHelper.deleteTexture(overlayTexture1);
        GlHelper.deleteTexture(overlayTexture2);
        GlHelper.deleteTexture(tmapTexture);
        GlHelper.deleteTexture(noiseTexture);
        GlHelper.deleteTexture(overlayTexture3);
    }

    private void loadResources() {
        noiseTexture = GlHelper.loadTexture(R.drawable.metal_chaplin_noise);
        overlayTexture1 = GlHelper.loadTexture(R.drawable.metal_chaplin_overlay1);
        overlayTexture2 = GlHelper.loadTexture(R.drawable.metal_chaplin_overlay2);
        overlayTexture3 = GlHelper.loadTexture(R.drawable.metal_chaplin_overlay3);
        tmapTexture = GlHelper.loadTexture(R.drawable.metal_chaplin_tmap);

        // The uniform names must match the overlay program chosen in the base setup; they are
        // looked up once per setup against frame.program.
        translateLocation = GlHelper.getUniformLocation(frame.program, "translateValue");
        opacityLocation = GlHelper.getUniformLocation(frame.program, "noiseOpacity");
        noiseMatrixLocation = GlHelper.getUniformLocation(frame.program, "noiseOverlayMatrix");
        scaleMatrixLocation = GlHelper.getUniformLocation(frame.program, "scaleOverlayMatrix");
        textureTmLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
        texture0Location = GlHelper.getUniformLocation(frame.program, "sTexture0");
        texture00Location = GlHelper.getUniformLocation(frame.program, "sTexture00");
        texture02Location = GlHelper.getUniformLocation(frame.program, "sTexture02");
        texture03Location = GlHelper.getUniformLocation(frame.program, "sTexture03");
    }

    private void bindUniforms(boolean isVideo) {
        // Runs first, so the values uploaded below are this tick's, or the last tick's when the
        // throttle has not fired.
        updateNoiseMatrices(isVideo);

        GlHelper.setUniform1f(translateLocation, translate);
        GlHelper.setUniform1f(opacityLocation, opacity);
        GlHelper.setUniformMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);
        GlHelper.setUniformMatrix(scaleMatrixLocation, 1, false, scaleMatrix, 0);

        // Texture units start at 2. Each texture keeps a fixed unit and its own wrap mode, and
        // only overlayTexture1 repeats.
        GlHelper.bindTexture(2, texture0Location, noiseTexture, RenderContext.WrapMode.LINEAR);
        GlHelper.bindTexture(3, texture00Location, overlayTexture1, RenderContext.WrapMode.REPEAT);
        GlHelper.bindTexture(5, texture02Location, overlayTexture2, RenderContext.WrapMode.LINEAR);
        GlHelper.bindTexture(6, texture03Location, overlayTexture3, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.bindTexture(4, textureTmLocation, tmapTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
    }

    // Re-randomizes noise rotation, opacity and translation at the throttled rate.
    private void updateNoiseMatrices(boolean isVideo) {
        if (throttle.tickIfDue()) {
            // The working matrices restart from identity so no earlier tick's transform builds up.
            MatrixHelper.setIdentity(noiseMatrix);
            MatrixHelper.setIdentity(tmpMatrixA);
            MatrixHelper.setIdentity(tmpMatrixB);

            // A whole-degree angle from 0 to 359 is converted to radians and sets the noise
            // rotation; for example, 90 gives about 1.5708.
            MatrixHelper.setRotation((float) ((random.nextInt(360)) * Math.PI / 180f), noiseMatrix);
            // Opacity lies in [0, 0.5) and translate in [-1, 1); for example, a nextFloat of 0.75
            // gives a translate of 0.5.
            opacity = random.nextFloat() / 2f;
            translate = random.nextFloat() * 2f - 1f;
            // For non-video input the chain starts with a quarter turn (1.570795, close to π/2),
            // shifts along the second axis, and turns a quarter again. Video input only shifts
            // along the first axis.
            if (!isVideo) {
                MatrixHelper.rotate(tmpMatrixA, tmpMatrixB, 1.570795F);
            }
            if (isVideo) {
                MatrixHelper.translate(tmpMatrixB, tmpMatrixA, translate, 0);
            } else {
                MatrixHelper.translate(tmpMatrixB, tmpMatrixA, 0, translate);
                MatrixHelper.rotate(tmpMatrixA, scaleMatrix, 1.570795F);
                MatrixHelper.copy(scaleMatrix, tmpMatrixA);
            }

            // Each step reads the matrix written by the one before. This last step writes
            // scaleMatrix, turned by the orientation angle.
            MatrixHelper.rotate(tmpMatrixA, scaleMatrix, angle.getAngleRadians());
        }
    }
}
