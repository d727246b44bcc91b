package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.Matrix;

/**
 * Static helpers for 4x4 column-major matrices (float[16]). Angles are in radians. The two-matrix
 * forms post-multiply: out = in x transform.
 */
public class GlMatrix {

    private GlMatrix() {
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    /**
     * out = a x b; out may be a or b.
     */
    public static void multiply(float[] a, float[] b, float[] out) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, a, 0, b, 0);
        copy(result, out);
    }

    /**
     * Scales the matrix in place by the (x, y, z) vector.
     */
    public static void multiply(float[] vector, float[] matrix) {
        Matrix.scaleM(matrix, 0, vector[0], vector[1], vector[2]);
    }

    /**
     * Sets out to a rotation about the z axis.
     */
    public static void rotate(float radians, float[] out) {
        setRotation(radians, out);
    }

    /**
     * out = in x rotation about the z axis.
     */
    public static void rotate(float[] in, float[] out, float radians) {
        rotate(in, out, radians, 2);
    }

    /**
     * out = in x rotation about the x (0), y (1) or z (2) axis; returns out.
     */
    public static float[] rotate(float[] in, float[] out, float radians, int axis) {
        float[] rotation = new float[16];
        rotate(in, rotation, out, radians, axis);
        return out;
    }

    /**
     * scratch = rotation about the x (0), y (1) or z (2) axis; out = in x scratch.
     */
    public static void rotate(float[] in, float[] scratch, float[] out, float radians, int axis) {
        Matrix.setRotateM(scratch, 0, (float) Math.toDegrees(radians),
                axis == 0 ? 1f : 0f, axis == 1 ? 1f : 0f, axis == 2 ? 1f : 0f);
        multiply(in, scratch, out);
    }

    public static void rotateMatrix(float[] in, float[] out, float radians) {
        rotate(in, out, radians, 2);
    }

    /**
     * Sets out to a scale by the (x, y, z) vector.
     */
    public static void scale(float[] vector, float[] out) {
        setScale(vector, out);
    }

    /**
     * out = in x scale(sx, sy, 1).
     */
    public static void scale(float[] in, float[] out, float sx, float sy) {
        float[] scale = new float[16];
        Matrix.setIdentityM(scale, 0);
        Matrix.scaleM(scale, 0, sx, sy, 1f);
        multiply(in, scale, out);
    }

    /**
     * Sets out to a translation by the (x, y, z) vector.
     */
    public static void translate(float[] vector, float[] out) {
        setTranslation(vector, out);
    }

    /**
     * out = in x translation(x, y).
     */
    public static void translate(float[] in, float[] out, float x, float y) {
        translate(in, new float[16], out, x, y);
    }

    /**
     * scratch = translation(x, y); out = in x scratch.
     */
    public static void translate(float[] in, float[] scratch, float[] out, float x, float y) {
        Matrix.setIdentityM(scratch, 0);
        Matrix.translateM(scratch, 0, x, y, 0f);
        multiply(in, scratch, out);
    }

    public static void translation(float[] vector, float[] out) {
        setTranslation(vector, out);
    }

    public static void setRotation(float radians, float[] out) {
        Matrix.setRotateM(out, 0, (float) Math.toDegrees(radians), 0f, 0f, 1f);
    }

    public static void setScale(float[] vector, float[] out) {
        Matrix.setIdentityM(out, 0);
        Matrix.scaleM(out, 0, vector[0], vector[1], vector.length > 2 ? vector[2] : 1f);
    }

    public static void setTranslation(float[] vector, float[] out) {
        Matrix.setIdentityM(out, 0);
        Matrix.translateM(out, 0, vector[0], vector[1], vector.length > 2 ? vector[2] : 0f);
    }
}
