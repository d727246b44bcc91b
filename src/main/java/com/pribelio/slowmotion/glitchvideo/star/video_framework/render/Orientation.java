/*
 * Four rotation constants, each holding its angle in radians and a code that marks the 90 and 270
 * degree ones as landscape. Enum constants are single shared instances, so the mutable flags
 * (front camera, real landscape, inverted, extra rotation, aspect ratio, offscreen) are global:
 * setting one on ANGLE_90 changes it for every holder. Many getters are aliases that return
 * angleRadians, isLandscape, realLandscape, inverted or frontCamera.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

public enum Orientation {
    /**
     * isLandscape tests for code 0, so ANGLE_90 and ANGLE_270 are the landscape constants.
     */
    ANGLE_0(0, 1), ANGLE_90(1.570795f, 0), ANGLE_180(3.14159f, 1), ANGLE_270(4.712385f, 0);

    private float angleRadians;
    private boolean realLandscape = false;
    private boolean inverted = false;
    private boolean frontCamera = false;
    private int orientationCode;
    private float extraRotation = 0f;
    private float aspectRatio = 0f;
    private boolean offscreen = false;

    Orientation(float angleRadians, int orientationCode) {
        this.angleRadians = angleRadians;
        this.orientationCode = orientationCode;
    }

    public static Orientation fromDegrees(int degrees) {
        switch (degrees) {
            case 90:
                return ANGLE_90;
            case 180:
                return ANGLE_180;
            case 270:
                return ANGLE_270;
            // Any other value, including 360 or a negative angle, falls back to ANGLE_0.
            default:
                return ANGLE_0;
        }
    }

    public float getAngleRadians() {
        return angleRadians;
    }

    public void setRealLandscape(boolean realLandscape) {
        this.realLandscape = realLandscape;
    }

    public boolean isRealLandscape() {
        return realLandscape;
    }

    public boolean isLandscape() {
        return (orientationCode == 0);
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setFrontCamera(boolean isFront) {
        this.frontCamera = isFront;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setExtraRotation(float rotationDegree) {
        extraRotation = rotationDegree;
    }

    public float getExtraRotation() {
        return extraRotation;
    }

    public boolean isInverted() {
        return inverted;
    }

    public float getAngle() {
        return angleRadians;
    }

    public float getValue() {
        return angleRadians;
    }

    public float getRadians() {
        return angleRadians;
    }

    /**
     * The angle in degrees (0, 90, 180 or 270).
     */
    public float getRotation() {
        // Rounding absorbs the shortened radians: 1.570795 is just under 90 degrees and returns
        // 90.
        return Math.round(Math.toDegrees(angleRadians));
    }

    /**
     * Turned by 90 or 270 degrees.
     */
    public boolean isRotated() {
        // Same result as isLandscape, so true for ANGLE_90 and ANGLE_270, as with isPortrait,
        // isVertical and needsRotation below.
        return isLandscape();
    }

    public boolean isPortrait() {
        return isLandscape();
    }

    public boolean isVertical() {
        return isLandscape();
    }

    public boolean needsRotation() {
        return isLandscape();
    }

    /**
     * Turned by 0 or 180 degrees.
     */
    public boolean isHorizontal() {
        // True for ANGLE_0 and ANGLE_180.
        return !isLandscape();
    }

    public boolean isMirrored() {
        return realLandscape;
    }

    public boolean isFlipped() {
        return realLandscape;
    }

    public boolean isLocked() {
        return realLandscape;
    }

    public boolean isInputMirrored() {
        return inverted;
    }

    public boolean isReversed() {
        return inverted;
    }

    public boolean isOutputMirrored() {
        return frontCamera;
    }

    /**
     * Sets the frame's width-to-height ratio; 0 when it is not known.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean isFixedAspect() {
        return aspectRatio > 0f;
    }

    public boolean isSquare() {
        // Within 0.01 of 1, so 1.005 counts as square, while the default of 0 does not.
        return Math.abs(aspectRatio - 1f) < 0.01f;
    }

    /**
     * Whether frames are drawn for an offscreen target (export) rather than the view.
     */
    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    public boolean isOffscreen() {
        return offscreen;
    }

    @Override
    public String toString() {
        return "Orientation:[ " + angleRadians + ", Real Landscape:" + realLandscape + ", Landscape:" + isLandscape() + ", Front Camera:" + frontCamera + ", Inverted:" + inverted + " ]";
    }
}
