/*
 * Draws the current frame with action id 36 and shader id 25, sending a cValue uniform that
 * alternates between 0 and 1 and changes once every two draw calls. loadProgram must run before
 * draw so that cValueLocation is resolved.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class BlinkFilter extends Filter2
{
    /**
     * Alternates 0, 1, 0, 1 on each draw; blinkValue flips only when it is 0, so each uniform
     * value is held for two draws in a row.
     */
    private int phase;
    private int cValueLocation;
    private float blinkValue = 0.0f;

    BlinkFilter(RenderContext context)
    {
        super(context, 36, 25, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        super.loadProgram(textureTargetExternal);
        cValueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        // toggle the value on every second frame
        if (phase == 0)
        {
            // Starting from 0.0, draws 1 and 2 send 1.0, draws 3 and 4 send 0.0, and so on.
            this.blinkValue = 1 - this.blinkValue;
            phase = 1;
        }
        else
            phase = 0;

        applyTransform(mvpMatrix);
        // draw current frame
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        // Written after glState.draw and before drawPrimitives, so the new value applies to this
        // frame's primitives.
        GlHelper.setFloat(cValueLocation, blinkValue);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }
}
