/*
 * Draws the frame stretched horizontally by scaleX = 1.35 and slowly spinning, while giving the
 * shader two extra texture matrices, each the incoming texture matrix turned by a fixed angle
 * around the texture centre. Rotation grows on every draw by the timer's delta times 0.1, and
 * applyTransform applies it negated. init must run before draw, since it looks up both matrix
 * uniforms and starts the timer from startTime.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class OverlayFilter extends BaseFilter {

    private int mvpHandle;
    private int mvpHandle2;

    /**
     * Scratch target of buildOverlayMatrix; each result is uploaded before the next call
     * overwrites it.
     */
    private final float[] mvpMatrix = new float[16];

    private final FrameTimer timer = FrameTimer.create(30);

    OverlayFilter(GlContext glRenderer) {
        super(glRenderer, 25, 19, DrawPhase.PRE_DRAW);
        scaleX = 1.35f;
    }

    @Override
    public void init(boolean isSameContext) {
        super.init(isSameContext);
        fetchUniformLocations();

        timer.start(startTime);
    }

    @Override
    public void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                     float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {

        beforeDraw();
        applyTransform(viewMatrix);
        // Uses the shared frame geometry's vertex and texture coordinate buffers rather than the
        // buffers passed in, while vxCount still comes from the caller.
        glRenderer.prepareDraw(program, modelMatrix, frameGeometry.vertexBuffer, vxCount, texMatrix, frameGeometry.texCoordBuffer, sourceTexture, texStride);
        applyOverlays(texMatrix);
        glRenderer.executeDraw(program, frameGeometry.drawMode, frameGeometry.vertexCount);
    }

    @Override
    protected void fetchUniformLocations() {
        mvpHandle = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        mvpHandle2 = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix2");
    }

    @Override
    protected void beforeDraw() {
        // Rotation keeps accumulating with no bound; for example, a delta of 33 adds 3.3.
        rotation += timer.getDelta() * 0.1f;
    }

    private void applyOverlays(float[] texMatrix) {
        // The first matrix uses -0.15 and the second -0.3, so the two overlays are turned by
        // different fixed angles.
        buildOverlayMatrix(texMatrix, -0.15f);
        GlUtil.setUniformMatrix(mvpHandle, 1, false, mvpMatrix, 0);

        buildOverlayMatrix(texMatrix, -0.3f);
        GlUtil.setUniformMatrix(mvpHandle2, 1, false, mvpMatrix, 0);
    }

    // Rotates the texture matrix by r around the texture centre (0.5, 0.5).
    protected void buildOverlayMatrix(float[] texMatrix, float r) {
        GlMatrix.copy(texMatrix, mvpMatrix);

        float[] tempMatrix = new float[16];
        float[] transform = new float[16];

        // Translate to the centre, rotate, translate back: the product is texMatrix · T(0.5, 0.5)
        // · R(r) · T(-0.5, -0.5).
        GlMatrix.translate(new float[] { 0.5f, 0.5f, 0.0f }, transform);

        GlMatrix.copy(mvpMatrix, tempMatrix);
        GlMatrix.multiply(mvpMatrix, transform, mvpMatrix);

        float[] rotateMatrix = new float[16];
        GlMatrix.rotate(r, rotateMatrix);
        GlMatrix.copy(mvpMatrix, tempMatrix);
        GlMatrix.multiply(tempMatrix, rotateMatrix, mvpMatrix);

        GlMatrix.translate(new float[] { -0.5f, -0.5f, 0.0f }, transform);

        GlMatrix.copy(mvpMatrix, tempMatrix);
        GlMatrix.multiply(mvpMatrix, transform, mvpMatrix);
    }
}
