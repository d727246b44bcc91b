/*
 * Composites a timed glitch look over a render pass: each new frame index from a timer chooses
 * smoke, light-leak and face textures from asset frame lists and refreshes random glitch and noise
 * values. draw first renders the pass into the context's frame buffer, then on later calls also
 * runs the glitch program, either over the pass or beneath it depending on preDraw. Before each
 * program draw, applyUniforms rebuilds two overlay matrices from the viewport or frame size,
 * reorients them by aspect ratio, and binds everything to fixed texture units. prepare must
 * succeed before draw, and releaseFbo frees every texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AppSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.DefaultGeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

class GlitchEffect extends GlEffect {
    private static final String TAG = "g";
    private int glitchDataLocation;
    private int noiseOverlayMatrixLocation;
    private int noiseTextureLocation;
    private int orientationLocation;
    private int overlayMatrixCentreLocation;
    private int overlayMatrixTopLocation;
    /**
     * Asset indices (timer frame index modulo 601) on which updateGlitchFrame calls
     * setDefaultGlitchData; this list is checked before overlayFrames, and the two share no value.
     */
    private final ArrayList<Integer> glitchFrames = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(327), Integer.valueOf(328), Integer.valueOf(330), Integer.valueOf(331), Integer.valueOf(337), Integer.valueOf(338), Integer.valueOf(340), Integer.valueOf(341)}));
    /**
     * Asset indices on which setRandomGlitchData runs; on an index in neither list only
     * glitchData[0] is set to 0 and every other slot keeps its last value.
     */
    private final ArrayList<Integer> overlayFrames = new ArrayList<>(Arrays.asList(new Integer[]{Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(116), Integer.valueOf(117), Integer.valueOf(118), Integer.valueOf(216), Integer.valueOf(217), Integer.valueOf(218), Integer.valueOf(528), Integer.valueOf(529), Integer.valueOf(530)}));
    /**
     * Nine floats uploaded together as uGlitchData; slot 0 is 1 on indices from either list and 0
     * on all others.
     */
    private final float[] glitchData = new float[9];
    /**
     * Rebuilt on each program draw by updateMatrices and then rotated and translated in place by
     * updateOrientation.
     */
    private float[] matrixTop = new float[16];
    private float[] matrixCentre = new float[16];
    /**
     * Shared scratch space for rotateMatrix and translateMatrix, so those calls must not
     * overlap.
     */
    private float[] scratchA = new float[16];
    private float[] scratchB = new float[16];
    /**
     * Replaced with a randomly angled rotation on each new timer frame and uploaded as
     * uNoiseOverlayMatrix.
     */
    private float[] noiseMatrix = new float[16];
    private int noiseTexture;
    /**
     * Per-frame sequence textures; -1 means none is held, and a value equal to transparentTexture
     * is shared and never deleted by the release helpers.
     */
    private int faceTexture;
    private int lightLeakTexture;
    private int smokeTexture;
    private int texture0Location;
    private int textureLLLocation;
    private int textureCentreLocation;
    /**
     * Supplies the frame index that drives the asset sequences; started in prepare and moved to
     * the app time in setFlipped.
     */
    private final FrameTimer frameTimer = FrameTimer.create(25);
    private final Random random = new Random();
    private final GeometryHelper orientationHelper = new DefaultGeometryHelper();
    /**
     * Fallback handle for indices outside a sequence's range or frames that fail to load; deleted
     * only in releaseFbo.
     */
    private int transparentTexture;
    /**
     * Set to -1 in setupLocations so any non-negative first timer index counts as new.
     */
    private long lastFrameIndex;
    private ArrayList<String> smokeTextureNames;
    private ArrayList<String> lightLeakTextureNames;
    private ArrayList<String> faceTextureNames;

    GlitchEffect(GlContext glContext) {
        super(411, glContext);
    }

    @Override
    public boolean prepare() {
        // setupLocations reads fbo.program, so base preparation must succeed first; the timer
        // starts only once setupLocations has returned, and a GlException becomes a false result
        // instead of propagating.
        if (!super.prepare()) {
            return false;
        }
        try {
            setupLocations();
            this.frameTimer.start();
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw) {
        // The first call only marks the effect initialized and renders the pass into the frame
        // buffer; assets, uniforms and the glitch program are first used on the second call.
        if (this.initialized) {
            // Does work only when the timer has reached a new frame index.
            updateGlitchFrame();
            // With preDraw the render pass draws first and the glitch program
            // draws over it. Otherwise the order is reversed.
            if (preDraw) {
                // The frame buffer is bound as rotated when rotationDegrees is 90 or 270; for
                // example 270 binds it rotated and 180 does not.
                this.glContext.bindFrameBuffer(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                this.glContext.unbindFrameBuffer();
                if (this.overlayTexture > -1) {
                    boolean rotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
                    // With an overlay texture present, the glitch program writes into it rather
                    // than the current target.
                    this.glContext.bindOutputBuffer(this.overlayTexture, rotated);
                }
                this.glContext.useProgram(this.fbo, this.frameGeometry.vertexBuffer, this.frameGeometry.textureBuffer, vertexStride, texStride);
                // Whether an overlay target exists is passed as the hasOverlay flag for
                // updateMatrices.
                applyUniforms(this.overlayTexture > -1);
                this.glContext.drawProgram(this.fbo, this.frameGeometry.drawMode, this.frameGeometry.vertexCount);
                if (this.overlayTexture > -1) {
                    this.glContext.unbindOutputBuffer();
                    return;
                }
                return;
            }
            // Here the glitch program fills the frame buffer first and the render pass then draws
            // over it, into the overlay texture if one exists.
            this.glContext.bindFrameBuffer(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
            this.glContext.useProgram(this.fbo, this.frameGeometry.vertexBuffer, this.frameGeometry.textureBuffer, vertexStride, texStride);
            // False makes updateMatrices fit the frame size rather than the viewport, whatever
            // overlayTexture holds.
            applyUniforms(false);
            this.glContext.drawProgram(this.fbo, this.frameGeometry.drawMode, this.frameGeometry.vertexCount);
            this.glContext.unbindFrameBuffer();
            if (this.overlayTexture > -1) {
                boolean rotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
                this.glContext.bindOutputBuffer(this.overlayTexture, rotated);
            }
            this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
            if (this.overlayTexture > -1) {
                this.glContext.unbindOutputBuffer();
                return;
            }
            return;
        }
        this.initialized = true;
        boolean rotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
        this.glContext.bindFrameBuffer(true, rotated);
        this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
        this.glContext.unbindFrameBuffer();
    }

    @Override
    public void setFlipped(boolean flipped) {
        // Only true moves the timer to the app's current time; false leaves it running unchanged.
        if (flipped) {
            this.frameTimer.setTime(AppSettings.getInstance().getTime());
        }
    }

    @Override
    public void releaseFbo() {
        // Sequence textures are released before transparentTexture is cleared because the release
        // helpers compare against its handle; clearing it first would let a sequence field still
        // holding the old transparent handle be deleted a second time.
        super.releaseFbo();
        releaseTextures();
        if (this.transparentTexture != -1) {
            GlUtil.deleteTexture(this.transparentTexture);
            this.transparentTexture = -1;
        }
        GlUtil.deleteTexture(this.noiseTexture);
    }

    private void setupLocations() throws GlException {
        this.orientationLocation = GlUtil.getUniformLocation(this.fbo.program, "uOrientation");
        this.glitchDataLocation = GlUtil.getUniformLocation(this.fbo.program, "uGlitchData");
        this.overlayMatrixCentreLocation = GlUtil.getUniformLocation(this.fbo.program, "uOverlayMatrixCentre");
        this.overlayMatrixTopLocation = GlUtil.getUniformLocation(this.fbo.program, "uOverlayMatrixTop");
        this.noiseOverlayMatrixLocation = GlUtil.getUniformLocation(this.fbo.program, "uNoiseOverlayMatrix");
        this.noiseTextureLocation = GlUtil.getUniformLocation(this.fbo.program, "sNoiseTexture");
        this.texture0Location = GlUtil.getUniformLocation(this.fbo.program, "sTexture0");
        this.textureLLLocation = GlUtil.getUniformLocation(this.fbo.program, "sTextureLL");
        this.textureCentreLocation = GlUtil.getUniformLocation(this.fbo.program, "sTextureCentre");
        this.transparentTexture = GlUtil.loadTexture(R.drawable.transparent_texture);
        this.noiseTexture = GlUtil.loadTexture(R.drawable.metal_dreamy_noise);
        // Starting at -1 leaves the first release calls in updateGlitchFrame nothing to delete.
        this.faceTexture = -1;
        this.lightLeakTexture = -1;
        this.smokeTexture = -1;
        this.lastFrameIndex = -1;
        // Each name list is indexed from its sequence's first asset index by loadFrameTexture.
        this.smokeTextureNames = FrameSequence.CREEP_THEME_SMOKE.getFrameNames();
        this.lightLeakTextureNames = FrameSequence.CREEP_THEME_LIGHT_LEAK.getFrameNames();
        this.faceTextureNames = FrameSequence.CREEP_THEME_FACE.getFrameNames();
    }

    private void applyUniforms(boolean hasOverlay) {
        // updateMatrices must run first, since updateOrientation rotates and translates the
        // matrices it writes.
        updateMatrices(hasOverlay);
        updateOrientation();
        // uOrientation is 0 only when the output is both mirrored and rotated; otherwise 1.
        GlUtil.setUniformInt(this.orientationLocation, (this.rotation.isOutputMirrored() && this.rotation.isRotated()) ? 0 : 1);
        GlUtil.setUniformFloats(this.glitchDataLocation, 9, this.glitchData, 0);
        GlUtil.setUniformMatrix(this.overlayMatrixTopLocation, 1, false, this.matrixTop, 0);
        // Units 2, 3, 4 and 6 carry light leak, noise, face and smoke; noise and smoke repeat, the
        // other two clamp at the edge.
        GlUtil.bindTexture(2, this.textureLLLocation, this.lightLeakTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(this.overlayMatrixCentreLocation, 1, false, this.matrixCentre, 0);
        GlUtil.setUniformMatrix(this.noiseOverlayMatrixLocation, 1, false, this.noiseMatrix, 0);
        GlUtil.bindTexture(3, this.noiseTextureLocation, this.noiseTexture, GlContext.TextureWrap.REPEAT);
        GlUtil.bindTexture(4, this.textureCentreLocation, this.faceTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(6, this.texture0Location, this.smokeTexture, GlContext.TextureWrap.REPEAT);
    }

    private void setRandomGlitchData() {
        // Each pair in slots 3-4, 5-6 and 7-8 starts in [0.3, 0.8) and ends 0.01 to 0.11 later;
        // draws of 0.4 then 0.5 give 0.4*0.5+0.3 = 0.5 and 0.5 + 0.06 = 0.56.
        this.glitchData[3] = (this.random.nextFloat() * 0.5f) + 0.3f;
        this.glitchData[4] = this.glitchData[3] + ((this.random.nextFloat() * 0.1f) + 0.01f);
        this.glitchData[5] = (this.random.nextFloat() * 0.5f) + 0.3f;
        this.glitchData[6] = this.glitchData[5] + ((this.random.nextFloat() * 0.1f) + 0.01f);
        this.glitchData[7] = (this.random.nextFloat() * 0.5f) + 0.3f;
        this.glitchData[8] = this.glitchData[7] + ((this.random.nextFloat() * 0.1f) + 0.01f);
        // Slot 0 becomes 1, slot 1 falls in [0, 0.5) and slot 2 in [1, 2).
        this.glitchData[0] = 1.0f;
        this.glitchData[1] = this.random.nextFloat() * 0.5f;
        this.glitchData[2] = 1.0f + this.random.nextFloat();
    }

    private void setDefaultGlitchData() {
        // Fixed values for slots 0 to 4 only; slots 5 to 8 keep what setRandomGlitchData last
        // wrote, or 0 if it has never run.
        this.glitchData[3] = 0.0f;
        this.glitchData[4] = 2.0f;
        this.glitchData[0] = 1.0f;
        this.glitchData[1] = 2.0f;
        this.glitchData[2] = 3.0f;
    }

    private void updateMatrices(boolean hasOverlay) {
        // For a landscape rotation with an overlay and a wider region, right and bottom are
        // swapped before fitting, e.g. right 1920 and bottom 1080 become right 1080 and bottom
        // 1920.
        Rect activeRegion = this.glContext.getViewport();
        if (shouldSwapAxes(hasOverlay, activeRegion)) {
            int temp = activeRegion.right;
            activeRegion.right = activeRegion.bottom;
            activeRegion.bottom = temp;
        }
        // With an overlay, the top matrix takes the fitted scale and the centre matrix a scale of
        // 1, both with the fitted aspect; without one, both take the scale fitted to the frame
        // size.
        if (hasOverlay) {
            this.orientationHelper.fitRegion(activeRegion, this.rotation);
            this.glContext.computeOverlayMatrix(this.orientationHelper.getScale(), this.orientationHelper.getAspect(), this.rotation, this.matrixTop);
            this.glContext.computeOverlayMatrix(1.0f, this.orientationHelper.getAspect(), this.rotation, this.matrixCentre);
            return;
        }
        this.orientationHelper.fitFrame(this.glContext.getFrameSize(), this.rotation);
        this.glContext.computeScaledMatrix(this.orientationHelper.getScale(), this.rotation, this.matrixTop);
        this.glContext.computeScaledMatrix(this.orientationHelper.getScale(), this.rotation, this.matrixCentre);
    }

    private boolean shouldSwapAxes(boolean hasOverlay, Rect activeRegion) {
        // All four must hold: an overlay, a rotation that is landscape and not portrait, and a
        // region wider than it is tall.
        return hasOverlay && !this.rotation.isPortrait() && this.rotation.isLandscape() && activeRegion.right > activeRegion.bottom;
    }

    private void updateOrientation() {
        // Aspect ratio selects the steps, applied as mirror, then translate, then flip; only
        // matrixTop is translated, by the negated fit offsets.
        float aspectRatio = this.rotation.getAspectRatio();
        int flipAxis = 2;
        int mirrorAxis = 0;
        int mirrorHorizontal = 1;
        int flip;
        // Above 4: mirror by pi about axis 0, flip by pi about axis 2.
        if (aspectRatio > 4.0f) {
            flip = 1;
        } else if (aspectRatio > 2.0f) {
            if (!this.rotation.isOutputMirrored()) {
                flip = 1;
                flipAxis = 1;
            } else {
                flip = 1;
                flipAxis = 0;
            }
            mirrorHorizontal = 0;
        } else if (aspectRatio > 1.0f) {
            if (!this.rotation.isOutputMirrored()) {
                this.matrixTop = rotateMatrix(this.matrixTop, 1.570795f, 2);
                this.matrixCentre = rotateMatrix(this.matrixCentre, 1.570795f, 2);
            }
            flip = 0;
            flipAxis = 0;
            mirrorAxis = 1;
        } else if (!this.rotation.isPortrait()) {
            flip = 0;
            flipAxis = 0;
        } else {
            flip = 1;
            mirrorAxis = 1;
        }
        if (mirrorHorizontal != 0) {
            this.matrixTop = rotateMatrix(this.matrixTop, 3.14159f, mirrorAxis);
            this.matrixCentre = rotateMatrix(this.matrixCentre, 3.14159f, mirrorAxis);
        }
        this.matrixTop = translateMatrix(this.matrixTop, -this.orientationHelper.getOffsetX(), -this.orientationHelper.getOffsetY());
        if (flip != 0) {
            this.matrixTop = rotateMatrix(this.matrixTop, 3.14159f, flipAxis);
            this.matrixCentre = rotateMatrix(this.matrixCentre, 3.14159f, flipAxis);
        }
    }

    private float[] rotateMatrix(float[] matrix, float rotationAmount, int axis) {
        // The result lands in scratchB and is copied back, so the passed array is changed in place
        // and the same reference is returned.
        GlMatrix.rotate(matrix, this.scratchA, this.scratchB, rotationAmount, axis);
        GlMatrix.copy(this.scratchB, matrix);
        return matrix;
    }

    private float[] translateMatrix(float[] matrix, float x, float y) {
        // Same in-place pattern as rotateMatrix, here translating by x and y.
        GlMatrix.translate(matrix, this.scratchA, this.scratchB, x, y);
        GlMatrix.copy(this.scratchB, matrix);
        return matrix;
    }

    private void updateGlitchFrame() {
        long frameIndex = this.frameTimer.getFrameIndex();
        // Equal indices mean the same timer frame, so repeated draws reuse the loaded textures and
        // glitch data.
        if (frameIndex != this.lastFrameIndex) {
            this.lastFrameIndex = frameIndex;
            // Frame index 1000 gives asset index 399, smoke index 100, light-leak name 289 (399 -
            // 110), the transparent face texture since 399 lies outside 314..357, and
            // glitchData[0] = 0 since 399 is in neither list.
            int assetIndex = (int) (frameIndex % 601);
            updateSmokeTexture(frameIndex);
            updateLightLeakTexture(assetIndex);
            updateFaceTexture(assetIndex);
            randomizeNoiseRotation();
            if (this.glitchFrames.contains(Integer.valueOf(assetIndex))) {
                setDefaultGlitchData();
            } else if (this.overlayFrames.contains(Integer.valueOf(assetIndex))) {
                setRandomGlitchData();
            } else {
                this.glitchData[0] = 0.0f;
            }
        }
    }

    private void updateSmokeTexture(long frameIndex) {
        releaseSmokeTexture();
        // Smoke cycles on its own period of 150 from the raw frame index, so index stays in 0..149
        // and maps straight to its name.
        int index = (int) (frameIndex % 150);
        this.smokeTexture = loadFrameTexture(this.smokeTextureNames, index, 0, 150);
    }

    private void updateLightLeakTexture(int assetIndex) {
        releaseLightLeakTexture();
        // Only asset indices 110 to 533 load a light-leak frame.
        this.lightLeakTexture = loadFrameTexture(this.lightLeakTextureNames, assetIndex, 110, 533);
    }

    private void updateFaceTexture(int assetIndex) {
        releaseFaceTexture();
        // Only asset indices 314 to 357 load a face frame.
        this.faceTexture = loadFrameTexture(this.faceTextureNames, assetIndex, 314, 357);
    }

    // Falls back to the transparent texture outside the frame range or when loading fails.
    private int loadFrameTexture(ArrayList<String> frameNames, int index, int first, int last) {
        // Bounds are inclusive and the name is taken at index - first, so index first reads entry
        // 0.
        if (index >= first && index <= last) {
            try {
                return AssetLoader.loadIntInternal(AssetLoader.getThemesPath(), frameNames.get(index - first), false);
            } catch (Exception e) {
                e.printStackTrace();
                return this.transparentTexture;
            }
        }
        return this.transparentTexture;
    }

    private void releaseTextures() {
        releaseSmokeTexture();
        releaseLightLeakTexture();
        releaseFaceTexture();
    }

    private void randomizeNoiseRotation() {
        // Angle in [0, 6.28319), a full turn in radians.
        GlMatrix.setRotation(this.random.nextFloat() * 6.28319f, this.noiseMatrix);
    }

    private void releaseSmokeTexture() {
        // The shared transparent handle is skipped so it lasts until releaseFbo; a skipped value
        // stays in the field until the next load overwrites it.
        if (this.smokeTexture != -1 && this.smokeTexture != this.transparentTexture) {
            GlUtil.deleteTexture(this.smokeTexture);
            this.smokeTexture = -1;
        }
    }

    private void releaseLightLeakTexture() {
        if (this.lightLeakTexture != -1 && this.lightLeakTexture != this.transparentTexture) {
            GlUtil.deleteTexture(this.lightLeakTexture);
            this.lightLeakTexture = -1;
        }
    }

    private void releaseFaceTexture() {
        if (this.faceTexture != -1 && this.faceTexture != this.transparentTexture) {
            GlUtil.deleteTexture(this.faceTexture);
            this.faceTexture = -1;
        }
    }
}
