/*
 * Overlays a flare drawable that slides across the frame in the post-draw phase. init looks up the
 * alpha, texture and overlay-matrix uniforms, loads the flare texture and starts a 20 fps ticker.
 * Each draw first moves flareOffset on a tick, then, after prepareDraw, builds a translated
 * projection, uploads it with a fixed alpha and binds the flare to texture unit 1. release frees
 * that texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class LensFlareFilter extends BaseFilter {
    private int alphaHandle;
    /**
     * flareOffset moves up by step until it passes max and then jumps to -max, so it sweeps from
     * about -1.5 to 1.5.
     */
    private float max = 1.5f, step = .05f;

    private final FrameTimer ticker = FrameTimer.withFps(20);
    private float flareOffset = 0;
    private final float[] flareMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];

    private int textureHandle;
    private int mvpHandle;
    private int flareTextureId;

    LensFlareFilter(GlContext glContext) {
        super(glContext, 40,
                29, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean forced) {
        super.init(forced);
        alphaHandle = GlUtil.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtil.getUniformLocation(program.handle, "sTexture0");
        mvpHandle = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        flareTextureId = GlUtil.loadDrawableTexture(R.drawable.flare);
        ticker.start(startTime);
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        beforeDraw();
        applyTransform(finalProjectionMatrix);
        // draws with the frame geometry's own vertex and texture coordinate buffers
        glRenderer.prepareDraw(program, modelMatrix, frameGeometry.vertexBuffer, triangleVerticesCount,
                texMatrix, frameGeometry.texCoordBuffer,
                sourceTexture, texVerticesStride);
        afterDraw();
        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(flareTextureId);
    }

    @Override
    protected void beforeDraw() {
        if (ticker.tick()) {
            flareOffset += step;
            // From 0 it takes about 30 ticks of 0.05 to pass 1.5; after the wrap, a full sweep
            // from -1.5 takes about 60 ticks.
            if (flareOffset > max) {
                flareOffset = -max;
            }
        }
    }

    @Override
    protected void afterDraw() {
        computeMatrix();

        // Alpha is constant at 0.8; only the position changes over time.
        GlUtil.setUniform1f(alphaHandle, 0.8f);

        GlUtil.bindTexture(1, textureHandle, flareTextureId, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(mvpHandle, 1, false, flareMatrix, 0);
    }

    private void computeMatrix() {
        // Fresh arrays are allocated on every call; only flareMatrix keeps the result.
        float[] scratchProjection = new float[16];
        float[] scratchModel = new float[16];

        glRenderer.computeProjection(1.0f, orientation, scratchProjection);

        // Mirrored output moves the flare in the opposite x direction, with y at -1 instead of 1.
        if (orientation.isMirrored()) {
            GlMatrix.translation(new float[]{flareOffset, -1, 0}, scratchModel);
        } else {
            GlMatrix.translation(new float[]{-flareOffset, 1, 0}, scratchModel);
        }

        GlMatrix.multiply(scratchProjection, scratchModel, flareMatrix);
    }
}
