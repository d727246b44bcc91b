/*
 * Pre-draw effect with action id 13 and shader id 11 and a horizontal scale of 1.15. It sends a
 * cValue that follows a random walk clamped to [-0.1, 0.1]. On each due tick of a FrameTimer built
 * for 30 frames per second, the value moves by at most 0.05. bindDrawState advances the value and
 * uploads it between the geometry setup and the primitive draw. Here onRelease resolves the cValue
 * location, and loadProgram calls it after loading the base program.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class JitterFilter2 extends Filter2
{
    private final FrameTimer ticker;
    private int cValueLocation;
    /**
     * Starts at the lower clamp bound.
     */
    private float jitter = -0.1f;

    JitterFilter2(RenderContext context)
    {
        super(context, 13, 11, DrawStage.PRE_DRAW);
        ticker = FrameTimer.ofFrameRate(30);
        // Sets the inherited scaleX at construction, before any program is loaded.
        scaleX = 1.15f;
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        super.loadProgram(textureTargetExternal);
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        applyTransform(mvpMatrix);

        // draw current frame
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        bindDrawState();
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void bindDrawState()
    {
        // The timer step runs here rather than at the top of draw, so the value is updated just
        // before it is uploaded.
        onBeforeDraw();
        GlHelper.setFloat(cValueLocation, jitter);
    }

    @Override
    protected void onBeforeDraw()
    {
        if (ticker.tickIfDue())
        {
            // (random * 5 - 2.5) / 50 lies in [-0.05, 0.05); for example, 0.9 gives (4.5 - 2.5) /
            // 50 = 0.04.
            jitter += (Math.random() * 5 - 2.5) / 50.0f;
            if (jitter > 0.1f)
                jitter = 0.1f;
            if (jitter < -0.1f)
                jitter = -0.1f;
        }
    }

    @Override
    protected void onRelease()
    {
        // Reads program.programId, so it only works after super.loadProgram has run.
        cValueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
    }
}
