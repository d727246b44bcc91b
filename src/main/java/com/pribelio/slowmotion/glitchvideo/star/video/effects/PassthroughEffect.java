/*
 * Draws the source frame unchanged in the PRE_DRAW phase with filter type 1 and program 2.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;

class PassthroughEffect extends BaseFilter {

    PassthroughEffect(GlContext glContext) {
        super(glContext, 1, 2, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        // No timer and no extra uniforms: only the base transform, quad and endDraw run each
        // frame.
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }
}
