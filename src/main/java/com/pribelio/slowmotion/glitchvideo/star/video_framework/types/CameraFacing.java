/*
 * Two camera constants, VZFrontCamera first with ordinal 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum CameraFacing {
    VZFrontCamera,
    VZBackCamera
}
