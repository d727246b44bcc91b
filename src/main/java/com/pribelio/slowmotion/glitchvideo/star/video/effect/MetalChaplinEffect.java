/*
 * Draws a two-pass metal overlay effect. In the pre-draw pass the render pass draws first and the
 * effect program draws on top; in the other pass the effect program draws inside a frame and the
 * render pass draws afterwards with the optional overlay bound. prepare() builds the base
 * framebuffer, then loads five textures and looks up uniform locations on its program. Each pass
 * uploads a random rotation, noise opacity and translation, which change only when the frame timer
 * elapses.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinEffect extends GlEffect {


    //RandomInstance
    private final Random random = new Random();


    //Overlay matrices
    private final float[] overlayMatrix = new float[16];
    /**
     * Final overlay transform, uploaded as scaleOverlayMatrix: noiseMatrix rotated by the
     * orientation angle.
     */
    private final float[] scaleMatrix = new float[16];
    /**
     * Holds the translated matrix, quarter-turned in the second pass, before the orientation
     * rotation; it is never uploaded itself.
     */
    private final float[] noiseMatrix = new float[16];

    private final float[] overlayTempMatrix = new float[16];

    //Textures
    private int noiseTexture;
    private int overlayTexture1;
    private int overlayTexture2;
    private int overlayTexture3;
    private int tmapTexture;

    private float translateValue; //Range [-1f, 1f)
    private float noiseOpacity; //Range [0f, 0.5f)

    private int translateValueLocation;
    private int noiseOpacityLocation;

    private int noiseOverlayMatrixLocation;
    private int scaleOverlayMatrixLocation;

    private final FrameTimer frameTimer;

    private int sTextureTMLocation;

    private int sTexture0Location;

    private int sTexture00Location;

    private int sTexture02Location;
    private int sTexture03Location;

    MetalChaplinEffect(GlContext glContext) {

        // Pass id 401 selects this effect's overlay program when GlEffect.prepare runs.
        super(401, glContext);

        frameTimer = FrameTimer.create(10);
    }

    @Override
    public boolean prepare() {

        // GlEffect.prepare calls the overridden releaseFbo, so textures from an earlier prepare
        // are deleted before createTextures loads new ones.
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


        // Warm-up call: when prepare left initialized false, only the render pass is drawn, and
        // the effect begins on the next call.
        if (!initialized) {
            initialized = true;
            // The second flag is true only for quarter-turn rotations, 90 or 270 degrees.
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix,
                    vertexBuffer, vertexOffset, vertexStride,
                    texMatrix,
                    texBuffer, texOffset, texStride);
            glContext.endFrame();


            return;
        }

        if (preDraw) {
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix,
                    vertexBuffer, vertexOffset, vertexStride,
                    texMatrix,
                    texBuffer, texOffset, texStride);
            glContext.endFrame();

            //Apply first pass
            if (overlayTexture > -1) {
                // In this pass the overlay wraps only the effect program draw; in the other pass
                // it wraps the render pass draw.
                glContext.bindOverlay(overlayTexture, rotationDegrees == 90 || rotationDegrees == 270);
            }
            // Uses the shared full-frame geometry; from the caller's buffers only the strides are
            // passed on.
            glContext.beginProgram(fbo, frameGeometry.vertices, frameGeometry.texCoords, vertexStride, texStride);
            applyUniforms(true);
            glContext.drawProgram(fbo, frameGeometry.indices, frameGeometry.indexCount);
            if (overlayTexture > -1) {
                glContext.unbindOverlay();
            }
        } else {
            //Apply second pass
            glContext.beginFrame(true, rotationDegrees == 90 || rotationDegrees == 270);
            // The order is reversed here: the effect program fills the frame first, and the render
            // pass draws after endFrame.
            glContext.beginProgram(fbo, frameGeometry.vertices, frameGeometry.texCoords, vertexStride, texStride);
            applyUniforms(false);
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
     * Deletes the five loaded textures once the base class has freed the framebuffer; prepare also
     * runs this before it reloads them.
     */
    @Override
    public void releaseFbo() {
        super.releaseFbo();
        GlUtil.deleteTexture(overlayTexture1);
        GlUtil.deleteTexture(overlayTexture2);
        GlUtil.deleteTexture(tmapTexture);
        GlUtil.deleteTexture(noiseTexture);
        GlUtil.deleteTexture(overlayTexture3);

    }

    /**
     * Must run after super.prepare, since every uniform lookup reads fbo.program.
     */
    private void createTextures() throws GlException {

        //Textures
        noiseTexture = GlUtil.loadTexture(R.drawable.metal_chaplin_noise);

        overlayTexture1 = GlUtil.loadTexture(R.drawable.metal_chaplin_overlay1);
        overlayTexture2 = GlUtil.loadTexture(R.drawable.metal_chaplin_overlay2);
        overlayTexture3 = GlUtil.loadTexture(R.drawable.metal_chaplin_overlay3);
        tmapTexture = GlUtil.loadTexture(R.drawable.metal_chaplin_tmap);

        //Locations
        translateValueLocation = GlUtil.getUniformLocation(fbo.program, "translateValue");
        noiseOpacityLocation = GlUtil.getUniformLocation(fbo.program, "noiseOpacity");

        noiseOverlayMatrixLocation = GlUtil.getUniformLocation(fbo.program, "noiseOverlayMatrix");
        scaleOverlayMatrixLocation = GlUtil.getUniformLocation(fbo.program, "scaleOverlayMatrix");

        sTextureTMLocation = GlUtil.getUniformLocation(fbo.program, "sTextureTM");
        sTexture0Location = GlUtil.getUniformLocation(fbo.program, "sTexture0");

        sTexture00Location = GlUtil.getUniformLocation(fbo.program, "sTexture00");

        sTexture02Location = GlUtil.getUniformLocation(fbo.program, "sTexture02");
        sTexture03Location = GlUtil.getUniformLocation(fbo.program, "sTexture03");

    }

    /**
     * Uploads the values from updateMatrices and binds the noise, three overlay and tmap textures
     * to units 2 through 6, each with its own wrap mode.
     */
    private void applyUniforms(boolean firstPass) {

        updateMatrices(firstPass);

        GlUtil.setUniform(translateValueLocation, translateValue);
        GlUtil.setUniform(noiseOpacityLocation, noiseOpacity);

        //Matrix for noise texture
        GlUtil.setUniformMatrix(noiseOverlayMatrixLocation, 1, false, overlayMatrix, 0);

        //Matrix for overlays
        GlUtil.setUniformMatrix(scaleOverlayMatrixLocation, 1, false, scaleMatrix, 0);

        //Noise texture on TEXTURE_0
        GlUtil.bindTexture(2, sTexture0Location, noiseTexture, GlContext.TextureWrap.LINEAR);

        //Overlay texture on TEXTURE_00
        GlUtil.bindTexture(3, sTexture00Location, overlayTexture1, GlContext.TextureWrap.REPEAT);

        //Overlay texture on TEXTURE_02
        GlUtil.bindTexture(5, sTexture02Location, overlayTexture2, GlContext.TextureWrap.LINEAR);

        //Overlay texture on TEXTURE_03
        GlUtil.bindTexture(6, sTexture03Location, overlayTexture3, GlContext.TextureWrap.CLAMP_TO_EDGE);

        //Tmap texture on TEXTURE_TM
        GlUtil.bindTexture(4, sTextureTMLocation, tmapTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
    }

    /**
     * Recomputes nothing unless frameTimer reports elapsed. Between ticks both passes upload the
     * last values, and the pass that sees the tick decides which branch built the matrices.
     */
    private void updateMatrices(boolean firstPass) {

        if (frameTimer.isElapsed()) {

            GlMatrix.setIdentity(overlayMatrix);
            GlMatrix.setIdentity(noiseMatrix);
            GlMatrix.setIdentity(overlayTempMatrix);

            // Random whole-degree rotation converted to radians; for example, nextInt returning 90
            // gives 90 × π/180 ≈ 1.5708.
            GlMatrix.setRotation((float)(random.nextInt(360) * Math.PI/180), overlayMatrix);

            // nextFloat is in [0, 1), so for example 0.6 gives an opacity of 0.3.
            noiseOpacity = random.nextFloat() / 2f;

            // Maps [0, 1) to [-1, 1): 0.75 gives 0.5, and 0 gives -1.
            translateValue = 2 * random.nextFloat() - 1;

            if (!firstPass) {
                // Second pass only: a quarter turn (about π/2 radians) of the identity
                // noiseMatrix, written into overlayTempMatrix before the translation.
                GlMatrix.rotate(noiseMatrix, overlayTempMatrix, 1.570795F);
            }

            if (firstPass) {
                // The first pass shifts along x by translateValue, starting from the identity
                // overlayTempMatrix.
                GlMatrix.translate(overlayTempMatrix, noiseMatrix, translateValue, 0f);
            } else {
                // The second pass shifts along y instead, then turns the result another quarter
                // turn and copies it back into noiseMatrix.
                GlMatrix.translate(overlayTempMatrix, noiseMatrix, 0f, translateValue);

                GlMatrix.rotate(noiseMatrix, scaleMatrix, 1.570795F);
                GlMatrix.copy(scaleMatrix, noiseMatrix);
            }

            // Applies the orientation angle last, giving the matrix that is uploaded as
            // scaleOverlayMatrix.
            GlMatrix.rotate(noiseMatrix, scaleMatrix, rotation.getRadians());
        }
    }
}
