package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Jitter video effect, periodically changes a random jitter value passed to the shader.
 *
 */
class JitterEffect extends Filter2 {
    /* shader locations */
    private int jitterLocation;
    private int orientationLocation;

    /* the jitter value */
    private float jitter = -0.1f;

    // At what FPS do we change states
    private final FrameTimer trigger = FrameTimer.ofFrameRate(20);

    JitterEffect(RenderContext rc) {
        super(rc, 10, 8, DrawStage.PRE_DRAW);
    }

    /**
     * Loads the shader programs.
     */
    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // onRelease fetches the JitterAmount and cOrientation locations from the program loaded
        // just above.
        onRelease();
    }

    /*
     * Draws the effect.
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int texGenMode, int coordsPerVertex) {
        // apply the transform
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, texGenMode, coordsPerVertex);
        // Here bindDrawState also advances the jitter, so the jitter moves only when frames are
        // drawn.
        bindDrawState();
        // draw the indices
        glState.drawIndexed(program, mesh.indexCount, mesh.indices);
    }

    /*
     * Binds program, including texture units and uniforms (per program data).
     */
    @Override
    protected void bindDrawState() {
        // Update jitter value.
        randomizeJitter();
        // Apply the value.
        GlHelper.setUniform1f(jitterLocation, jitter);
        // Apply the orientation.
        final int orientationValue = computeOrientation();
        // The shader gets 1 or 0 for the orientation.
        GlHelper.setUniform1i(orientationLocation, orientationValue);
    }

    /*
     * Fetches the uniform locations.
     */
    @Override
    protected void onRelease() {
        // Fetch locations.
        jitterLocation = GlHelper.getUniformLocation(program.programId, "JitterAmount");
        orientationLocation = GlHelper.getUniformLocation(program.programId, "cOrientation");
    }

    /*
     * The mirrored flag, inverted in full screen mode without rotation offset.
     */
    private int computeOrientation() {
        final boolean flip = orientation.isMirrored();
        int orientationValue = flip ? 1 : 0;
        // The flag is inverted only when both hold. For example, mirrored in full screen with
        // rotationOffset 0 gives 0.
        if (glState.isFullScreen() && rotationOffset == 0) {
            orientationValue = 1 - orientationValue;
        }
        return orientationValue;
    }

    /*
     * Updates the jitter by adding a small random value.
     */
    private void randomizeJitter() {
        if (trigger.tickIfDue()) {
            // Math.random is in [0, 1), so the step is in [-0.025, 0.025). A draw of 0.9 gives
            // (4.5 - 2.5) / 100 = 0.02.
            double addend = (float) ((Math.random() * 5) - 2.5) / 100.0;
            jitter += addend;
            // The jitter is clamped to [-0.2, 0.2]. From the starting -0.1, it takes at least 4
            // maximal steps to reach either bound.
            if (jitter > 0.2f) jitter = 0.2f;
            if (jitter < -0.2f) jitter = -0.2f;
        }
    }
}
