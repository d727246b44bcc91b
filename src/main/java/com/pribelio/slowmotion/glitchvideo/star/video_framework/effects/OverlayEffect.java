/*
 * Draws the frame through its fixed shader pair with nothing beyond the base transform. It has no
 * uniforms, textures or timers of its own: just glState.draw followed by the indexed mesh draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class OverlayEffect extends Filter2 {
    OverlayEffect(RenderContext context) {
        super(context, 35, 24, DrawStage.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset, float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }
}
