/*
 * Drives an integer invert uniform from the camera facing and runs in the post-draw stage. The
 * flag is 1 for the front camera and 0 otherwise. It is set after glState.draw and before the
 * indexed draw on each frame.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class InvertEffect extends Filter2 {
    private int invertLoc;

    InvertEffect(RenderContext context) {
        super(context, 8, 6, DrawStage.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        invertLoc = GlHelper.getUniformLocation(program.programId, "invert");
    }

    @Override
    protected void bindDrawState() {
        // The base state is bound first, so this override only adds the invert flag on top of it.
        super.bindDrawState();
        int value = orientation.isFrontCamera() ? 1 : 0;
        GlHelper.setUniform1i(invertLoc, value);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }
}
