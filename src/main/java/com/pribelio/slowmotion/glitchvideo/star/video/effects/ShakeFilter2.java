/*
 * Shifts the image by a random walk in the pre-draw phase, writing the walk's value to the cValue
 * uniform. The walk moves on ticks of a 30 fps ticker started at startTime, and each draw advances
 * it between prepareDraw and finishDraw because afterDraw calls beforeDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class ShakeFilter2 extends BaseFilter {
    private int cValueHandle;
    /**
     * min is the negative of max, so the walk is confined to [-0.1, 0.1] and starts at -0.1.
     */
    private float max= 0.1f, min = -max;
    private final FrameTimer ticker = FrameTimer.withFps(30);
    private float shakeOffset = min;

    ShakeFilter2(GlContext glContext) {
        super(glContext, 13, 11, DrawPhase.PRE_DRAW);
        // Sets the base class's horizontal scale to 1.15 at construction.
        scaleX = 1.15f;
    }

    @Override
    public void init(boolean forced) {
        super.init(forced);

        fetchUniformLocations();

        ticker.start(startTime);
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);
        afterDraw();
        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }

    @Override
    protected void afterDraw() {
        beforeDraw();
        GlUtil.setUniform1f(cValueHandle, shakeOffset);
    }

    @Override
    protected void beforeDraw() {
        if (ticker.tick()) {
            // Each step is uniform in [-0.05, 0.05): Math.random()*5 spans [0,5), subtracting 2.5
            // gives [-2.5,2.5), and dividing by 50 gives the final range.
            shakeOffset += (Math.random()*5 - 2.5)/50.0;
            // Clamping keeps the walk inside [min, max]; for example, a step of 0.04 from 0.08
            // lands at 0.1.
            if (shakeOffset > max) {
                shakeOffset = max;
            }
            if (shakeOffset < min) {
                shakeOffset = min;
            }
        }
    }

    @Override
    protected void fetchUniformLocations() {
        // Overrides rather than extends the base lookup, so only cValue is fetched here.
        cValueHandle = GlUtil.getUniformLocation(program.handle, "cValue");
    }
}
