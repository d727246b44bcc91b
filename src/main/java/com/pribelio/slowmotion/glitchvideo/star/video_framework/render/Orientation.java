package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

public enum Orientation {
    ANGLE_0(0, 1), ANGLE_90(1.570795f, 0), ANGLE_180(3.14159f, 1), ANGLE_270(4.712385f, 0);

    private float angleRadians;
    private boolean realLandscape = false;
    private boolean inverted = false;
    private boolean frontCamera = false;
    private int orientationCode;
    private float extraRotation = 0f;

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

    @Override
    public String toString() {
        return "Orientation:[ " + angleRadians + ", Real Landscape:" + realLandscape + ", Landscape:" + isLandscape() + ", Front Camera:" + frontCamera + ", Inverted:" + inverted + " ]";
    }
}
