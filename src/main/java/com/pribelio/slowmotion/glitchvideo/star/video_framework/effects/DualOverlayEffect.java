/*
 * Draws the frame with two extra texture-space matrices, which the shader receives as
 * uOverlayMVPMatrix and uOverlayMVPMatrix2, while the whole image slowly rotates. Each draw
 * advances rotationAngle from the timer, applies the transform and feeds the filter's own mesh
 * buffers to glState. It then builds and uploads both overlay matrices before the indexed draw.
 * The two matrices share one scratch array, so each is uploaded right after it is built.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class DualOverlayEffect extends Filter2 {
    private final float[] matrix = new float[16];
    private int overlayLoc;
    private int overlay2Loc;
    private final FrameTimer timer = FrameTimer.ofFrameRate(30);

    DualOverlayEffect(RenderContext context) {
        super(context, 25, 19, DrawStage.PRE_DRAW);
        scaleX = 1.35f;
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        // The caller's pvtBuffer and tcBuffer are not read here; the mesh's vertex and
        // texture-coordinate buffers are drawn instead.
        glState.draw(program, this.mvpMatrix, mesh.vertexBuffer, pvtOffset, texMatrix, mesh.texCoordBuffer, tcStride,
                tcOffset);
        drawOverlays(texMatrix);
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onRelease() {
        overlayLoc = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        overlay2Loc = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix2");
    }

    @Override
    protected void onBeforeDraw() {
        // Adds one tenth of the progress the timer reports, so the rotation keeps growing with no
        // bound or wrap.
        rotationAngle += timer.takeProgress() * 0.1f;
    }

    private void drawOverlays(float[] texMatrix) {
        // The two overlays differ only in scale, -0.15 and -0.3, and both are scaled around the
        // texture center.
        applyOverlayTransform(texMatrix, -0.15f);
        GlHelper.setUniformMatrix4(overlayLoc, 1, false, matrix, 0);
        applyOverlayTransform(texMatrix, -0.3f);
        GlHelper.setUniformMatrix4(overlay2Loc, 1, false, matrix, 0);
    }

    /**
     * Builds the overlay matrix from the texture matrix, scaled around the texture center.
     */
    protected void applyOverlayTransform(float[] texMatrix, float scale) {
        //Copy the matrix and translate to center
        MatrixHelper.copy(texMatrix, matrix);
        float[] temp1 = new float[16];
        float[] temp2 = new float[16];

        // The scale sits between a move to (0.5, 0.5) and a move back, so the center stays fixed
        // while everything else scales around it.
        float[] translate = new float[] {0.5f, 0.5f, 0.0f};
        MatrixHelper.translateM(translate, temp2);
        MatrixHelper.copy(matrix, temp1);
        MatrixHelper.multiply(matrix, temp2, matrix);

        //Scale
        final float[] tempMatrix = new float[16];
        MatrixHelper.setUniformScale(scale, tempMatrix);

        MatrixHelper.copy(matrix, temp1);
        MatrixHelper.multiply(temp1, tempMatrix, matrix);

        //Move back to original position
        translate = new float[] {-0.5f, -0.5f, 0.0f};
        MatrixHelper.translateM(translate, temp2);
        MatrixHelper.copy(matrix, temp1);
        MatrixHelper.multiply(matrix, temp2, matrix);
    }
}
