/*
 * Feeds a small random value to the cValue uniform of program 22 in the PRE_DRAW phase, refreshed
 * on ticks of a 25-per-second FrameTimer that init starts.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class PulseColorEffect extends BaseFilter {

    /**
     * Starts at 0.5 and holds that until the first tick, after which it stays between 0.02 and
     * 0.10.
     */
    private float intensity = 0.5f;
    private int colorLocation;
    private final FrameTimer timer = FrameTimer.create(25);

    PulseColorEffect(GlContext glContext) {
        super(glContext, 33, 22, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        fetchUniformLocations();
        timer.start(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        // beforeDraw may refresh the value before drawing, and afterDraw uploads it after drawQuad
        // and before endDraw.
        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        afterDraw();
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void fetchUniformLocations() {
        colorLocation = GlUtil.getUniformLocation(program.handle, "cValue");
    }

    @Override
    protected void beforeDraw() {
        // Only frames where tickIfDue() returns true pick a new value. Every other frame reuses the
        // previous intensity.
        if (timer.tickIfDue()) {
            // Math.random is in [0, 1), so the value lands in [0.02, 0.10); 0.5 gives 0.02 + 0.04
            // = 0.06.
            intensity = (float) Math.random();
            intensity = 0.02f + intensity * 0.08f;
        }
    }

    @Override
    protected void afterDraw() {
        GlUtil.setUniformFloat(colorLocation, intensity);
    }
}
