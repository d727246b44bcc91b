/*
 * Draws the frame in the post-draw phase with the ghost drawable bound as a second texture, and
 * passes a new random strength each frame. draw picks the strength and prepares the renderer with
 * the filter's own frame geometry rather than the buffers passed in. It then builds the overlay
 * matrix, and afterDraw uploads the strength, texture and matrix just before drawArrays. init
 * loads the texture and release deletes it, so init has to run before any draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class GhostEffect extends BaseFilter {
    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int textureId;
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] modelMatrix2 = new float[16];
    private float randomScale = 1.0f;

    GhostEffect(GlContext glContext) {
        super(glContext, 27, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean firstInit) {
        super.init(firstInit);
        cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureId = GlUtil.loadTexture(R.drawable.ghost);
    }

    @Override
    public void draw(float[] viewProjection, FloatBuffer vertexBuf, int vertexOffset, int vertexCount,
                     float[] textureTransform, FloatBuffer textureBuf, int sourceTexture, int textureStride) {
        // Math.random returns a value in [0, 1), and the next line maps it to [0.2, 0.7); a draw
        // of 0.4 gives 0.2 + 0.2 = 0.4.
        randomScale = (float) Math.random();
        randomScale = 0.2f + (0.5f * randomScale);
        applyTransform(viewProjection);

        glRenderer.prepare(program, modelMatrix, frameGeometry.vertexBuffer, vertexCount,
                textureTransform, frameGeometry.texCoordBuffer, sourceTexture, textureStride);
        // This writes into mvpMatrix, which afterDraw uploads, so the call has to stay ahead of
        // afterDraw.
        glRenderer.computeOverlayMatrix(1f, orientation, mvpMatrix);

        afterDraw();
        glRenderer.drawArrays(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(textureId);
    }

    @Override
    protected void afterDraw() {
        GlUtil.setUniform1f(cValueLocation, randomScale);
        GlUtil.bindTexture(1, textureLocation, textureId,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
    }
}
