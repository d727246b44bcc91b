/*
 * Pulses the frame's y and z scale in a repeating cycle paced by a FrameTimer created with 25. On
 * every third timer update the scale steps to 1.1, then 1.4, then 1.0. Each draw advances the
 * pulse first, then applies the transform and renders the source.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class PulseScaleFilter extends BaseFilter {

    private float scale = 1.0f;
    private int frameCounter = 0;
    private final FrameTimer timer = FrameTimer.create(25);

    private int pulseState = 0;

    PulseScaleFilter(GlContext glContext) {
        super(glContext, 32, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    protected void fetchUniformLocations() {
        super.fetchUniformLocations();
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(
            float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxOffset, int vtxCount, float[] texMatrix, FloatBuffer texBuffer, int sourceTexture,
            int texStride) {
        beforeDraw();

        applyTransform(mvpMatrix);
        glRenderer.prepareDraw(program, modelMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);

        glRenderer.drawFrame(program, frameGeometry.fbo, frameGeometry.texture);
    }

    @Override
    protected void beforeDraw() {
        if (timer.shouldUpdate()) {
            // Counting updates from 0, updates 0, 3 and 6 set 1.1, 1.4 and 1.0, and update 9
            // restarts the cycle, so a full cycle takes nine updates. Any other pulseState falls
            // back to 0.
            if (frameCounter % 3 == 0) {
                if (pulseState == 0) {
                    scale = 1.1f;
                    pulseState = 1;
                } else if (pulseState == 1) {
                    scale = 1.4f;
                    pulseState = 2;
                } else if (pulseState == 2) {
                    pulseState = 0;
                    scale = 1.0f;
                } else {
                    pulseState = 0;
                }
            }
            frameCounter++;
            scaleY = scale;
            scaleZ = scaleY;
        }
    }
}
