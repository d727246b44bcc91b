/*
 * Pre-draw effect with action id 12 and shader id 10 that draws the frame with a random cValue.
 * The value is drawn again only when a FrameTimer built for 30 frames per second reports a due
 * tick, and it holds unchanged between ticks.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;
import java.util.Random;

class FlickerFilter2 extends Filter2
{
    private final FrameTimer ticker;
    private int cValueLocation;
    /**
     * Stays at 0.0 until the first due tick.
     */
    private float flickerValue;

    FlickerFilter2(RenderContext context)
    {
        super(context, 12, 10, DrawStage.PRE_DRAW);
        ticker = FrameTimer.ofFrameRate(30);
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

        // draw current frame
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        // Set between glState.draw and drawPrimitives so that this frame uses the current value.
        GlHelper.setFloat(cValueLocation, flickerValue);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onBeforeDraw()
    {
        if (ticker.tickIfDue())
            flickerValue = randomFlicker();
    }

    private float randomFlicker()
    {
        // nextInt(50) returns 0 to 49, so the result runs from 0.00 to 0.49 in steps of 0.01; for
        // example, 37 becomes 0.37. The cast comes before the division, so this is float division,
        // not integer division.
        return (float) new Random().nextInt(50) / 100;
    }
}
