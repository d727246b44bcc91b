/*
 * Pre-draw filter with action id 1 and shader id 2 that draws the frame with no uniforms of its
 * own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class PassThroughFilter extends Filter2
{
    PassThroughFilter(RenderContext context)
    {
        super(context, 1, 2, DrawStage.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        // FilterFactory returns this class for id 1, while id 0 and unknown ids get
        // PassThroughEffect instead.
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }
}
