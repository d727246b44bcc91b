package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Simple video flip effect.
 * <p>
 * A trigger is used to flip the effect all the time.
 *
 */
class FlipEffect extends Filter2 {
    /* the value indicates whether the effect is applied or not */
    private float value = 0.0f;

    private int valueLocation;
    private int orientationLocation;

    // At what FPS do we change states
    private final FrameTimer trigger = FrameTimer.ofFrameRate(25);

    FlipEffect(RenderContext rc) {
        super(rc, 39, 28, DrawStage.PRE_DRAW);
    }

    /*
     * Loads the shader programs and initializes the required fields and locations.
     */
    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // onRelease fetches the cValue and cOrientation uniform locations from program.programId,
        // so it must run after super.loadProgram.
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
        // The uniforms are set between the two glState calls, so the values for this frame reach
        // the indexed draw.
        bindDrawState();
        // draw the indices
        glState.drawIndexed(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void onRelease() {
        valueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
        orientationLocation = GlHelper.getUniformLocation(program.programId, "cOrientation");
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1f(valueLocation, value);

        // The shader gets the flipped state as an int: 1 when flipped, otherwise 0.
        if (orientation.isFlipped())
            GlHelper.setUniform1i(orientationLocation, 1);
        else
            GlHelper.setUniform1i(orientationLocation, 0);
    }

    @Override
    protected void onBeforeDraw() {
        // Starting from 0.0, each due tick flips value, so it only ever holds 0.0 or 1.0.
        if (trigger.tickIfDue())
            value = 1.0f - value;
    }
}
