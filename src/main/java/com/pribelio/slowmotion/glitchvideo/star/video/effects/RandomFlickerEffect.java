/*
 * Sets the cValue uniform of program 10 to a random level in the PRE_DRAW phase, picking a new
 * level on ticks of a 30-per-second FrameTimer started in init.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomFlickerEffect extends BaseFilter {

    /**
     * 0 until the first tick.
     */
    private float intensity;
    private int colorLocation;
    private final FrameTimer timer = FrameTimer.create(30);

    RandomFlickerEffect(GlContext glContext) {
        super(glContext, 12, 10, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        colorLocation = GlUtil.getUniformLocation(program.handle,
                "cValue");
        timer.start(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {
        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);

        // Set after drawQuad and before endDraw, like the other effects' uniforms.
        GlUtil.setUniformFloat(colorLocation, intensity);
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void beforeDraw() {
        if (timer.tickIfDue()) {
            intensity = randomValue();
        }
    }

    /**
     * nextInt(50) yields 0 to 49, so the level runs from 0.00 to 0.49 in 0.01 steps; 37 gives
     * 0.37. A new Random is made on each call.
     */
    private float randomValue() {
        Random rand = new Random();
        int n = rand.nextInt(50);
        return n / 100.0f;
    }

}
