/*
 * Pre-draw filter with action id 7 and shader id 5 that adds no uniforms of its own. It applies
 * the transform, sets up the geometry and draws the primitives.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class IdentityFilter extends Filter2
{
    IdentityFilter(RenderContext context)
    {
        super(context, 7, 5, DrawStage.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        // glState.draw receives the field this.mvpMatrix, not the argument, after the argument has
        // been passed to applyTransform.
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

}
