/*
 * Flashes the picture by flipping one float uniform between 0 and 1 on a timer. Each draw first
 * advances the flag, then applies the matrix transform, passes the buffers to glState, uploads the
 * flag and issues the indexed draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class BlinkEffect extends Filter2 {
    private int valueLoc;
    /**
     * Holds only 0 or 1: it starts at 0, and each timer tick maps 0 to 1 and 1 to 0.
     */
    private float value = 0;
    private final FrameTimer timer = FrameTimer.ofFrameRate(20);

    BlinkEffect(RenderContext context) {
        super(context, 38, 27, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // Uniform locations belong to the linked program, so cValue is looked up again whenever a
        // program is loaded.
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset, float[] texMatrix,
                     FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onRelease() {
        valueLoc = GlHelper.getUniformLocation(program.programId, "cValue");
    }

    @Override
    protected void onBeforeDraw() {
        if (timer.tickIfDue()) {
            value = 1 - value;
        }
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1f(valueLoc, value);
    }
}
