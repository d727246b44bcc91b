/*
 * Slides a shadow texture across the frame in the post-draw stage. A timer steps a horizontal
 * offset that wraps around. Each draw turns that offset into a translated and rotated matrix for
 * uOverlayMVPMatrix, sets a fixed 0.7 in cValue and binds the shadow texture before the indexed
 * draw. The texture is loaded with the program and deleted in releaseProgram.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class ShadowEffect extends Filter2 {
    /**
     * Holds the result of updateMatrices; the other three arrays are scratch space that is rebuilt
     * on every draw.
     */
    private final float[] mvpMatrix2 = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] translationMatrix = new float[16];
    private int mvpLoc;
    private int textureLoc;
    private float offset = 1;
    private final FrameTimer timer = FrameTimer.ofFrameRate(30);
    private int alphaLoc;
    private int shadowTextureId;

    ShadowEffect(RenderContext context) {
        super(context, 31, 18, DrawStage.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        alphaLoc = GlHelper.getUniformLocation(program.programId, "cValue");
        textureLoc = GlHelper.getUniformLocation(program.programId, "sTexture0");
        mvpLoc = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        shadowTextureId = GlHelper.loadTexture(R.drawable.shadow);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, mesh.vertexBuffer, pvtOffset, texMatrix, mesh.texCoordBuffer, tcStride,
                tcOffset);
        // The matrix is built after glState.draw and before bindDrawState, which uploads it.
        updateMatrices();
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // The texture is created in loadProgram, so it is deleted here to match.
        GlHelper.deleteTexture(shadowTextureId);
    }

    @Override
    protected void onBeforeDraw() {
        if (timer.tickIfDue()) {
            // Starting from 1, the offset steps to 0.76, 0.52 and so on down to about -1.64. That
            // is at or below -1.5, so it jumps to 1.2, and from there one full cycle takes twelve
            // ticks.
            offset -= 0.24f;
            if (offset <= -1.5f) {
                offset = 1.2f;
            }
        }
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1f(alphaLoc, 0.7f);
        // REPEAT wrapping makes the shifted coordinates tile the shadow rather than stretch its
        // edge.
        GlHelper.setTexture(1, textureLoc, shadowTextureId, RenderContext.WrapMode.REPEAT);
        GlHelper.setUniformMatrix4(mvpLoc, 1, false, mvpMatrix2, 0);
    }

    private void updateMatrices() {
        MatrixHelper.setIdentity(viewMatrix);
        MatrixHelper.setIdentity(rotationMatrix);
        float[] translate = new float[] {-offset, -0.0f, 0.0f};
        MatrixHelper.translateM(translate, translationMatrix);
        MatrixHelper.multiply(viewMatrix, translationMatrix, rotationMatrix);
        // The sign of the rotation depends on orientation: -1.570795 in landscape and 1.570795
        // otherwise.
        if (orientation.isLandscape()) {
            MatrixHelper.rotateM(rotationMatrix, viewMatrix, -1.570795f);
            MatrixHelper.invertM(new float[]{1f, 1f, 1f}, rotationMatrix);
        } else {
            MatrixHelper.rotateM(rotationMatrix, viewMatrix, 1.570795f);
            MatrixHelper.invertM(new float[]{1f, 1f, 1f}, rotationMatrix);
        }
        MatrixHelper.multiply(viewMatrix, rotationMatrix, mvpMatrix2);
    }
}
