/*
 * Draws the frame in two renderer calls: the caller's geometry goes through drawMesh, then the
 * inherited frameGeometry indices go through drawElements. The flip value is written to the shader
 * between those two calls. init must run before draw, because it looks up the uniform location and
 * starts the timer whose ticks change the value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import java.nio.FloatBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

/**
 * Toggles the {@code cValue} shader uniform between 0 and 1 each time the frame timer fires.
 */
class FlipEffect extends BaseFilter {

    private final FrameTimer timer = FrameTimer.create(20);
    private int cValueHandle;
    private float flip = 0.0f;

    FlipEffect(GlContext context) {
        super(context, 28, 20, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean firstTime) {
        super.init(firstTime);
        fetchUniformLocations();
        // Started only after the uniform lookup; beforeDraw polls it once per draw call.
        timer.start(startTime);
    }

    @Override
    public void draw(
            float[] viewMatrix,
            FloatBuffer geometry,
            int geometryOffset,
            int geometryCount,
            float[] texMatrix,
            FloatBuffer texCoords,
            int sourceTexture,
            int texStride) {
        // Runs first so a due tick changes flip before afterDraw writes it to the shader.
        beforeDraw();
        applyTransform(viewMatrix);
        glRenderer.drawMesh(program, modelMatrix, geometry, geometryCount, texMatrix, texCoords, sourceTexture, texStride);

        // Sets the uniform between drawMesh and drawElements, so drawElements runs with the
        // current flip value.
        afterDraw();
        glRenderer.drawElements(program, frameGeometry.indexCount, frameGeometry.indexBuffer);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueHandle = GlUtil.getUniformLocation(program.handle, "cValue");
    }

    @Override
    protected void afterDraw() {
        GlUtil.setUniform1f(cValueHandle, flip);
    }

    @Override
    protected void beforeDraw() {
        if (timer.tickIfDue()) {
            // Since flip only ever holds 0 or 1, the exact compare works: 0 becomes 1 on one tick
            // and goes back to 0 on the next.
            flip = (flip == 1) ? 0 : 1;
        }
    }

}
