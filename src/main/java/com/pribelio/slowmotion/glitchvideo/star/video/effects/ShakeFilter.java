/*
 * Pre-draw effect that shakes the frame. Whenever its timer says a frame is due, beforeDraw nudges
 * rotation and the x/y translation by small random amounts, and applyTransform applies them along
 * with a fixed horizontal stretch of 1.35. draw renders the source buffers as given.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;

class ShakeFilter extends BaseFilter {

    private final FrameTimer timer;

    ShakeFilter(GlContext glRenderer) {
        super(glRenderer, 18, 16, DrawPhase.PRE_DRAW);
        scaleX = 1.35f;
        timer = FrameTimer.create(25);
    }

    @Override
    public void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                     float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {
        beforeDraw();
        applyTransform(viewMatrix);
        glRenderer.prepareDraw(program, modelMatrix, vxBuffer, vxCount, texMatrix, texBuffer, sourceTexture, texStride);
        glRenderer.executeDraw(program, frameGeometry.drawMode, frameGeometry.vertexCount);
        timer.start(startTime);
    }

    // Random jitter of rotation and position, each clamped to a small range.
    @Override
    protected void beforeDraw() {
        if (timer.isFrameDue()) {
            // Math.random() * 5 - 2.5 lies in [-2.5, 2.5), so each step changes rotation by less
            // than 2.5/300 ≈ 0.0083 either way before it is clamped to ±0.10472.
            rotation += ((float)(Math.random() * 5) - 2.5f) / 300.0f;
            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }

            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }

            // Each due frame moves the position by up to ±0.025, held within ±0.2; for example,
            // 0.19 plus 0.02 is clamped back to 0.2.
            translateX += ((float)(Math.random() * 5) - 2.5f) * 1.0f / 100.0f;
            if (translateX > 0.2f) translateX = 0.2f;
            if (translateX < -0.2f) translateX = -0.2f;

            translateY += ((float)(Math.random() * 5) - 2.5f) * 1.0f / 100.0f;
            if (translateY > 0.2f) translateY = 0.2f;
            if (translateY < -0.2f) translateY = -0.2f;
        }
    }
}
