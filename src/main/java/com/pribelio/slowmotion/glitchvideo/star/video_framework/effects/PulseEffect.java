/*
 * Sends a growing float to the shader's cValue uniform and drops it back to 1 whenever a second
 * timer ticks. Each draw updates the value, applies the transform, hands the buffers to glState,
 * uploads the value and then issues the indexed draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class PulseEffect extends Filter2 {
    private int valueLoc;
    /**
     * Starts at 6, so the frames before the first reset use a larger value than the ones after it.
     */
    private float amount = 6;
    private final FrameTimer speedTimer = FrameTimer.ofFrameRate(30);
    private final FrameTimer resetTimer = FrameTimer.ofFrameRate(1);

    PulseEffect(RenderContext context) {
        super(context, 11, 9, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        onRelease();
    }

    @Override
    protected void onRelease() {
        valueLoc = GlHelper.getUniformLocation(program.programId, "cValue");
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1f(valueLoc, amount);
    }

    @Override
    protected void onBeforeDraw() {
        // Growth is one tenth of the reported progress; for example, a progress of 1 adds 0.1.
        amount += speedTimer.takeProgress() * 0.1f;
        // The reset is checked after the growth step, so on a reset frame the uploaded value is
        // exactly 1.
        if (resetTimer.tickIfDue()) {
            amount = 1;
        }
    }
}
