package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Simple video scale effect.
 * <p>
 * A trigger is used to toggle the scale between 1.0 and 1.6 all the time.
 *
 */
class ScaleEffect extends Filter2 {
    /* the current scale factor */
    private float scale = 1.f;

    // At what FPS do we change states
    private final FrameTimer trigger = FrameTimer.ofFrameRate(10);

    ScaleEffect(RenderContext rc) {
        super(rc, 29, 15, DrawStage.PRE_DRAW);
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
        // draw the indices
        glState.drawIndexed(program, mesh.indexCount, mesh.indices);
    }

    @Override
    protected void onBeforeDraw() {
        if (trigger.tickIfDue()) {
            // Exact float compares are enough here, because only the literals 1.f and 1.6f are
            // ever assigned. Any other value falls back to 1.0.
            if (scale == 1.f) scale = 1.6f;
            else if (scale == 1.6f) scale = 1.f;
            else scale = 1.f;
            // scaleX, scaleY and scaleZ all follow the toggle.
            scaleX = scaleY = scaleZ = scale;
        }
    }
}
