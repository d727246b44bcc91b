/*
 * Recolors the frame by uploading a fixed 4x4 color matrix to the shader's colorMatrix uniform on
 * each draw. The location is looked up once per program load. If that lookup throws, the effect
 * still draws but never sets the matrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import android.opengl.GLException;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class GrayscaleEffect extends Filter2 {
    /**
     * Static and shared by every instance. It is uploaded with transpose false, so under OpenGL's
     * column-major rule each row written here is read as one column.
     */
    private static final float[] grayscaleMatrix = {
            0.3588f, 0.7044f, 0.1368f, 0f,
            0.299f, 0.587f, 0.114f, 0f,
            0.2392f, 0.4696f, 0.0912f, 0,
            0, 0, 0, 1
    };
    private int matrixLoc;
    private boolean matrixSupported;

    GrayscaleEffect(RenderContext context) {
        super(context, 9, 7, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        try {
            matrixLoc = GlHelper.getUniformLocation(program.programId, "colorMatrix");
            matrixSupported = true;
        } catch (GLException e) {
            matrixSupported = false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, pvtBuffer, pvtOffset, texMatrix, tcBuffer, tcStride, tcOffset);
        // The upload is skipped when the lookup failed, because there is no valid location to
        // write the matrix to.
        if (matrixSupported) {
            GlHelper.setUniformMatrix4(matrixLoc, 1, false, grayscaleMatrix, 0);
        }
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }
}
