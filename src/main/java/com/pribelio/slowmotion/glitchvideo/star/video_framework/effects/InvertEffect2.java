package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Simple video invert effect.
 * <p>
 * A trigger toggles the effect periodically.
 *
 */
class InvertEffect2 extends Filter2 {
    /* the value indicates whether the effect is applied or not */
    private float value = 0.0f;

    private int valueLocation;

    // At what FPS do we change states
    private final FrameTimer trigger = FrameTimer.ofFrameRate(20);

    InvertEffect2(RenderContext rc) {
        super(rc, 28, 20, DrawStage.PRE_DRAW);
    }

    /*
     * Loads the shader programs and initializes the required fields and locations.
     */
    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // onRelease fetches the cValue location, which needs the program loaded by
        // super.loadProgram.
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int texGenMode, int coordsPerVertex) {
        // update the value
        onBeforeDraw();
        // apply the transform
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, texGenMode, coordsPerVertex);
        // cValue is set between the two glState calls so that the indexed draw sees this frame's
        // value.
        bindDrawState();
        // draw the indices
        glState.drawIndexed(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void onRelease() {
        // If the shader has no cValue, the lookup result is stored as is.
        valueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
    }

    @Override
    protected void bindDrawState() {
        // Apply parameters.
        GlHelper.setUniform1f(valueLocation, value);
    }

    @Override
    protected void onBeforeDraw() {
        // toggle the value whenever the trigger fires
        if (trigger.tickIfDue())
            value = 1.0f - value;
    }
}
