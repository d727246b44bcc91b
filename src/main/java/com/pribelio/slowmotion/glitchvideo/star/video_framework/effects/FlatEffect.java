/*
 * Renders the frame with its fixed shader pair and sets no uniforms of its own: each draw applies
 * the base transform, hands the buffers and matrices to glState, then issues the indexed draw from
 * the mesh.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class FlatEffect extends Filter2 {
    FlatEffect(RenderContext context) {
        super(context, 14, 12, DrawStage.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtOffset, int pvtStride,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtStride, texMatrix, tcBuffer, tcStride, tcOffset);
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }
}
