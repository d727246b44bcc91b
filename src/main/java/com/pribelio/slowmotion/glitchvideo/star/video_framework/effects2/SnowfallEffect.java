/*
 * Draws three snow layers over the stage's image, each a repeating texture moved by its own
 * overlay matrix, plus a texture map. Each layer has a first-axis offset picked once at
 * construction. Its second-axis position grows by that layer's speed whenever the throttle,
 * created with FrameTimer.ofFrameRate(30), fires. draw first rebuilds the three matrices, choosing
 * the plain or the flipped set by whether the input is video, then binds uniforms. Binding the
 * uniforms advances the positions only after the matrices are built, so a frame shows the
 * positions from the previous tick. setup and takeProgress load and free the four textures
 * together with the program.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends GlEffect {
    private final Random random = new Random();
    /**
     * Per-layer offset on the first translation axis, -1 or 0, set once in randomizeOffsets.
     */
    private final float[] directions = new float[3];
    /**
     * Per-layer position on the second axis. It starts at -1 and is only ever increased, by
     * advanceOffsets.
     */
    private final float[] positions = new float[3];
    /**
     * Per-layer step for each throttle tick; each layer moves half as fast as the one before it.
     */
    private final float[] speeds = new float[]{0.144f, 0.072f, 0.036f};
    /**
     * Scratch matrices reused by every compute method. Their roles as input or output differ from
     * method to method.
     */
    private final float[] baseMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] overlayBaseMatrix = new float[16];
    private final FrameTimer throttle = FrameTimer.ofFrameRate(30);
    /**
     * Final matrix for each layer, uploaded as uOverlayMatrix1 to uOverlayMatrix3.
     */
    private final float[][] rotations = new float[3][16];
    private int[] overlayMatrixLocations = new int[3];
    private int snowTexture1;
    private int snowTexture2;
    private int snowTexture3;
    private int tmapTexture;
    private int texture1Location;
    private int texture2Location;
    private int texture3Location;
    private int textureTmLocation;

    SnowfallEffect(RenderContext glContext) {
        super(518, glContext);
        // Runs only here, so the offsets and positions survive repeated setup calls.
        randomizeOffsets();
    }

    @Override
    public boolean setup() {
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
        // The first draw outside PRE_DRAW only draws the stage and returns, whatever the
        // orientation.
        if (!preDraw) {
            preDraw = true;
            glContext.setFlip(true, orientation == 90 || orientation == 270);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.resetState();
            return;
        }

        if (isVideo) {
            // Video input uses the plain matrices and draws the stage under the effect pass. Other
            // input uses the flipped set and draws the effect pass before the stage.
            updateRotations();

            glContext.setFlip(true, orientation == 90 || orientation == 270);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.resetState();
            if (overlay > -1) {
                glContext.bindOverlay(overlay, orientation == 90 || orientation == 270);
            }

            glContext.drawMesh(frame, renderState.vertices, renderState.texCoords, format, texFormat);

            // bindUniforms advances the positions after the matrices were built, so this frame
            // uploads matrices made from the previous positions.
            bindUniforms();
            glContext.drawQuad(frame, renderState.quadVertices, renderState.quadTexCoords);

            if (overlay > -1) {
                glContext.clearOverlay();
            }
        } else {
            updateRotationsFlipped();

            glContext.setFlip(true, orientation == 90 || orientation == 270);
            glContext.drawMesh(frame, renderState.vertices, renderState.texCoords, format, texFormat);

            bindUniforms();
            glContext.drawQuad(frame, renderState.quadVertices, renderState.quadTexCoords);

            // Reset after the effect pass; the overlay is bound only around the stage draw.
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

        // setup also runs this before loading, so a repeated setup frees the previous textures.
        GlHelper.deleteTexture(snowTexture1);
        GlHelper.deleteTexture(snowTexture2);
        GlHelper.deleteTexture(snowTexture3);
        GlHelper.deleteTexture(tmapTexture);
    }

    private void loadResources() {
        // Textures come from the themes path through AssetLoader rather than bitmap resources. A
        // GlException here makes setup return false.
        snowTexture1 = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL1);
        snowTexture2 = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL2);
        snowTexture3 = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL3);
        tmapTexture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_CHRISTMAS_TMAP);

        textureTmLocation = GlHelper.getUniformLocation(frame.program,
                "sTextureTM");
        texture1Location = GlHelper.getUniformLocation(frame.program,
                "sTexture1");
        texture2Location = GlHelper.getUniformLocation(frame.program,
                "sTexture2");
        texture3Location = GlHelper.getUniformLocation(frame.program,
                "sTexture3");

        // Index i holds the location for layer i's matrix, matching rotations[i] in bindUniforms.
        overlayMatrixLocations[0] = GlHelper.getUniformLocation(frame.program,
                "uOverlayMatrix1");
        overlayMatrixLocations[1] = GlHelper.getUniformLocation(frame.program,
                "uOverlayMatrix2");
        overlayMatrixLocations[2] = GlHelper.getUniformLocation(frame.program,
                "uOverlayMatrix3");
    }

    private void bindUniforms() {
        advanceSnow();

        // The snow layers use units 2 to 4 with REPEAT, and the map uses unit 5 with
        // CLAMP_TO_EDGE.
        GlHelper.bindTexture(2, texture1Location, snowTexture1, RenderContext.WrapMode.REPEAT);
        GlHelper.bindTexture(3, texture2Location, snowTexture2, RenderContext.WrapMode.REPEAT);
        GlHelper.bindTexture(4, texture3Location, snowTexture3, RenderContext.WrapMode.REPEAT);
        GlHelper.bindTexture(5, textureTmLocation, tmapTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);

        for (int i = 0; i < 3; i++) {
            GlHelper.setUniformMatrix(overlayMatrixLocations[i], 1, false, rotations[i], 0);
        }
    }

    private void randomizeOffsets() {
        for (int i = 0; i < 3; i++) {
            positions[i] = -1;
            // nextInt(2) is 0 or 1, so each direction is -1 or 0.
            directions[i] = random.nextInt(2) - 1f;
        }
    }

    private void advanceSnow() {
        // Positions change only on ticks; between ticks the same values are reused.
        if (throttle.tickIfDue()) {
            advanceOffsets();
        }
    }

    private void updateRotations() {
        // A landscape context uses the viewport-aspect projection. Otherwise the scaled version is
        // used, with the context's aspect and scale factors.
        if (glContext.isLandscape()) {
            computeRotations();
        } else {
            computeRotationsScaled();
        }
    }

    private void computeRotationsScaled() {
        MatrixHelper.setIdentity(baseMatrix);

        // The scale halves one axis and divides the other half-scale by the aspect. With aspect 2,
        // real landscape gives (0.5, 0.25) and otherwise (0.25, 0.5).
        if (angle.isRealLandscape()) {
            MatrixHelper.scale(baseMatrix, projectionMatrix, 0.5f, 0.5f / glContext.getAspect());
        } else {
            MatrixHelper.scale(baseMatrix, projectionMatrix, 0.5f / glContext.getAspect(), 0.5f);
        }

        // Each layer starts from the same projectionMatrix, so baseMatrix can be overwritten
        // inside the loop with the translated result.
        for (int i = 0; i < 3; i++) {
            if (angle.isRealLandscape()) {
                // The offsets are negated and multiplied by the context scales, which are swapped
                // when not in real landscape. For example, direction -1, position 0.44 and scales
                // of 1 give a shift of (1, -0.44).
                MatrixHelper.translate(projectionMatrix, baseMatrix, -directions[i] * glContext.getScaleX(), -positions[i] * glContext.getScaleY());
            } else {
                MatrixHelper.translate(projectionMatrix, baseMatrix, -directions[i] * glContext.getScaleY(), -positions[i] * glContext.getScaleX());
            }

            // Turns by the orientation angle into overlayBaseMatrix and copies the result into
            // this layer's slot.
            MatrixHelper.rotate(baseMatrix, overlayBaseMatrix, angle.getAngleRadians());
            MatrixHelper.copy(overlayBaseMatrix, rotations[i]);
        }
    }

    private void computeRotations() {
        // This identity is replaced by the first translate in the loop; the projection below uses
        // only the local array.
        MatrixHelper.setIdentity(baseMatrix);

        Rect vp = glContext.getViewport();
        // The local array shadows the field and shrinks the longer viewport side: 1920×1080 gives
        // {0.5625, 1, 1}, and 1080×1920 gives {1, 0.5625, 1}.
        final float[] baseMatrix = vp.width() > vp.height() ? new float[]{(float) vp.height() / vp.width(), 1f, 1f} : new float[]{1f, (float) vp.width() / vp.height(), 1f};
        MatrixHelper.setProjection(baseMatrix, projectionMatrix);

        for (int i = 0; i < 3; i++) {
            // Shifts by the negated offsets, with no scaling or rotation.
            MatrixHelper.translate(projectionMatrix, this.baseMatrix, -directions[i], -positions[i]);
            MatrixHelper.copy(this.baseMatrix, rotations[i]);
        }
    }

    private void updateRotationsFlipped() {
        if (glContext.isLandscape()) {
            computeRotationsFlipped();
        } else {
            computeRotationsScaledFlipped();
        }
    }

    private void computeRotationsScaledFlipped() {
        // This follows computeRotationsScaled, but overlayBaseMatrix serves as the identity input
        // here. It is overwritten later with the rotated result.
        MatrixHelper.setIdentity(overlayBaseMatrix);

        if (angle.isRealLandscape()) {
            MatrixHelper.scale(overlayBaseMatrix, projectionMatrix, 0.5f, 0.5f / glContext.getAspect());
        } else {
            MatrixHelper.scale(overlayBaseMatrix, projectionMatrix, 0.5f / glContext.getAspect(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {

            if (angle.isRealLandscape()) {
                MatrixHelper.translate(projectionMatrix, baseMatrix, -directions[i] * glContext.getScaleX(), -positions[i] * glContext.getScaleY());
            } else {
                MatrixHelper.translate(projectionMatrix, baseMatrix, -directions[i] * glContext.getScaleY(), -positions[i] * glContext.getScaleX());
            }

            // Turns by the orientation angle less 3.14159, about half a turn.
            MatrixHelper.rotate(baseMatrix, overlayBaseMatrix, angle.getAngleRadians() - 3.14159F);
            MatrixHelper.copy(overlayBaseMatrix, rotations[i]);
        }
    }

    private void computeRotationsFlipped() {
        MatrixHelper.setIdentity(baseMatrix);

        Rect vp = glContext.getViewport();
        final float[] baseMatrix = vp.width() > vp.height() ? new float[]{(float) vp.height() / vp.width(), 1f, 1f} : new float[]{1f, (float) vp.width() / vp.height(), 1f};
        MatrixHelper.setProjection(baseMatrix, projectionMatrix);

        for (int i = 0; i < 3; i++) {
            // The offsets are not negated here, unlike in computeRotations, so the layers shift
            // the opposite way.
            MatrixHelper.translate(projectionMatrix, this.baseMatrix, directions[i], positions[i]);
            MatrixHelper.copy(this.baseMatrix, rotations[i]);

            // A landscape angle adds a turn by that angle, and a nonzero stage rotation offset
            // adds a quarter turn (1.570795). Each turn writes to baseMatrix, which is then copied
            // back into the slot.
            if (angle.isLandscape()) {
                MatrixHelper.rotate(rotations[i], this.baseMatrix, angle.getAngleRadians());
                MatrixHelper.copy(this.baseMatrix, rotations[i]);
            }
            if (stage.getRotationOffset() != 0) {
                MatrixHelper.rotate(rotations[i], this.baseMatrix, 1.570795F);
                MatrixHelper.copy(this.baseMatrix, rotations[i]);
            }
        }
    }

    private void advanceOffsets() {
        for (int i = 0; i < 3; i++) {
            // Positions grow without bound here; for example, after 10 ticks layer 0 is at -1 + 10
            // × 0.144 = 0.44.
            positions[i] += speeds[i];
        }
    }
}
