/*
 * Pre-draw filter that draws the incoming buffers with no extra uniforms. beforeDraw updates
 * scaleX, scaleY and scaleZ whenever the scale timer ticks. draw calls it ahead of applyTransform,
 * so a new scale is in place before the transform is applied in the same frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Pre-draw filter that pulses the X, Y and Z scale between 1.0 and 1.6 on each timer tick.
 */
class PulseEffect extends BaseFilter {
    private float scale = 1.0f;
    private final FrameTimer scaleTimer = FrameTimer.create(10);

    PulseEffect(GlContext glContext) {
        super(glContext, 29, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    protected void afterDraw() {
        super.afterDraw();
        scaleTimer.start(startTime);
    }

    @Override
    public void draw(float[] viewProjection, FloatBuffer vertexBuf, int vertexOffset, int vertexCount,
                     float[] textureTransform, FloatBuffer textureBuf, int sourceTexture, int textureStride) {
        beforeDraw();
        applyTransform(viewProjection);
        glRenderer.prepare(program, modelMatrix, vertexBuf, vertexCount,
                textureTransform, textureBuf, sourceTexture, textureStride);
        glRenderer.drawArrays(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void beforeDraw() {
        if (scaleTimer.tick()) {
            if (scale == 1.0f) {
                scale = 1.6f;
            } else if (scale == 1.6f) {
                scale = 1.0f;
            } else {
                // Any value other than exactly 1.0 or 1.6 resets to 1.0, so the scale always
                // returns to the two-value cycle.
                scale = 1.0f;
            }
            scaleX = scaleY = scaleZ = scale;
        }
    }
}
