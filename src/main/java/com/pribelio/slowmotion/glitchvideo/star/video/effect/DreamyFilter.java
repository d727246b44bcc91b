/*
 * Dreamy effect: after a plain first frame, each draw combines the input with an offscreen pass in
 * the fbo program. That pass samples a noise texture, a vignette, a tmap image and one image from
 * an animated frame sequence. prepare() loads those textures and uniform locations and resets both
 * timers. draw() picks the pass order from preDraw and then calls updateNoise(), which on each
 * ticker tick spins the noise matrix to a random angle and swaps in the next sequence frame.
 * releaseFbo() frees the GL textures the effect holds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

class DreamyFilter extends GlEffect {
    /**
     * Supplies the random angle for the noise rotation in updateNoise().
     */
    private final Random random = new Random();
    /**
     * 4x4 matrix uploaded as noiseOverlayMatrix; it is rewritten only in updateNoise() when the
     * ticker fires, so until then it holds the zeros of a new array.
     */
    private final float[] noiseMatrix = new float[16];
    /**
     * Gates the noise rotation and the frame advance in updateNoise(); prepare() resets it.
     */
    private final FrameTimer ticker = FrameTimer.create(5);
    /**
     * Polled only by isEnabled(), and each call there advances it.
     */
    private final FrameTimer finishedTicker = FrameTimer.create(5);
    private int tmapImage;
    private int noiseImage;
    private int vignetteImage;
    private int tmLocation;
    private int noiseLocation;
    private int noiseMatrixLocation;
    private int texture00Location;
    private int texture0Location;

    /**
     * GL name of the sequence frame currently loaded, or -1 when none is loaded or the last load
     * failed; the -1 check guards every delete of it.
     */
    private int frameTexture = -1;

    private ArrayList<String> frameNames;

    /**
     * Position in frameNames; updateNoise() cycles it from 0 to 124.
     */
    private int frameIndex = 0;

    DreamyFilter(GlContext glContext) {
        super(409, glContext);
    }

    @Override
    public boolean prepare() {
        if (!super.prepare()) {
            return false;
        }
        // The uniform lookups inside read fbo.program, so loading runs only after the base
        // prepare() succeeded; any GlException makes prepare() report false.
        try {
            loadTextures();
            ticker.reset();
            finishedTicker.reset();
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
        if (!initialized) {
            // First frame: plain pass only, the noise is not advanced
            initialized = true;
            // The second argument is true only for a quarter-turn rotation of 90 or 270 degrees.
            glContext.beginPass(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride,
                    texMatrix, texBuffer, texOffset, texStride);
            glContext.endPass();
            return;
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
            // Textures and the noise matrix are set between bindFbo() and unbindFbo(), in the same
            // order in both branches.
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
        // Only the two initialized branches reach this call, and noise and frame advance here only
        // when the ticker fires.
        updateNoise();
    }

    @Override
    public void releaseFbo() {
        super.releaseFbo();
        // frameTexture goes back to -1 below, so a later updateNoise() or release skips deleting
        // it again.
        GlUtil.deleteTexture(noiseImage);
        GlUtil.deleteTexture(vignetteImage);
        GlUtil.deleteTexture(tmapImage);
        if (frameTexture != -1) {
            GlUtil.deleteTexture(frameTexture);
            frameTexture = -1;
        }
    }

    private void loadTextures() throws GlException {
        tmapImage = GlUtil.loadTexture(R.drawable.dreamy_tmap);
        noiseImage = GlUtil.loadTexture(R.drawable.metal_dreamy_noise);
        vignetteImage = GlUtil.loadTexture(R.drawable.dreamy_vignette);

        tmLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");
        noiseLocation = GlUtil.getUniformLocation(fbo.program, "noiseTexture");
        texture00Location = GlUtil.getUniformLocation(fbo.program, "sTexture00");

        noiseMatrixLocation = GlUtil.getUniformLocation(fbo.program, "noiseOverlayMatrix");

        // Frame related
        texture0Location = GlUtil.getUniformLocation(fbo.program, "sTexture0");
        // Names of the DREAMY sequence, indexed by frameIndex in loadFrame().
        frameNames = FrameSequence.DREAMY.getFrameNames();

        // Loads the image at the current frameIndex, which is 0 after construction.
        loadFrame();
    }

    private void bindTextures() {
        GlUtil.uniformMatrix(noiseMatrixLocation, 1, false, noiseMatrix, 0);

        // Each image gets its own texture unit; frameTexture may still be -1 here if the last load
        // failed.
        GlUtil.bindTexture(4, noiseLocation, noiseImage,
                GlContext.TextureWrap.LINEAR);
        GlUtil.bindTexture(5, texture00Location, vignetteImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(2, texture0Location, frameTexture,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(3, tmLocation, tmapImage,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
    }

    private void updateNoise() {
        if (ticker.tick()) {
            GlMatrix.setIdentity(noiseMatrix);
            // nextInt(360) gives whole degrees from 0 to 359, converted to radians; 180 gives
            // about 3.1416.
            GlMatrix.rotate((float) (random.nextInt(360) * Math.PI / 180.0),
                    noiseMatrix);
            frameIndex++;
            // Past index 124 the sequence wraps to 0, so 125 positions are visited.
            if (frameIndex > 124) {
                frameIndex = 0;
            }
            // The previous frame's texture is deleted before the next load, so only one sequence
            // texture is held at a time.
            if (frameTexture != -1) {
                GlUtil.deleteTexture(frameTexture);
                frameTexture = -1;
            }
            loadFrame();
        }
    }

    private void loadFrame() {
        try {
            // Any exception, including an index outside frameNames, is printed and leaves
            // frameTexture at -1.
            frameTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), frameNames.get(frameIndex));
        } catch (Exception e) {
            e.printStackTrace();
            frameTexture = -1;
        }
    }

    @Override
    public boolean isEnabled() {
        // Returns whether finishedTicker fires on this call; asking also advances that timer.
        return finishedTicker.tick();
    }
}
