package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.opengl.Matrix;

/**
 * The matrices the encoder draws camera frames with: the projection, and the texture transform
 * mirrored left to right for the front camera.
 */
public class MatrixHelper {
    private final float[] mirror = new float[16];
    private final boolean mirrored;

    public MatrixHelper(boolean mirrored) {
        this.mirrored = mirrored;
        Matrix.setIdentityM(mirror, 0);
        Matrix.translateM(mirror, 0, 1f, 0f, 0f);
        Matrix.scaleM(mirror, 0, -1f, 1f, 1f);
    }

    /** The projection for a full-frame draw: the given matrix itself. */
    public void computeProjection(float[] in, float[] out) {
        System.arraycopy(in, 0, out, 0, 16);
    }

    /** out = in, mirrored when this helper mirrors and mirror is set. */
    public void adjust(float[] in, float[] out, boolean mirror) {
        if (mirror && mirrored) {
            Matrix.multiplyMM(out, 0, in, 0, this.mirror, 0);
        } else {
            System.arraycopy(in, 0, out, 0, 16);
        }
    }

    /** out = in with the mirror applied when this helper mirrors. */
    public void adjust(float[] in, float[] out) {
        adjust(in, out, true);
    }
}
