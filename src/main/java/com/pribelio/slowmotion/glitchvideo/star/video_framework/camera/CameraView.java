/*
 * Declares the recording camera component: the host registers a CameraViewCallback, sets the
 * facing, recording preset, aspect mode and theme filter, and places the view on screen through
 * getFragment; isPresetSupported lets it test a preset before applying it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.camera;

import android.support.v4.app.Fragment;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.CameraFacing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

/**
 * A camera preview that records; the host hears of its events through {@link CameraViewCallback}.
 */
public interface CameraView {

    void setCameraListener(CameraViewCallback cameraListener);

    void setCameraFacing(CameraFacing cameraFacing);

    void applyRecordingPresetParam(RecordingPreset recordingPreset);

    boolean isPresetSupported(RecordingPreset preset);

    void setAspectMode(AspectMode aspectMode);

    void applyFilterTheme(ThemeType filterTheme);

    Fragment getFragment();

    /**
     * Camera and recording events, sent to the screen that hosts the camera.
     */
    interface CameraViewCallback {
        /**
         * Only onFocusFinished and didSwitchCameraToMode carry a value; every other event is a
         * bare notification.
         */
        void onCameraInitialized();

        void onCameraOpened();

        void onCameraClosed();

        void onFirstFrameRendered();

        void onCameraFlipped();

        void onFirstFrameAfterFlip();

        void onCameraFlashToggled();

        void onFocusFinished(boolean succeeded);

        void onCameraError();

        void didStartRecording();

        void didStopRecording();

        /**
         * Carries the preset the camera has switched to.
         */
        void didSwitchCameraToMode(RecordingPreset preset);
    }
}
