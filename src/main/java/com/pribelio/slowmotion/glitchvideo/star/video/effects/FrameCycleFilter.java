/*
 * Feeds the shader a cValue that cycles 0, 1, 2 in the post-draw phase, advancing one step only on
 * draws where a 25 fps ticker reports a tick. init looks up the uniform and starts the ticker at
 * startTime, and draw updates the index before setting up the draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class FrameCycleFilter extends BaseFilter {
    private int cValueHandle;
    private final FrameTimer ticker = FrameTimer.withFps(25);
    private int frameIndex = 0;

    FrameCycleFilter(GlContext glContext) {
        super(glContext, 6, 4, BaseFilter.DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean forced) {
        super.init(forced);
        cValueHandle = GlUtil.getUniformLocation(program.handle, "cValue");
        ticker.start(startTime);
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        beforeDraw();
        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);

        // The int index is widened to a float for the uniform, so the shader sees 0.0, 1.0 or 2.0.
        GlUtil.setUniform1f(cValueHandle, frameIndex);

        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }

    @Override
    protected void beforeDraw() {
        if(ticker.tick()){
            // Modulo 3 wraps 2 back to 0, so the index stays between 0 and 2.
            frameIndex =(frameIndex + 1)%3;
        }
    }
}
