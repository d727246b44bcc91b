/*
 * Callbacks for camera engine events: setup, opening and closing, mode switches, lens flips, zoom,
 * flash, exposure and focus changes, errors, the first rendered frames and the start of recording.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.listener;

/**
 * Events of the camera engine.
 */
public interface CameraListener {
    void onCameraInitialized();

    void onCameraOpened();

    void onCameraClosed();

    void onCameraModeSwitched();

    void onCameraFlipped(boolean isFront);

    void onFirstFrameAfterFlip();

    void onZoomChanged(boolean zoom);

    void onCameraFlashToggled(boolean isOn);

    void onExposureChanged();

    void onAutoFocusChanged(boolean focus);

    void onFocusFinished(boolean state);

    void onCameraError();

    void onFirstFrameRendered();

    void onRecordingStarted();
}
