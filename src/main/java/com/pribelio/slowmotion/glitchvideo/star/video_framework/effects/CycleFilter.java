/*
 * Post-draw effect with action id 6 and shader id 4 that draws the frame with a cValue uniform
 * cycling through 0, 1 and 2. The value advances in onBeforeDraw only when a FrameTimer built for
 * 25 frames per second reports a due tick, so it can stay the same over several draw calls.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class CycleFilter extends Filter2
{
    private final FrameTimer ticker;
    private int cValueLocation;
    private int frame = 0;

    CycleFilter(RenderContext context)
    {
        super(context, 6, 4, DrawStage.POST_DRAW);
        ticker = FrameTimer.ofFrameRate(25);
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
        onBeforeDraw();

        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        // The counter is sent as a float: 0.0, 1.0 or 2.0.
        GlHelper.setFloat(cValueLocation, (float) frame);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onBeforeDraw()
    {
        // The counter wraps with modulo 3, so 2 advances to 0.
        if (ticker.tickIfDue())
            frame = (frame + 1) % 3;
    }
}
