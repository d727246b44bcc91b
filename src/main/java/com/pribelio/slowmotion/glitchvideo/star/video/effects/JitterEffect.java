/*
 * Random-walks a jitter amount on each timer tick, keeps it between -0.2 and 0.2, and writes it to
 * the shader uniforms JitterAmount and cOrientation along with an orientation flag. draw calls
 * drawMesh with the caller's geometry, sets the uniforms through afterDraw, then calls
 * drawElements with the inherited frameGeometry indices. init must come first, as it fetches both
 * uniform locations and starts the timer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import java.nio.FloatBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class JitterEffect extends BaseFilter {

    private final FrameTimer timer = FrameTimer.create(20);

    private int jitterHandle, orientationHandle;
    /**
     * Starts inside the clamp range.
     */
    private float jitterAmount = -0.1f;

    JitterEffect(GlContext context) {
        super(context, 10, 8, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean firstTime) {
        super.init(firstTime);
        fetchUniformLocations();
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
        applyTransform(viewMatrix);
        glRenderer.drawMesh(program, modelMatrix, geometry, geometryCount, texMatrix, texCoords, sourceTexture, texStride);

        afterDraw();
        glRenderer.drawElements(program, frameGeometry.indexCount, frameGeometry.indexBuffer);
    }

    @Override
    protected void afterDraw() {
        // The step is applied before the value is written, so each drawElements call sees the
        // newest amount.
        updateJitter();
        GlUtil.setUniform1f(jitterHandle, jitterAmount);
        GlUtil.setUniform1i(orientationHandle, computeOrientation());
    }

    private int computeOrientation() {
        int orientation = this.orientation.isFlipped() ? 1 : 0;

        // In full-frame mode with no rotation offset the flag is inverted: flipped gives 0 and not
        // flipped gives 1.
        boolean fullFrameMode = glRenderer.isFullFrame() && rotationOffset == 0.0f;
        return fullFrameMode ? 1 - orientation : orientation;
    }

    private void updateJitter() {
        if (timer.tickIfDue()) {
            // Math.random() lies in [0, 1), so the step lies in [-0.025, 0.025); for example, 0.9
            // gives (4.5 - 2.5) / 100 = 0.02.
            jitterAmount += (float) (Math.random() * 5 - 2.5) / 100.0;
            // Clamps after the step, so 0.19 plus a 0.02 step is cut back to 0.2.
            if (jitterAmount > 0.2f) {
                jitterAmount = 0.2f;
            }
            if (jitterAmount < -0.2f) {
                jitterAmount = -0.2f;
            }
        }
    }

    @Override
    protected void fetchUniformLocations() {
        this.jitterHandle = GlUtil.getUniformLocation(program.handle, "JitterAmount");
        this.orientationHandle = GlUtil.getUniformLocation(program.handle, "cOrientation");
    }

}
