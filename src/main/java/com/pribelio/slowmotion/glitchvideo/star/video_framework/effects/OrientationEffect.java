/*
 * Passes a 0 or 1 orientation flag to the shader's cOrientation uniform on each draw. The flag
 * comes from the device orientation, the GL state's landscape mode and the base rotation offset.
 * The uniform location is fetched whenever a program loads.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import java.nio.FloatBuffer;

class OrientationEffect extends Filter2 {
    private int orientationLoc;

    OrientationEffect(RenderContext context) {
        super(context, 16, 14, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset, float[] texMatrix,
                     FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onRelease() {
        orientationLoc = GlHelper.getUniformLocation(program.programId, "cOrientation");
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1i(orientationLoc, computeOrientation());
    }

    /**
     * Computes the orientation flag (0 or 1) passed to the shader.
     */
    private int computeOrientation() {
        // This value is used as it stands only when glState is not landscape.
        int flag = this.orientation.isRealLandscape() ? 1 : 0;
        if (glState.isLandscape()) {
            // In landscape the angle decides instead: ANGLE_0 gives 1 and any other angle gives 0.
            if (this.orientation.getAngleRadians() == Orientation.ANGLE_0.getAngleRadians()) {
                flag = 1;
            } else {
                flag = 0;
            }
            // A nonzero rotationOffset flips the result. For example, landscape with ANGLE_0 and
            // an offset first gives 1, then flips to 0.
            if (rotationOffset != 0) {
                flag = 1 - flag;
            }
        }
        return flag;
    }
}
