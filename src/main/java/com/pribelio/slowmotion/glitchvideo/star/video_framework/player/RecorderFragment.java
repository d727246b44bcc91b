package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.VideoRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.engine.CameraEngine;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.listener.CameraListener;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base video recorder fragment
 */
public class RecorderFragment extends Fragment {

    // Set by markKeepAlive()
    boolean keepScreenOn = false;
    // Background color when not showing camera preview
    protected int backgroundColor = Color.BLACK;
    // Camera surface view and engine
    private CameraSurfaceView surfaceView;
    private CameraEngine engine;
    // Root view
    private View rootView = null;
    // State properties
    private boolean isRecording;

    // Grid option (Can hide it in some cases)
    private boolean gridVisible = false;

    private String filePath;
    public CameraView.CameraViewCallback listener;
    private final static String TAG = "";

    /**
     * Used to notify camera event
     *
     * @param listener CameraListener
     */
    public void addListener(CameraListener listener) {
        this.engine.addListener(listener);
    }

    /**
     * Used to apply parameters to the internal camera engine
     *
     * @param params Hash map to be applied to the filter
     */
    public void applyParameters(HashMap<String, Object> params) {
        if (this.engine != null) {
            this.engine.applyParameters(params);
        }
    }

    /**
     * Used to change camera's zoom level
     *
     * @param value The value to be applied
     */
    public void setZoomLevel(int value) {
        if (this.engine != null) {
            this.engine.setZoomLevel(value);
        }
    }

    /**
     * Used to change camera's flash mode
     *
     * @param mode The flash mode to be applied
     */
    public void setFlashMode(int mode) {
        if (this.engine != null) {
            this.engine.setFlashMode(mode);
        }
    }

    /**
     * Used to query camera's zoom level
     *
     * @return The current zoom level
     */
    public int getZoomLevel() {
        return this.engine.getZoomLevel();
    }

    /**
     * Used to change camera's exposure level
     *
     * @param value The exposure level to be applied
     */
    public void setExposure(int value) {
        if (this.engine != null) {
            this.engine.setExposure(value);
        }
    }

    /**
     * Used to query camera current exposure level
     *
     * @return The current exposure level
     */
    public int getExposure() {
        return engine.getExposure();
    }

    /**
     * Used to query current camera flash state (On / Off)
     *
     * @return True if the flash is on
     */
    public boolean isFlashOn() {
        return engine.isFlashOn();
    }

    /**
     * Used to query whether engine has a particular feature set
     *
     * @param feature The desired feature
     * @return True if supported
     */
    public boolean isFeatureSupported(int feature) {
        return engine.isFeatureSupported(feature);
    }

    /**
     * Used to query all supported camera sizes
     *
     * @return Array list of supported values
     */
    public ArrayList<Integer> getSupportedSizes() {
        return engine.getSupportedSizes();
    }

    /**
     * Used to flip camera (Front - Back)
     */
    public void flipCamera() {
        if (this.engine != null) {
            this.engine.flipCamera();
        }
    }

    /**
     * Used to query engine which camera is active
     *
     * @return True if the front camera is active
     */
    public boolean isFrontCamera() {
        return this.engine.isFrontCamera();
    }

    public void startCamera() {
        if (this.engine != null) {
            this.engine.startCamera();
        }
    }

    /**
     * Used to query whether camera is open
     *
     * @return Whether camera is open
     */
    public boolean isCameraOpen() {
        return this.engine.isCameraOpen();
    }

    /**
     * Used to query whether engine has been set and is ready
     *
     * @return True if the engine is set and ready
     */
    public boolean hasEngine() {
        return engine != null && engine.isReady();
    }

    /**
     * Used to query if a particular camera capture resolution is supported
     *
     * @param width  The width of the capture resolution
     * @param height The height of the capture resolution
     * @return True if supported
     */
    public boolean isSizeSupported(int width, int height) {
        return engine != null && engine.isSizeSupported(width, height);
    }

    /**
     * Used to set preview resolution
     *
     * @param desiredWidth  Desired width
     * @param desiredHeight Desired height
     */
    public void setPreviewSize(int desiredWidth, int desiredHeight) {
        if (engine != null) {
            engine.setPreviewSize(desiredWidth, desiredHeight);
        }
    }

    /**
     * Change Grid visibility
     *
     * @param gridVisible Whether the grid should be visible or not
     */
    public void setGridVisible(boolean gridVisible) {
        if (surfaceView == null) {
            this.gridVisible = gridVisible;
            return;
        }
        surfaceView.setGridVisibility(gridVisible);
    }

    /**
     * Used to query if the grid is visible or not
     *
     * @return Whether the grid is visible or not
     */
    public boolean isGridVisible() {
        if (surfaceView == null) {
            return gridVisible;
        }
        return surfaceView.isGridVisible();
    }

    /**
     * Used to query camera available capture width
     *
     * @return Width
     */
    public int getCameraWidth() {
        if (engine != null) {
            return engine.getCameraWidth();
        }
        return 0;
    }

    /**
     * Used to query camera available capture height
     *
     * @return Height
     */
    public int getCameraHeight() {
        if (engine != null) {
            return engine.getCameraHeight();
        }
        return 0;
    }

    /**
     * Used to query camera frame rate
     *
     * @return Value
     */
    public int getFrameRate() {
        return this.engine.getFrameRate();
    }

    /**
     * Used to query recorded video duration
     *
     * @return Duration in microseconds
     */
    public long getRecordedTime() {
        return this.engine.getRecordedTime();
    }

    /**
     * Used to change engine main mode
     *
     * @param mode The new mode to be applied
     */
    public void setCameraMode(int mode) {
        if (this.engine != null) {
            this.engine.setCameraMode(mode);
        }
    }

    /**
     * Used to apply recording options
     *
     * @param params Hash map containing the options
     */
    public void setRecordingOptions(HashMap<String, Object> params) {
        if (this.engine != null) {
            this.engine.setRecordingOptions(params);
        }
    }

    /**
     * Used to update camera focus mode
     *
     * @param mode user selected mode
     */
    public void setFocusMode(int mode) {
        engine.setFocusMode(mode);
    }

    /**
     * Used to switch camera filters
     *
     * @param params Filter parameters to control the filtering properties
     */
    public void switchFilter(HashMap<String, Object> params) {
        int filterId = (Integer) params.get("FILTER_ID");
        switch ((Integer) params.get("FILTER_TYPE")) {
            case 0:
                setRecordingOptions(params);
                setFocusMode(1);
                break;
            case 1:
                setCameraMode(filterId);
                setFocusMode(0);
                break;
            default:
                // Apply both camera mode and recording options
                setCameraMode(filterId);
                setRecordingOptions(params);
                break;
        }
    }

    /**
     * Used to begin recording from the camera
     */
    public void startRecording(String filePath, boolean encodingForTik) {
        surfaceView.setKeepScreenOn(true);
        beginRecording(filePath, encodingForTik);
    }

    /**
     * Used to stop recording
     */
    public void stopRecording() {
        if (engine != null) {
            engine.stopRecording();
        }
    }

    /**
     * Used to pause the running recording session
     */
    public void pauseRecording() {
        if (engine != null) {
            engine.pauseRecording();
        }
    }

    /**
     * Used to resume a paused recording session
     */
    public void resumeRecording() {
        if (engine != null) {
            engine.resumeRecording();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Used to notify camera recording events
     *
     * @param listener CameraViewCallback interface
     */
    protected void setRecordingListener(CameraView.CameraViewCallback listener) {
        this.listener = listener;
    }

    private void beginRecording(String filePath, boolean encodingForTik) {
        this.filePath = filePath;
        engine.setPaused(false);
        engine.setOutputFile(new File(filePath), encodingForTik);
        engine.setRecording(true);
        isRecording = true;
    }

    public void stopPreview() {
        isRecording = false;
        engine.setRecording(false);
        surfaceView.setKeepScreenOn(false);
    }

    public RecorderFragment() {
        engine = new CameraEngine();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recorder, container, false);
        surfaceView = v.findViewById(R.id.cameraSurfaceView);
        surfaceView.setGridVisibility(this.gridVisible);
        surfaceView.setBackgroundColor(this.backgroundColor);

        // Camera engine preview callback
        engine.setEngineCallback(new CameraEngine.EngineCallback() {
            @Override
            public void onPreviewStarted() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null) {
                            surfaceView.setBackgroundColor(0);
                            surfaceView.invalidate();
                        } else {
                            Log.w(TAG, "No SurfaceView");
                        }
                    }
                });
            }

            @Override
            public void onPreviewStopped() {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null) {
                            surfaceView.setBackgroundColor(backgroundColor);
                            surfaceView.invalidate();
                        }
                    }
                });
            }
        });
        // Camera engine stopped recording callback
        engine.setStopListener(new Recorder.StopListener() {
            @Override
            public boolean onRecordingStopped(String file) {
                // If already stopped, nothing to notify
                if (!isRecording) {
                    return true;
                }
                // Mark result as already stopped
                isRecording = false;
                // Post runnable
                surfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notify user if available
                        if (listener != null) {
                            listener.didStopRecording();
                        }
                    }
                });

                return true;
            }
        }, surfaceView);

        this.rootView = v;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView != null && rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                    updateDisplayRotation();
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return v;
    }

    /**
     * Used to query whether the camera has been initialized
     *
     * @return True if the camera has been initialized
     */
    public boolean isInitialized() {
        return engine != null && engine.isInitialized();
    }

    /**
     * Used to open defined camera and initialize the controls
     */
    public void openCamera() {
        // Check if activity is available
        if (getActivity() == null) {
            return;
        }
        this.engine.openCamera();
    }

    /**
     * Used to select the front or back camera
     */
    public void useFrontCamera(boolean isFront) {
        this.engine.useFrontCamera(isFront);
    }

    /**
     * Used to Release camera resources
     */
    public void closeCamera() {
        this.engine.closeCamera();
    }

    /**
     * Used to mark whether audio should be muted or not
     *
     * @param muted Mute condition
     */
    public void setAudioMuted(boolean muted) {
        this.engine.setAudioMuted(muted);
    }

    /**
     * Used to run actions on UI thread
     *
     * @param runnable The action to be run on UI thread
     */
    public void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Used to hide surface view
     */
    public void hideSurface() {
        this.surfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Used to show surface
     */
    public void showSurface() {
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Used to hide surface view
     */
    public void hideSurfaceView() {
        this.surfaceView.setVisibility(View.INVISIBLE);
    }

    /**
     * Used to set Empty background color
     */
    public void setEmptyBackground() {
        this.surfaceView.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.video_empty_preview_color));
    }

    /**
     * Used to set camera video renderer
     *
     * @param dataRenderer Renderer implementation
     */
    public void setVideoRenderer(VideoRenderer dataRenderer) {
        this.engine.setVideoRenderer(dataRenderer);
    }

    /**
     * Used to set a playback listener on the engine
     *
     * @param playbackListener listener object to notify events
     */
    public void setPlaybackListener(PlaybackController.PlaybackListener playbackListener) {
        this.engine.setPlaybackListener(playbackListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Add surface holder for camera output preview
        this.surfaceView.getHolder().addCallback(this.engine);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        this.engine.closeCamera();
        super.onStop();
    }

    /**
     * Sets the keep-alive flag
     */
    public void markKeepAlive() {
        this.keepScreenOn = true;
    }

    public boolean isPreviewing() {
        return this.engine.isRecording();
    }

    @Override
    public void onDestroy() {
        this.engine.destroy();
        releaseResources();
        super.onDestroy();
    }

    private void releaseResources() {
        if (engine != null) {
            engine = null;
        }
        if (filePath != null) {
            filePath = null;
        }
        if (surfaceView != null) {
            surfaceView = null;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Used to update rotation value based on the user device
     */
    private void updateDisplayRotation() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        boolean isPortrait = false;
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    isPortrait = true;
                    break;
            }
        }

        if (rootView != null) {
            final boolean finalPortrait = isPortrait;
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int layoutWidth = rootView.getWidth();
                    int layoutHeight = rootView.getHeight();
                    if (engine != null) {
                        engine.setLayoutSize(layoutWidth, layoutHeight, finalPortrait);
                    }
                }
            });
        }
    }

    public boolean isZoomSupported() {
        return engine.isZoomSupported();
    }

    public boolean isFlashSupported() {
        return engine.isFlashSupported();
    }

    public boolean isAutoFocusSupported() {
        return engine.isAutoFocusSupported();
    }


    public float getMaxZoom() {
        return engine.getMaxZoom();
    }

    public ArrayList<Integer> getZoomRatios() {
        return engine.getZoomRatios();
    }

    public boolean isExposureSupported() {
        return engine.isExposureSupported();
    }

    public void setFocusPoint(float x, float y) {
        engine.setFocusPoint(x, y);
    }

    public ArrayList<RecordingPreset> getPreviewSizes() {
        return engine.getPreviewSizes();
    }
}
