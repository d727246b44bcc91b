/*
 * Scrolls three snowfall texture layers over the video in two passes, each layer with its own
 * offset and overlay matrix. Offsets start at y = -1 with a random x of -1 or 0, and y grows by a
 * per-layer step on each frame-timer tick. Before each pass the layer matrices are rebuilt from
 * the offsets, using crop-rect or aspect-ratio scaling, with a mirrored variant for the second
 * pass. prepare() loads four textures from the themes asset path and looks up uniforms on the
 * base-class program.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends GlEffect {


    private final Random random = new Random();

    /**
     * Per-layer x offsets, set once in initOffsets to -1 or 0 and never advanced.
     */
    private final float[] offsetX = new float[3];

    /**
     * Per-layer y offsets start at -1 and only grow; for example, layer 0 reaches -1 + 0.144 × 10
     * = 0.44 after ten ticks.
     */
    private final float[] offsetY = new float[3];

    /**
     * Per-tick y increments; each layer moves half as fast as the one before it.
     */
    private final float[] offsetStep = new float[]{0.144f, 0.072f, 0.036f};

    /**
     * Working matrices reused across layers and passes; each loop iteration rebuilds its layer
     * from scaleMatrix, so transforms do not pile up from layer to layer.
     */
    private final float[] overlayMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    /**
     * Locations of uOverlayMatrix1 to uOverlayMatrix3, matching overlayMatrices[0] to
     * overlayMatrices[2] by index.
     */
    private int[] overlayMatrixLocations = new int[3];

    private int snowfall1Texture;
    private int snowfall2Texture;
    private int snowfall3Texture;

    private int christmasTmapTexture;
    private final FrameTimer frameTimer;

    private int sTexture1Location;

    private int sTextureTMLocation;

    private int sTexture2Location;

    private int sTexture3Location;

    /**
     * Final transform for each layer, written by the compute methods and uploaded by
     * applyUniforms.
     */
    private final float[][] overlayMatrices;

    SnowfallEffect(GlContext glContext) {

        // Pass id 518 picks this effect's program when GlEffect.prepare runs.
        super(518, glContext);

        frameTimer = FrameTimer.create(30);

        overlayMatrices = new float[3][16];

        // Offsets are set only here, once per instance; prepare does not reset them, so scrolling
        // carries on after re-preparation.
        initOffsets();
    }

    @Override
    public boolean prepare() {

        // The base prepare calls the overridden releaseFbo, which deletes the previous textures
        // before createTextures loads new ones.
        if (super.prepare()) {
            try {
                createTextures();
                frameTimer.reset();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void draw(float[] mvpMatrix,
                     FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix,
                     FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw) {

        // Warm-up call: draws only the render pass once, when prepare left initialized false.
        if (!initialized) {
            initialized = true;
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix,
                    vertexBuffer, vertexOffset, vertexStride,
                    texMatrix,
                    texBuffer, texOffset, texStride);
            glContext.endFrame();


            return;
        }

        if (preDraw) {
            // Matrices are built before applyUniforms advances the offsets, so each tick's new
            // offsets show up in the next call's matrices.
            updateFirstPassMatrices();
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix,
                    vertexBuffer, vertexOffset, vertexStride,
                    texMatrix,
                    texBuffer, texOffset, texStride);
            glContext.endFrame();

            //Apply first pass
            if (overlayTexture > -1) {
                // In this pass the overlay wraps only the effect draw; in the second pass it wraps
                // the render pass draw.
                glContext.bindOverlay(overlayTexture, rotationDegrees == 90 || rotationDegrees == 270);
            }
            glContext.beginProgram(fbo, frameGeometry.vertices, frameGeometry.texCoords, vertexStride, texStride);
            applyUniforms();
            glContext.drawProgram(fbo, frameGeometry.indices, frameGeometry.indexCount);
            if (overlayTexture > -1) {
                glContext.unbindOverlay();
            }
        } else {
            //Apply second pass
            updateSecondPassMatrices();
            // After updateSecondPassMatrices builds the mirrored matrices, the effect program
            // draws inside the frame first, and the render pass draws after endFrame.
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            glContext.beginProgram(fbo, frameGeometry.vertices, frameGeometry.texCoords, vertexStride, texStride);
            applyUniforms();
            glContext.drawProgram(fbo, frameGeometry.indices, frameGeometry.indexCount);
            glContext.endFrame();
            if (overlayTexture > -1) {
                glContext.bindOverlay(overlayTexture, rotationDegrees == 90 || rotationDegrees == 270);
            }
            renderPass.draw(mvpMatrix,
                    vertexBuffer, vertexOffset, vertexStride,
                    texMatrix,
                    texBuffer, texOffset, texStride);
            if (overlayTexture > -1) {
                glContext.unbindOverlay();
            }
        }
    }

    /**
     * Deletes the three snowfall textures and the tmap texture once the base framebuffer is freed.
     */
    @Override
    public void releaseFbo() {
        super.releaseFbo();
        GlUtil.deleteTexture(snowfall1Texture);
        GlUtil.deleteTexture(snowfall2Texture);
        GlUtil.deleteTexture(snowfall3Texture);
        GlUtil.deleteTexture(christmasTmapTexture);
    }

    /**
     * Reads fbo.program, so it must follow super.prepare; the textures come from AssetLoader under
     * the themes path.
     */
    private void createTextures() throws GlException {
        snowfall1Texture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL1);
        snowfall2Texture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL2);
        snowfall3Texture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_SNOWFALL3);
        christmasTmapTexture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_CHRISTMAS_TMAP);

        sTextureTMLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");

        sTexture1Location = GlUtil.getUniformLocation(fbo.program, "sTexture1");

        sTexture2Location = GlUtil.getUniformLocation(fbo.program, "sTexture2");

        sTexture3Location = GlUtil.getUniformLocation(fbo.program, "sTexture3");

        overlayMatrixLocations[0] = GlUtil.getUniformLocation(fbo.program, "uOverlayMatrix1");
        overlayMatrixLocations[1] = GlUtil.getUniformLocation(fbo.program, "uOverlayMatrix2");
        overlayMatrixLocations[2] = GlUtil.getUniformLocation(fbo.program, "uOverlayMatrix3");
    }

    /**
     * Advances the texture offsets and binds the
     * snowfall textures and overlay matrices.
     */
    private void applyUniforms() {

        // Offsets advance here, after the current matrices were built, and only when the shared
        // timer has elapsed; both passes call this.
        updateOffsets();

        // Snow layers use units 2 to 4 with REPEAT wrapping, so texture coordinates outside [0, 1]
        // still sample the texture; the tmap uses unit 5 with clamping.
        GlUtil.bindTexture(2, sTexture1Location, snowfall1Texture, GlContext.TextureWrap.REPEAT);
        GlUtil.bindTexture(3, sTexture2Location, snowfall2Texture, GlContext.TextureWrap.REPEAT);
        GlUtil.bindTexture(4, sTexture3Location, snowfall3Texture, GlContext.TextureWrap.REPEAT);
        GlUtil.bindTexture(5, sTextureTMLocation, christmasTmapTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);

        for (int i = 0; i < 3; i += 1) {
            GlUtil.setUniformMatrix(overlayMatrixLocations[i], 1, false, overlayMatrices[i], 0);
        }
    }

    /**
     * nextInt(2) - 1 gives each layer an x of -1 or 0; every layer's y starts at -1.
     */
    private void initOffsets() {
        for (int index = 0; index < 3; index += 1) {
            offsetY[index] = -1;
            offsetX[index] = random.nextInt(2) - 1;
        }
    }

    private void updateOffsets() {

        if (frameTimer.isElapsed()) {
            advanceOffsets();
        }
    }

    /**
     * A crop rect switches from aspect-ratio scaling to scaling by the rect's shape.
     */
    private void updateFirstPassMatrices() {

        if (glContext.hasCropRect()) {
            computeMatricesRect();
        } else {
            computeMatricesNormal();
        }
    }

    /**
     * Scales by 0.5 on one axis and 0.5 / aspect on the other; for example, aspect 2 when
     * horizontal gives (0.5, 0.25). Each layer is then translated by its negated offsets times the
     * context's width and height scales, swapped when not horizontal, and rotated by the
     * orientation angle.
     */
    private void computeMatricesNormal() {

        //Reset matrix
        GlMatrix.setIdentity(overlayMatrix);

        //Calculate scale matrix.
        //This is fixed based on the video aspect ratio.
        if (rotation.isHorizontal()) {
            GlMatrix.scale(overlayMatrix, scaleMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
        } else {
            GlMatrix.scale(overlayMatrix, scaleMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {

            //Apply translation
            if (rotation.isHorizontal())
                GlMatrix.translate(scaleMatrix, overlayMatrix, -offsetX[i] * glContext.getWidthScale(), -offsetY[i] * glContext.getHeightScale());
            else
                GlMatrix.translate(scaleMatrix, overlayMatrix, -offsetX[i] * glContext.getHeightScale(), -offsetY[i] * glContext.getWidthScale());

            //Rotate depending on orientation
            GlMatrix.rotate(overlayMatrix, rotationMatrix, rotation.getRadians());

            //Copy result
            GlMatrix.copy(rotationMatrix, overlayMatrices[i]);
        }
    }

    /**
     * Scales the longer side of the crop rect to match the shorter: 1920×1080 gives x = 1080/1920
     * = 0.5625, while a square or taller rect scales y by w/h. Layers are translated by their
     * negated offsets with no rotation.
     */
    private void computeMatricesRect() {

        //Reset matrix
        GlMatrix.setIdentity(overlayMatrix);

        Rect rect = glContext.getCropRect();
        int w = rect.width();
        int h = rect.height();

        float[] scaleVector = (w > h ) ? new float[]{(float) h / w, 1f, 1f} : new float[]{1f, (float) w / h, 1f};

        //Calculate scale matrix.
        GlMatrix.setScale(scaleVector, scaleMatrix);

        for (int i = 0; i < 3; i++) {

            //Apply translation
            GlMatrix.translate(scaleMatrix, overlayMatrix, -offsetX[i], -offsetY[i]);

            //Copy result
            GlMatrix.copy(overlayMatrix, overlayMatrices[i]);
        }
    }

    /**
     * Second-pass counterpart of updateFirstPassMatrices, using the mirrored builders.
     */
    private void updateSecondPassMatrices() {

        if (glContext.hasCropRect()) {
            computeMatricesRectMirrored();
        } else {
            computeMatricesMirrored();
        }
    }

    /**
     * Same scaling and translation as computeMatricesNormal, but rotationMatrix first serves as
     * the identity base and then as each layer's rotation output. The angle is reduced by 3.14159
     * (about π), a half turn that flips both axes.
     */
    private void computeMatricesMirrored() {

        //Reset matrix
        GlMatrix.setIdentity(rotationMatrix);

        //Calculate scale matrix.
        //This is fixed based on the video aspect ratio.
        if (rotation.isHorizontal()) {
            GlMatrix.scale(rotationMatrix, scaleMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
        } else {
            GlMatrix.scale(rotationMatrix, scaleMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
        }

        for (int i = 0; i < 3; i++) {

            //Apply translation
            if (rotation.isHorizontal())
                GlMatrix.translate(scaleMatrix, overlayMatrix, -offsetX[i]  * glContext.getWidthScale(), -offsetY[i]  * glContext.getHeightScale());
            else
                GlMatrix.translate(scaleMatrix, overlayMatrix, -offsetX[i]  * glContext.getHeightScale(), -offsetY[i]  * glContext.getWidthScale());

            //Make a mirroring on X and Y axis
            GlMatrix.rotate(overlayMatrix, rotationMatrix, rotation.getRadians() - 3.14159F);

            //Copy result
            GlMatrix.copy(rotationMatrix, overlayMatrices[i]);
        }
    }

    /**
     * Unlike computeMatricesRect, offsets are added with a positive sign. Each layer may then be
     * rotated by the orientation angle and by a further quarter turn, with each step copied back
     * into overlayMatrices[i].
     */
    private void computeMatricesRectMirrored() {

        //Reset matrix
        GlMatrix.setIdentity(overlayMatrix);

        Rect rect = glContext.getCropRect();
        int w = rect.width();
        int h = rect.height();

        float[] scaleVector = (w > h ) ? new float[]{(float) h / w, 1f, 1f} : new float[]{1f, (float) w / h, 1f};

        //Calculate adjust matrix.
        GlMatrix.setScale(scaleVector, scaleMatrix);

        for (int i = 0; i < 3; i++) {

            //Apply translation
            GlMatrix.translate(scaleMatrix, overlayMatrix, offsetX[i], offsetY[i]);

            //Copy result
            GlMatrix.copy(overlayMatrix, overlayMatrices[i]);

            //Apply rotation depending on orientation
            if (rotation.needsRotation()) {
                GlMatrix.rotate(overlayMatrices[i], overlayMatrix, rotation.getRadians());
                GlMatrix.copy(overlayMatrix, overlayMatrices[i]);
            }

            //Rotate by 90 degrees
            if (renderPass.getRotationOffset() != 0f) {
                // The quarter turn is added for any non-zero rotation offset reported by the
                // render pass, whatever its value.
                GlMatrix.rotate(overlayMatrices[i], overlayMatrix, 1.570795F);
                GlMatrix.copy(overlayMatrix, overlayMatrices[i]);
            }
        }
    }

    /**
     * Adds each layer's step once per tick; nothing here wraps the result.
     */
    private void advanceOffsets() {
        for (int index = 0; index < 3; index += 1) {
            offsetY[index] += offsetStep[index];
        }
    }


}
