/*
 * Draws the frame through its program with a fixed 4x4 color matrix as the colorMatrix uniform,
 * using the base transform and the pre-draw phase. init looks the uniform up after the base init;
 * a GLException clears colorMatrixReady so draw still renders, only without the upload.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.opengl.GLException;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class ColorMatrixFilter extends BaseFilter {

    /**
     * Sixteen values sent as a single 4x4 matrix on every draw; the array is shared by all
     * instances and never changed.
     */
    private static final float[] COLOR_MATRIX = new float[] {
            0.3588f, 0.7044f, 0.1368f, 0.0f,
            0.2990f, 0.5870f, 0.1140f, 0.0f,
            0.2392f, 0.4696f, 0.0912f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    private int colorMatrixHandle;

    private boolean colorMatrixReady;

    ColorMatrixFilter(GlContext glRenderer) {
        super(glRenderer, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean isSameContext) {
        super.init(isSameContext);

        // A missing color matrix uniform is tolerated; the matrix is then simply not set.
        try {
            colorMatrixHandle = GlUtil.getUniformLocation(program.handle, "colorMatrix");
            colorMatrixReady = true;
        } catch (GLException e) {
            colorMatrixReady = false;
        }
    }

    @Override
    public void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                     float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {

        applyTransform(viewMatrix);
        glRenderer.prepareDraw(program, modelMatrix, vxBuffer, vxCount, texMatrix, texBuffer, sourceTexture, texStride);

        // Set between prepareDraw, which receives the program, and executeDraw, since OpenGL
        // uniform calls apply to the program in use.
        if (colorMatrixReady) {
            GlUtil.setUniformMatrix(colorMatrixHandle, 1, false, COLOR_MATRIX, 0);
        }

        glRenderer.executeDraw(program, frameGeometry.drawMode, frameGeometry.vertexCount);
    }
}
