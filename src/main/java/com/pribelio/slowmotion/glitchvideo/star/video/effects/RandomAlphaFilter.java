/*
 * Passes the shader a random uniform, cValue, that changes on every second draw. The value is
 * picked in beforeDraw and uploaded in afterDraw, after prepareDraw and just before the frame is
 * drawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class RandomAlphaFilter extends BaseFilter {

    private float cValue = 0;
    private int cValueHandle;
    private int toggle = 0;

    RandomAlphaFilter(GlContext glContext) {
        super(glContext, 30, 21, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean initialized) {
        super.init(initialized);
        fetchUniformLocations();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxOffset, int vtxCount, float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.prepareDraw(program, modelMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);
        afterDraw();
        glRenderer.drawFrame(program, frameGeometry.fbo, frameGeometry.texture);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueHandle = GlUtil.getUniformLocation(program.programId, "cValue");
    }

    @Override
    protected void beforeDraw() {
        // Draws alternate: toggle 0 picks a new value and sets toggle to 1, and the next draw only
        // clears it, so each value serves two draws. Math.random's range of 0 up to 1 maps to 0.2
        // up to 0.8, so 0.5 gives 0.5.
        if (toggle == 0) {
            float random = (float)Math.random();
            // Keep the value between 0.2 and 0.8.
            cValue = (random * 0.6f) + 0.2f;
            toggle = 1;
        } else {
            toggle = 0;
        }
    }

    @Override
    protected void afterDraw() {
        GlUtil.setUniform1f(cValueHandle, cValue);
    }
}
