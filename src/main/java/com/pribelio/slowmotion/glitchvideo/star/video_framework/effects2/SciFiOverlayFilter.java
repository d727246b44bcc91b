/*
 * Draws a sci-fi overlay effect: a GL program samples an overlay image, a wheel or hexagon image,
 * and a texture map through two texture matrices, combined with the base frame drawn by
 * BlockbusterEffect. tickIfDue loads the textures and uniform locations that bindTextures uses
 * later, and takeProgress deletes those textures. draw advances a time-based phase. It then either
 * builds the overlay matrix with updateMatrix and draws the program after the base pass, or builds
 * it with chooseTransform and draws the program first with the base frame over it. The matrix
 * builders share two scratch matrices and the flipped flag, which shifts phase by about π when
 * draw switches between the two paths.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class SciFiOverlayFilter extends GlEffect {
    private int overlayTexture;
    private int wheelTexture;
    private int hexagonTexture;
    private int tmapTexture;
    private int textureTmLocation;
    private int texture0Location;
    private int texture3Location;
    private int overlay3MatrixLocation;
    private int overlay1MatrixLocation;
    /**
     * Uploaded as uOverlay3TextureMatrix in bindTextures, and rebuilt by updateMatrix or
     * chooseTransform on each draw call that reaches them.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * Scratch matrices shared by every transform builder and by bindTextures, so their contents
     * only hold within a single method call.
     */
    private final float[] tempMatrixA = new float[16];
    private final float[] tempMatrixB = new float[16];
    /**
     * Accumulated rotation angle in radians, used by the animated transforms; it grows by 0.1 for
     * every 33 ms elapsed.
     */
    private float phase = 0;
    /**
     * -1 means no phase step has run yet.
     */
    private long lastTimeMillis = -1;
    /**
     * True while phase carries the shift applied by buildRotatedTransform; updateMatrix removes
     * that shift on its next call.
     */
    private boolean flipped = false;
    /**
     * Gates how often updatePhase advances phase, built from a rate of 30.
     */
    private final FrameTimer frameTimer = FrameTimer.ofFrameRate(30);
    private final float[] baseMatrix = new float[16];

    SciFiOverlayFilter(RenderContext context) {
        super(406, context);
        MatrixHelper.setIdentity(baseMatrix);
    }

    @Override
    public boolean tickIfDue() {
        // Textures and uniform locations are loaded and phase advanced only when the base class
        // reports a due tick; a GlException is printed and reported as false.
        if (super.tickIfDue()) {
            try {
                loadTextureHandles();
                tick();
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(float[] transformM,
                     FloatBuffer posBuffer, int posSize,
                     int posStride, float[] texM,
                     FloatBuffer texBuffer, int texSize,
                     int texStride, boolean updateSurface) {
        // Phase advances before either path runs, so both branches use the same angle within one
        // call.
        updatePhase();
        // On the first call only the base frame is drawn in a pass, and unless a crop is active
        // the method returns without drawing the overlay program.
        if (!preDraw) {
            preDraw = true;
            GlStateHelper.beginPass(true, orientation == 90 || orientation == 270);
            BlockbusterEffect.draw(transformM, posBuffer, posSize, posStride, texM, texBuffer, texSize, texStride);
            GlStateHelper.endPass();
            if (!GlStateHelper.isCropped())
                return;
        }
        // updateSurface picks the order: base frame first with the program over it, or the program
        // first with the base frame drawn over it while the overlay is bound.
        if (updateSurface) {
            // The return value is ignored; the result lands in transformMatrix, which bindTextures
            // reads.
            updateMatrix();
            GlStateHelper.beginPass(true, orientation == 90 || orientation == 270);
            BlockbusterEffect.draw(transformM, posBuffer, posSize, posStride, texM, texBuffer, texSize, texStride);
            GlStateHelper.endPass();
            // overlay -1 means there is no overlay, so binding and unbinding are skipped.
            if (overlay > -1)
                GlStateHelper.bindOverlay(overlay, orientation == 90 || orientation == 270);
            GlStateHelper.bindProgram(frame, renderState.vertexBuffer, renderState.textureBuffer, posSize, texSize);
            bindTextures();
            GlStateHelper.drawProgram(frame, renderState.drawMode, renderState.vertexCount);
            if (overlay > -1)
                GlStateHelper.unbindOverlay();
        } else {
            // Writes transformMatrix, and when not cropped also sets flipped and shifts phase.
            chooseTransform();
            GlStateHelper.beginPass(true, orientation == 90 || orientation == 270);
            GlStateHelper.bindProgram(frame, renderState.vertexBuffer, renderState.textureBuffer, posSize, texSize);
            bindTextures();
            GlStateHelper.drawProgram(frame, renderState.drawMode, renderState.vertexCount);
            GlStateHelper.endPass();
            if (overlay > -1)
                GlStateHelper.bindOverlay(overlay, orientation == 90 || orientation == 270);
            BlockbusterEffect.draw(transformM, posBuffer, posSize, posStride, texM, texBuffer, texSize, texStride);
            if (overlay > -1)
                GlStateHelper.unbindOverlay();
        }
    }

    @Override
    public void takeProgress() {
        // Base cleanup runs first, then the four texture handles set by loadTextureHandles are
        // deleted.
        super.takeProgress();
        GlHelper.deleteTexture(overlayTexture);
        GlHelper.deleteTexture(wheelTexture);
        GlHelper.deleteTexture(hexagonTexture);
        GlHelper.deleteTexture(tmapTexture);
    }

    /**
     * Needs frame.program to exist, because the uniform locations are looked up in it; runs on
     * every due tick and replaces the previous handles.
     */
    private void loadTextureHandles() {
        overlayTexture = GlHelper.loadTexture(R.drawable.scifi_overlay);
        wheelTexture = AssetLoader.loadIntById(R.drawable.scifi_wheel);
        hexagonTexture = AssetLoader.loadIntById(R.drawable.scifi_hexagon);
        tmapTexture = GlHelper.loadTexture(R.drawable.scifi_tmap);
        textureTmLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
        texture0Location = GlHelper.getUniformLocation(frame.program, "sTexture0");
        texture3Location = GlHelper.getUniformLocation(frame.program, "sTexture3");
        overlay3MatrixLocation = GlHelper.getUniformLocation(frame.program, "uOverlay3TextureMatrix");
        overlay1MatrixLocation = GlHelper.getUniformLocation(frame.program, "uOverlay1TextureMatrix");
    }

    private void bindTextures() {
        // Units 2, 5 and 6 feed the sampler uniforms sTexture0, sTexture3 and sTextureTM.
        GlHelper.bindTexture(2, texture0Location, overlayTexture, RenderContext.WrapMode.LINEAR);
        // the animated variant uses the wheel, otherwise the hexagon
        if (angle.isAnimated()) {
            GlHelper.bindTexture(5, texture3Location, wheelTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
        } else {
            GlHelper.bindTexture(5, texture3Location, hexagonTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
        }
        GlHelper.bindTexture(6, textureTmLocation, tmapTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.setUniformMatrix(overlay3MatrixLocation, 1, false, transformMatrix, 0);

        // The uOverlay1TextureMatrix is tempMatrixA times a rotation by angle.getRadians(),
        // independent of phase.
        MatrixHelper.setIdentity(tempMatrixA);
        MatrixHelper.setIdentity(tempMatrixB);
        MatrixHelper.setScale(angle.isAnimated() ? new float[]{1f, 1f, 1f} : new float[]{1f, 1f, 1f}, tempMatrixA);
        setRotation(tempMatrixA, tempMatrixB, angle.getRadians());

        GlHelper.setUniformMatrix(overlay1MatrixLocation, 1, false, tempMatrixB, 0);
    }

    private void tick() {
        updatePhase();
    }

    /**
     * Resets scratch to identity, then stores srcMatrix multiplied by a rotation of rad radians
     * into it.
     */
    public static void setRotation(float[] srcMatrix, float[] scratch, float rad) {
        MatrixHelper.setIdentity(scratch);
        float[] rotMatrix = new float[16];
        MatrixHelper.setRotate(rad, rotMatrix);
        MatrixHelper.multiply(srcMatrix, rotMatrix, scratch);
    }

    /**
     * The translation vector is the negated offset: dx 0.7 and dy -0.5 give (-0.7, 0.5, 0), and
     * srcMatrix times that translation goes into scratch.
     */
    public static void translate(float[] srcMatrix, float[] scratch, float dx, float dy) {
        float[] transMatrix = new float[16];
        MatrixHelper.setIdentity(transMatrix);
        float[] transVect = new float[3];
        transVect[0] = -dx;
        transVect[1] = -dy;
        MatrixHelper.setTranslate(transVect, transMatrix);
        MatrixHelper.multiply(srcMatrix, transMatrix, scratch);
    }


    private void updatePhase() {
        // Example: 66 ms since the last step adds 66 * 0.1 / 33 = 0.2 to phase. The very first
        // step sets lastTimeMillis to now first, so it adds about 0.
        if (frameTimer.tickIfDue()) {
            if (lastTimeMillis == -1) {
                lastTimeMillis = System.currentTimeMillis();
            }
            phase += (System.currentTimeMillis() - lastTimeMillis) * 0.1F / 33.0F;
            lastTimeMillis = System.currentTimeMillis();
        }
    }

    private float[] updateMatrix() {
        MatrixHelper.setIdentity(tempMatrixB);
        MatrixHelper.setIdentity(tempMatrixA);
        // Removes the offset added by buildRotatedTransform: -π + 0.1 there plus π + 0.1 here
        // leaves a net 0.2 added to phase per round trip.
        if (flipped) {
            flipped = false;
            phase = phase + 3.14159F + 0.1F;
        }
        // Cropped output uses a phase-free layout chosen from the shape of the crop rectangle.
        if (GlStateHelper.isCropped()) {
            buildRectTransform();
        } else {
            buildTransform();
        }
        return transformMatrix;
    }

    /**
     * Relies on updateMatrix having reset both scratch matrices. The result is a rotation by phase
     * (animated only), unit scale, translation by the negated offset, then rotation by angle,
     * written to transformMatrix. The animated offset (0.7, -0.5) becomes (-0.7, 0.5) and the
     * static one (0.5, -0.7) becomes (-0.5, 0.7).
     */
    private void buildTransform() {
        if (angle.isAnimated()) {
            setRotation(tempMatrixA, tempMatrixB, phase);
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.7f, -0.5f);
        } else {
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.5f, -0.7f);
        }
        setRotation(tempMatrixA, transformMatrix, angle.getRadians());
    }

    private void buildRectTransform() {
        MatrixHelper.setIdentity(tempMatrixB);
        MatrixHelper.setIdentity(tempMatrixA);
        Rect clip = GlStateHelper.getCropRect();
        // A wide crop (width > height) uses offset (0.7, -0.5), otherwise (0.5, -0.7); translate
        // negates both.
        if (clip.width() > clip.height()) {
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.7f, -0.5f);
        } else {
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.5f, -0.7f);
        }
        MatrixHelper.copy(tempMatrixA, transformMatrix);
    }

    /**
     * Counterpart of updateMatrix for the program-first path: cropped output gets the fixed -π
     * layout, otherwise the rotated, scaled one.
     */
    private float[] chooseTransform() {
        if (GlStateHelper.isCropped()) {
            return buildFlippedTransform();
        } else {
            return buildRotatedTransform();
        }
    }

    private float[] buildRotatedTransform() {
        MatrixHelper.setIdentity(tempMatrixB);
        MatrixHelper.setIdentity(tempMatrixA);
        // Applied once per entry; updateMatrix removes it while flipped is still set.
        if (!flipped) {
            phase = phase - 3.14159F + 0.1F;
            flipped = true;
        }
        float tx, ty;
        if (angle.isAnimated()) {
            setRotation(tempMatrixA, tempMatrixB, phase);
            // Example: aspect 0.5625 with both scales at 1 gives x = -2.08125 and y = 3.7; the
            // negative x mirrors horizontally.
            float[] scale = new float[]{-3.7f * GlStateHelper.getAspectRatio(), 3.7f, 1};
            scale[0] *= GlStateHelper.getScaleX();
            scale[1] *= GlStateHelper.getScaleY();
            MatrixHelper.setScale(scale, tempMatrixA);
            tx = GlStateHelper.getScaleX() * 0.7f;
            ty = GlStateHelper.getScaleY() * 0.5f;
        } else {
            // The static variant uses a fixed -π rotation and swaps the roles of scaleX and scaleY
            // in both the scale and the offset.
            setRotation(tempMatrixA, tempMatrixB, -3.14159F);
            float[] scale = new float[]{-3.7f, 3.7f * GlStateHelper.getAspectRatio(), 1};
            scale[0] *= GlStateHelper.getScaleY();
            scale[1] *= GlStateHelper.getScaleX();
            MatrixHelper.setScale(scale, tempMatrixA);
            tx = GlStateHelper.getScaleY() * 0.5f;
            ty = GlStateHelper.getScaleX() * 0.7f;
        }
        // Combined result: rotation, scale, translation by (-tx, -ty), then rotation by angle into
        // transformMatrix.
        MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
        translate(transformMatrix, tempMatrixA, tx, ty);
        setRotation(tempMatrixA, transformMatrix, angle.getRadians());
        return transformMatrix;
    }

    private float[] buildFlippedTransform() {
        MatrixHelper.setIdentity(tempMatrixB);
        MatrixHelper.setIdentity(tempMatrixA);
        // Fixed -π rotation. These offsets have a positive y, so translate yields (-0.7, -0.5) for
        // a wide crop and (-0.5, -0.7) otherwise.
        setRotation(tempMatrixA, tempMatrixB, -3.14159F);
        Rect clip = GlStateHelper.getCropRect();
        if (clip.width() > clip.height()) {
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.7f, 0.5f);
        } else {
            MatrixHelper.setScale(new float[]{1f, 1f, 1f}, tempMatrixA);
            MatrixHelper.multiply(tempMatrixB, tempMatrixA, transformMatrix);
            translate(transformMatrix, tempMatrixA, 0.5f, 0.7f);
        }
        MatrixHelper.copy(tempMatrixA, transformMatrix);
        return transformMatrix;
    }
}
