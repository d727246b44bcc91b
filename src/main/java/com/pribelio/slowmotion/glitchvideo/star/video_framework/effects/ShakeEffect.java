/*
 * Jiggles the frame by randomly nudging the base rotation and translation on a timer, with the
 * base horizontal scale raised to 1.35. Nudges happen only on timer ticks. Every draw applies the
 * current values and issues the same two draw calls.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class ShakeEffect extends Filter2 {
    private final FrameTimer timer = FrameTimer.ofFrameRate(25);

    ShakeEffect(RenderContext context) {
        super(context, 18, 16, DrawStage.PRE_DRAW);
        scaleX = 1.35f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onBeforeDraw() {
        if (timer.tickIfDue()) {
            // Math.random() times 5 minus 2.5 lies in [-2.5, 2.5), so each rotation step is
            // smaller than 2.5/300, about 0.0083.
            rotationAngle += ((float) (Math.random() * 5.0f) - 2.5f) / 300;
            // Clamping keeps this random walk within ±0.10472, so it cannot drift further.
            if (rotationAngle > 0.10472f) {
                rotationAngle = 0.10472f;
            }
            if (rotationAngle < -0.10472f) {
                rotationAngle = -0.10472f;
            }

            // Each translation step is smaller than 2.5/100 = 0.025, and each axis is clamped to
            // ±0.2.
            translateX += ((float) (Math.random() * 5.0f) - 2.5f) * 1.0f / 100;
            if (translateX > 0.2f) {
                translateX = 0.2f;
            }
            if (translateX < -0.2f) {
                translateX = -0.2f;
            }

            translateY += ((float) (Math.random() * 5.0f) - 2.5f) * 1.0f / 100;
            if (translateY > 0.2f) {
                translateY = 0.2f;
            }
            if (translateY < -0.2f) {
                translateY = -0.2f;
            }
        }
    }
}
