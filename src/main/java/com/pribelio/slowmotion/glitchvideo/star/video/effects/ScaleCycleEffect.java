/*
 * Grows and then shrinks the inherited scaleY and scaleZ in a repeating cycle in the PRE_DRAW
 * phase, advanced by the delta of a 30-per-second FrameTimer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class ScaleCycleEffect extends BaseFilter {

    private float scale = 1.0f;
    private final FrameTimer timer = FrameTimer.create(30);

    ScaleCycleEffect(GlContext glContext) {
        super(glContext, 17, 15, DrawPhase.PRE_DRAW);
        scale = 1.0f;
    }

    @Override
    protected void fetchUniformLocations() {
        super.fetchUniformLocations();
        // The timer starts when uniform lookup runs, rather than in init.
        timer.start(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void beforeDraw() {
        // Below 4 the axes follow scale; from 4 to 7 they fall as 4 - (scale - 4), so 5.5 gives
        // 2.5; at 7 scale resets to 1 without updating the axes that frame.
        if (scale < 4) {
            scaleY = scaleZ = scale;
        } else if (scale < 7) {
            scaleY = scaleZ = 4 - (scale - 4);
        } else {
            scale = 1.0f;
        }
        scale += 0.1f * timer.getDelta();
    }
}
