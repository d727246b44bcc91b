/*
 * Alternates the cValue uniform between 1 and 0 in the pre-draw phase, holding each value for two
 * draws. The state advances on every draw call rather than on a timer, so the flicker rate follows
 * how often draw is called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class FlickerFilter2 extends BaseFilter {
    private int cValueHandle;
    private float flickerValue = 0;
    /**
     * Counts draws within a pair: 0 means the next draw flips flickerValue, and 1 means it holds
     * the current value.
     */
    private int phase;

    FlickerFilter2(GlContext glContext) {
        super(glContext, 36, 25, DrawPhase.PRE_DRAW);

    }

    @Override
    public void init(boolean forced) {
        super.init(forced);

        cValueHandle = GlUtil.getUniformLocation(program.handle, "cValue");
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        // Flips flickerValue only on every second draw, so with both fields starting at 0 the uploaded
        // sequence is 1, 1, 0, 0, 1, 1.
        if(phase ==0){
            flickerValue = 1 - flickerValue;
            phase = 1;
        } else {
            phase = 0;
        }

        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);

        // Uploaded after prepareDraw and before finishDraw, the same place the other shaders here
        // get their uniforms.
        GlUtil.setUniform1f(cValueHandle, flickerValue);

        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }
}
