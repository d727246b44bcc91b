/*
 * Runs one android.hardware.Camera for a recorder screen, splitting work between the calling
 * thread, which opens, configures and closes the camera, and a HandlerThread that owns the EGL
 * context, the OES texture the camera fills, the PlaybackController drawing each frame with the
 * current flavour and filter onto the SurfaceHolder's surface, and the Recorder. surfaceCreated
 * sets up GL there; the preview starts once both camera and texture exist, each onFrameAvailable
 * posts a draw, and recording start and stop are posted too, so they run beside the frames.
 * CameraListener objects hear every event through a copy of the listener list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.engine;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.VideoRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.listener.CameraListener;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Drives the device camera for RecorderFragment: opens it, sets its parameters (size, zoom,
 * flash, exposure, focus), draws its frames through the effect chain onto the preview surface
 * on a GL thread and, while recording, hands every frame to a {@link Recorder}.
 */
public class CameraEngine implements SurfaceHolder.Callback, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "CameraEngine";
    private static final int BIT_RATE = 6000000;

    /**
     * Told when frames start and stop reaching the preview.
     */
    public interface EngineCallback {
        void onPreviewStarted();

        void onPreviewStopped();
    }

    /**
     * Synchronized because listeners are added from the calling thread while the render thread
     * fires events to them; events go to a copy taken by snapshot.
     */
    private final List<CameraListener> listeners = Collections.synchronizedList(new ArrayList<CameraListener>());
    private EngineCallback engineCallback;
    private Recorder.StopListener stopListener;
    private View stopView;
    private VideoRenderer videoRenderer;
    private PlaybackController.PlaybackListener playbackListener;

    private Camera camera;
    private Camera.Parameters parameters;
    private boolean useFront;
    private boolean initialized;
    private boolean previewing;
    /**
     * Set by flipCamera around the reopen so the first frame drawn afterwards reports
     * onFirstFrameAfterFlip; drawFrame clears it.
     */
    private boolean flipping;
    /**
     * Armed by each preview start so only the next drawn frame fires the first-frame callbacks.
     */
    private boolean firstFrame;
    /**
     * Wanted preview size; applySize picks the nearest supported one into cameraWidth and
     * cameraHeight.
     */
    private int desiredWidth = 1280;
    private int desiredHeight = 720;
    private int cameraWidth;
    private int cameraHeight;
    /**
     * View size in pixels, from setLayoutSize or the first surfaceChanged; zero until known, which
     * disables tap-to-focus and leaves the GL viewport unchanged.
     */
    private int layoutWidth;
    private int layoutHeight;
    private boolean portrait = true;
    /**
     * The value last given to setExposure, kept as given and unclamped, even when the camera has
     * no exposure compensation.
     */
    private int exposure;
    private boolean flashOn;
    /**
     * -1 until setCameraMode is called; startRecorder then passes 100 as the filter id.
     */
    private int cameraMode = -1;
    private boolean audioMuted;

    /**
     * The flavour given through applyParameters; until then the app's active flavour is used.
     */
    private HashMap<String, Object> flavourInfo;
    private HashMap<String, Object> recordingOptions;

    private File outputFile;
    private boolean encodingForTik;
    /**
     * recording changes on the calling thread at once, while recorder is set and cleared on the
     * render thread and read from the calling thread; both are volatile so each side sees the
     * other's latest write.
     */
    private volatile boolean recording;
    private boolean paused;
    private volatile Recorder recorder;
    /**
     * Length of the last finished recording, reported by getRecordedTime once the recorder is
     * gone; reset to 0 when a new one starts.
     */
    private long lastRecordedTime;

    /**
     * These belong to the render thread: setUpGl creates them and releaseGl frees them there, and
     * drawFrame uses them in between.
     */
    private HandlerThread renderThread;
    private Handler renderHandler;
    private SurfaceHolder surfaceHolder;
    private EglCore eglCore;
    private EglSurface displaySurface;
    private SurfaceTexture cameraTexture;
    private int textureId;
    private PlaybackController previewRenderer;
    private final float[] texMatrix = new float[16];

    public CameraEngine() {
        renderThread = new HandlerThread("CameraEngine");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
    }

    public void addListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setEngineCallback(EngineCallback callback) {
        this.engineCallback = callback;
    }

    /**
     * @param view the stop is reported through this view's message queue
     */
    public void setStopListener(Recorder.StopListener listener, View view) {
        this.stopListener = listener;
        this.stopView = view;
    }

    public void setVideoRenderer(VideoRenderer renderer) {
        this.videoRenderer = renderer;
    }

    /**
     * previewRenderer exists only after setUpGl, which passes the stored listener to each renderer
     * it creates, so a listener set earlier is not lost.
     */
    public void setPlaybackListener(PlaybackController.PlaybackListener listener) {
        this.playbackListener = listener;
        if (previewRenderer != null) {
            previewRenderer.setPlaybackListener(listener);
        }
    }

    // ---- camera ----

    public void useFrontCamera(boolean front) {
        this.useFront = front;
    }

    public boolean isFrontCamera() {
        return useFront;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReady() {
        return camera != null && parameters != null;
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    /**
     * True while frames are being captured into a recording (the fragment allows preset and theme
     * changes only when this is false, and stops a recording only when it is true).
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * Does nothing when a camera is already open. Listeners hear onCameraInitialized and then
     * onCameraOpened, and the preview starts here only if setUpGl has already made the camera
     * texture; otherwise setUpGl's own call starts it later. Camera.open reports a busy or missing
     * camera as a RuntimeException, which clears camera and parameters and reports onCameraError.
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(findCamera(useFront));
            parameters = camera.getParameters();
            initialized = true;
            applySize();
            for (CameraListener l : snapshot()) {
                l.onCameraInitialized();
            }
            for (CameraListener l : snapshot()) {
                l.onCameraOpened();
            }
            startPreviewIfReady();
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera failed", e);
            camera = null;
            parameters = null;
            for (CameraListener l : snapshot()) {
                l.onCameraError();
            }
        }
    }

    /**
     * Opens the camera when closed; for an open camera it only restarts a stopped preview.
     */
    public void startCamera() {
        if (camera == null) {
            openCamera();
        } else {
            startPreviewIfReady();
        }
    }

    public void closeCamera() {
        // Stopping a recording only posts stopRecorder to the render thread, so the recorder may
        // still be finishing after the camera is released; onCameraClosed is sent even when no
        // camera was open.
        if (recording) {
            setRecording(false);
        }
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "closeCamera", e);
            }
            camera = null;
            parameters = null;
        }
        initialized = false;
        if (previewing) {
            previewing = false;
            if (engineCallback != null) {
                engineCallback.onPreviewStopped();
            }
        }
        for (CameraListener l : snapshot()) {
            l.onCameraClosed();
        }
    }

    public void flipCamera() {
        // Refused while recording. With an open camera the device is closed and reopened on the
        // other facing, so listeners hear onCameraClosed, onCameraInitialized and onCameraOpened
        // before onCameraFlipped; with a closed camera only the choice for the next open changes.
        if (recording) {
            return;
        }
        useFront = !useFront;
        boolean open = camera != null;
        if (open) {
            flipping = true;
            closeCamera();
            openCamera();
        }
        for (CameraListener l : snapshot()) {
            l.onCameraFlipped(useFront);
        }
    }

    public void destroy() {
        closeCamera();
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
        // quitSafely lets the messages already queued, including releaseGl and any stopRecorder
        // posted by closeCamera, run before the render thread ends.
        renderThread.quitSafely();
    }

    /**
     * Returns the first camera with the wanted facing, else camera 0, so asking for the front
     * camera on a device with only a back camera opens camera 0.
     */
    private static int findCamera(boolean front) {
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies under the list's lock, so a listener that adds another during a callback does not
     * disturb the loop.
     */
    private List<CameraListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    // ---- sizes ----

    public void setPreviewSize(int width, int height) {
        // The size is always stored; it is applied now only to an open camera that is not
        // recording, otherwise at the next open, and the preview is stopped around the change and
        // restarted only if it was running.
        desiredWidth = width;
        desiredHeight = height;
        if (camera != null && !recording) {
            boolean wasPreviewing = previewing;
            if (wasPreviewing) {
                camera.stopPreview();
                previewing = false;
            }
            applySize();
            for (CameraListener l : snapshot()) {
                l.onCameraModeSwitched();
            }
            if (wasPreviewing) {
                startPreviewIfReady();
            }
        }
    }

    /**
     * An exact match wins at once; otherwise the tallest size no taller than desired is kept,
     * width aside, and the first listed size is the fallback when all are taller. Desired 1280x720
     * with 1920x1080, 960x720, 1280x720: 1920x1080 is too tall, 960x720 is kept, then 1280x720
     * matches exactly. With no sizes nothing changes.
     */
    private void applySize() {
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == desiredWidth && size.height == desiredHeight) {
                best = size;
                break;
            }
            if (size.height <= desiredHeight && (best == null || size.height > best.height)) {
                best = size;
            }
        }
        if (best == null && !parameters.getSupportedPreviewSizes().isEmpty()) {
            best = parameters.getSupportedPreviewSizes().get(0);
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            cameraWidth = best.width;
            cameraHeight = best.height;
            setParameters();
        }
    }

    public int getCameraWidth() {
        return cameraWidth;
    }

    public int getCameraHeight() {
        return cameraHeight;
    }

    public int getFrameRate() {
        return parameters != null ? parameters.getPreviewFrameRate() : 30;
    }

    public boolean isSizeSupported(int width, int height) {
        if (parameters == null) {
            return false;
        }
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param feature a capture height (480, 720 or 1080)
     */
    public boolean isFeatureSupported(int feature) {
        return getSupportedSizes().contains(feature);
    }

    /**
     * @return the heights of the supported capture sizes
     */
    public ArrayList<Integer> getSupportedSizes() {
        ArrayList<Integer> heights = new ArrayList<>();
        if (parameters != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (!heights.contains(size.height)) {
                    heights.add(size.height);
                }
            }
        }
        return heights;
    }

    /**
     * A preset is listed only for its exact size, in the fixed order 640x480, 1280x720, 1920x1080.
     */
    public ArrayList<RecordingPreset> getPreviewSizes() {
        ArrayList<RecordingPreset> presets = new ArrayList<>();
        if (isSizeSupported(640, 480)) {
            presets.add(RecordingPreset.VZRecordingPreset640X480);
        }
        if (isSizeSupported(1280, 720)) {
            presets.add(RecordingPreset.VZRecordingPreset1280X720);
        }
        if (isSizeSupported(1920, 1080)) {
            presets.add(RecordingPreset.VZRecordingPreset1920X1080);
        }
        return presets;
    }

    /**
     * portrait swaps the axes used by tap-to-focus and the width and height given to the recorder.
     */
    public void setLayoutSize(int width, int height, boolean portrait) {
        this.layoutWidth = width;
        this.layoutHeight = height;
        this.portrait = portrait;
    }

    // ---- zoom, flash, exposure, focus ----

    public boolean isZoomSupported() {
        return parameters != null && parameters.isZoomSupported();
    }

    public float getMaxZoom() {
        return isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public ArrayList<Integer> getZoomRatios() {
        return isZoomSupported() ? new ArrayList<>(parameters.getZoomRatios()) : new ArrayList<Integer>();
    }

    public int getZoomLevel() {
        return isZoomSupported() ? parameters.getZoom() : 0;
    }

    public void setZoomLevel(int value) {
        if (!isZoomSupported()) {
            return;
        }
        // The level is clamped to 0..max, but listeners get value > 0 from the value as passed: -5
        // sets zoom 0 and reports false, 50 on a camera with max 30 sets 30 and reports true.
        parameters.setZoom(Math.max(0, Math.min(value, parameters.getMaxZoom())));
        setParameters();
        for (CameraListener l : snapshot()) {
            l.onZoomChanged(value > 0);
        }
    }

    /**
     * Flash counts as supported only when the camera offers torch mode, the one setFlashMode turns
     * on.
     */
    public boolean isFlashSupported() {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * @param mode 0 turns the torch off, any other value on
     */
    public void setFlashMode(int mode) {
        if (!isFlashSupported()) {
            return;
        }
        flashOn = mode != 0;
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        setParameters();
        for (CameraListener l : snapshot()) {
            l.onCameraFlashToggled(flashOn);
        }
    }

    public boolean isExposureSupported() {
        return parameters != null && parameters.getMaxExposureCompensation() > parameters.getMinExposureCompensation();
    }

    public int getExposure() {
        return exposure;
    }

    /**
     * @param value 0..100, mapped onto the camera's exposure compensation range
     */
    public void setExposure(int value) {
        exposure = value;
        if (!isExposureSupported()) {
            return;
        }
        int min = parameters.getMinExposureCompensation();
        int max = parameters.getMaxExposureCompensation();
        // Integer arithmetic: with a range of -12 to 12, 50 gives -12 + 24*50/100 = 0 and 33 gives
        // -12 + 792/100 = -5; values outside 0..100 are clamped first, so 150 gives 12.
        parameters.setExposureCompensation(min + (max - min) * Math.max(0, Math.min(100, value)) / 100);
        setParameters();
        for (CameraListener l : snapshot()) {
            l.onExposureChanged();
        }
    }

    public boolean isAutoFocusSupported() {
        if (parameters == null) {
            return false;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * @param mode 0 focuses continuously for video, 1 uses single auto focus
     */
    public void setFocusMode(int mode) {
        // A mode the camera lacks is ignored without telling listeners; on success they get true
        // for single auto focus.
        if (parameters == null) {
            return;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        String wanted = mode == 0 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO;
        if (modes != null && modes.contains(wanted)) {
            parameters.setFocusMode(wanted);
            setParameters();
            for (CameraListener l : snapshot()) {
                l.onAutoFocusChanged(mode != 0);
            }
        }
    }

    /**
     * Focuses on a point of the preview, given in view pixels.
     */
    public void setFocusPoint(float x, float y) {
        if (camera == null || !isAutoFocusSupported() || layoutWidth <= 0 || layoutHeight <= 0) {
            notifyFocus(false);
            return;
        }
        // Maps view pixels to the camera's -1000..1000 area space. Portrait 1080x1920 layout, tap
        // at (540, 480): fx = 0, fy = 500 - 1000 = -500; rotating gives fx = -500, fy = 0, so the
        // area is (-600, -100, -400, 100).
        int fx = (int) (x / layoutWidth * 2000 - 1000);
        int fy = (int) (y / layoutHeight * 2000 - 1000);
        if (portrait) {
            int t = fx;
            fx = fy;
            fy = -t;
        }
        // A 200-unit square around the point, cut at the edges of the range, with weight 1000.
        Rect area = new Rect(clamp(fx - 100), clamp(fy - 100), clamp(fx + 100), clamp(fy + 100));
        ArrayList<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(area, 1000));
        try {
            // Any pending focus is cancelled and the mode set to auto, which replaces a continuous
            // mode chosen through setFocusMode.
            camera.cancelAutoFocus();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            setParameters();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    notifyFocus(success);
                }
            });
        } catch (RuntimeException e) {
            notifyFocus(false);
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    private void notifyFocus(boolean success) {
        for (CameraListener l : snapshot()) {
            l.onFocusFinished(success);
        }
    }

    /**
     * A rejected change is logged and dropped, but this object's parameters keep the rejected
     * value, so getters such as getZoomLevel read it back.
     */
    private void setParameters() {
        if (camera != null && parameters != null) {
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "setParameters", e);
            }
        }
    }

    // ---- effects ----

    /**
     * Applies a flavour (theme, filter and effect map) to the preview and to the recording.
     */
    public void applyParameters(final HashMap<String, Object> params) {
        // null leaves the previous flavour. The map is stored at once, for later recorders and for
        // a renderer made later by setUpGl, and passed to the current renderer on the render
        // thread.
        if (params == null) {
            return;
        }
        flavourInfo = params;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (previewRenderer != null) {
                    previewRenderer.setFlavourInfo(params);
                }
            }
        });
    }

    /**
     * Selects the video effect of the camera (filters of FILTER_TYPE 1).
     */
    public void setCameraMode(final int mode) {
        cameraMode = mode;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                // An id the factory has no filter for leaves the preview's filter unchanged, but
                // the recorder still gets selectEffect with it.
                HashMap<String, Object> params = FilterListFactory.getFilterById(mode);
                if (previewRenderer != null && params != null) {
                    previewRenderer.setFilterParams(params);
                }
                if (recorder != null) {
                    recorder.selectEffect(mode);
                }
            }
        });
    }

    /**
     * Sets the recording options (filters of FILTER_TYPE 0: speed and audio filters).
     */
    public void setRecordingOptions(HashMap<String, Object> params) {
        // Applied at once to a running recorder from the calling thread, and stored for the next
        // start.
        recordingOptions = params;
        if (recorder != null) {
            recorder.setPlaybackSpeed(speedOf(params));
        }
    }

    /**
     * Maps the FILTER_ID of a speed filter to the recorder's speed: 49 gives 2, 50 gives 0, and
     * any other id, a missing id or a null map gives 1.
     */
    private static int speedOf(HashMap<String, Object> params) {
        Object id = params == null ? null : params.get("FILTER_ID");
        if (id instanceof Integer) {
            if ((Integer) id == 49) {
                return 2;
            }
            if ((Integer) id == 50) {
                return 0;
            }
        }
        return 1;
    }

    public void setAudioMuted(boolean muted) {
        // Read only when a recorder is built, so it affects the next recording, not the current
        // one.
        this.audioMuted = muted;
    }

    // ---- recording ----

    public void setOutputFile(File file, boolean encodingForTik) {
        // Must be set before recording starts: with no file, setRecording(true) creates no
        // recorder, although isRecording then returns true.
        this.outputFile = file;
        this.encodingForTik = encodingForTik;
    }

    public void setPaused(boolean paused) {
        // The flag is kept so that a recorder started later on the render thread begins paused
        // too.
        this.paused = paused;
        if (recorder != null) {
            if (paused) {
                recorder.pause();
            } else {
                recorder.resume();
            }
        }
    }

    public void pauseRecording() {
        setPaused(true);
    }

    public void resumeRecording() {
        setPaused(false);
    }

    public void stopRecording() {
        setRecording(false);
    }

    public long getRecordedTime() {
        // Live length during a recording; afterwards the length at the last stop.
        return recorder != null ? recorder.getRecordedTime() : lastRecordedTime;
    }

    public void setRecording(final boolean record) {
        // Repeated calls with the current state are ignored. The flag changes at once, but the
        // recorder is started or stopped later on the render thread, so isRecording can be true
        // before any recorder exists.
        if (record == recording) {
            return;
        }
        recording = record;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (record) {
                    startRecorder();
                } else {
                    stopRecorder();
                }
            }
        });
    }

    private void startRecorder() {
        if (outputFile == null) {
            return;
        }
        // The one-element array lets the stop listener compare the recorder field with the
        // recorder it was made for.
        final Recorder[] started = new Recorder[1];
        recorder = started[0] = new Recorder(new Recorder.StopListener() {
            @Override
            public boolean onRecordingStopped(final String file) {
                // A stop asked for through stopRecorder has let go of this recorder; only a
                // recorder that ends by itself is reported.
                if (stopListener == null || recorder != started[0]) {
                    return false;
                }
                // Posting to the view moves the report to that view's thread; true is returned as
                // soon as it is queued, so the listener's own return value is not passed back.
                if (stopView != null) {
                    stopView.post(new Runnable() {
                        @Override
                        public void run() {
                            stopListener.onRecordingStopped(file);
                        }
                    });
                    return true;
                }
                return stopListener.onRecordingStopped(file);
            }
        }, new Recorder.StartListener() {
            @Override
            public void onRecordingStarted() {
                for (CameraListener l : snapshot()) {
                    l.onRecordingStarted();
                }
            }
        }, audioMuted);
        // In portrait, width and height swap: a 1280x720 camera size records at 720x1280.
        int width = portrait ? cameraHeight : cameraWidth;
        int height = portrait ? cameraWidth : cameraHeight;
        int filterId = cameraMode >= 0 ? cameraMode : 100;
        lastRecordedTime = 0;
        HashMap<String, Object> flavour = flavourInfo != null ? flavourInfo : AADazzleApplication.getmActiveFlavourInfo();
        // Runs on the render thread, so eglGetCurrentContext gives whatever context is current
        // there, the one setUpGl made current when EGL set-up succeeded.
        recorder.start(outputFile, EGL14.eglGetCurrentContext(), width, height, BIT_RATE, filterId, flavour, useFront);
        if (recordingOptions != null) {
            recorder.setPlaybackSpeed(speedOf(recordingOptions));
        }
        if (paused) {
            recorder.pause();
        }
    }

    private void stopRecorder() {
        if (recorder != null) {
            // The length is saved before stop so getRecordedTime still has it; clearing the field
            // makes the stop listener ignore any later report from this recorder.
            lastRecordedTime = recorder.getRecordedTime();
            if (recorder.isPaused()) {
                recorder.resume();
            }
            recorder.stop();
            recorder = null;
        }
    }

    // ---- preview surface and GL thread ----

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // EGL set-up runs on the render thread, where the context stays current for drawing.
        surfaceHolder = holder;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                setUpGl(holder);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Fills the layout size only when none is known yet; a square surface counts as portrait
        // because height >= width.
        if (layoutWidth == 0 || layoutHeight == 0) {
            setLayoutSize(width, height, height >= width);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; only its preview stops, and a new surfaceCreated starts it again
        // through setUpGl.
        surfaceHolder = null;
        if (camera != null && previewing) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "stopPreview", e);
            }
            previewing = false;
            if (engineCallback != null) {
                engineCallback.onPreviewStopped();
            }
        }
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
    }

    private void setUpGl(SurfaceHolder holder) {
        try {
            eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            displaySurface = new EglSurface(eglCore, holder.getSurface(), false);
            displaySurface.makeCurrent();
        } catch (RuntimeException e) {
            // Without a display surface the camera still runs (and records); nothing is drawn.
            Log.e(TAG, "EGL set-up failed", e);
            releaseGl();
        }
        try {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            textureId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            cameraTexture = new SurfaceTexture(textureId);
            cameraTexture.setOnFrameAvailableListener(this);
            previewRenderer = new PlaybackController(0, null, FilterListFactory.NO_AUDIO_EFFECT);
            previewRenderer.setPlaybackListener(playbackListener);
            if (flavourInfo != null) {
                previewRenderer.setFlavourInfo(flavourInfo);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "GL set-up failed", e);
        }
        // Posted to the main looper rather than called here; openCamera makes the same call, so
        // whichever of camera and texture is ready last starts the preview.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startPreviewIfReady();
            }
        });
    }

    private void startPreviewIfReady() {
        // Needs an open camera and the texture; an already running preview is left alone.
        if (camera == null || previewing || cameraTexture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(cameraTexture);
            camera.startPreview();
            previewing = true;
            firstFrame = true;
        } catch (Exception e) {
            Log.e(TAG, "startPreview failed", e);
            for (CameraListener l : snapshot()) {
                l.onCameraError();
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Drawing runs as its own message on the render thread, queued behind any set-up or
        // release.
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        });
    }

    private void drawFrame() {
        // Returns early after releaseGl or a failed EGL set-up, so frames queued before a release
        // are dropped.
        if (cameraTexture == null || displaySurface == null) {
            return;
        }
        // Made current each frame because updateTexImage and the draw act on whatever surface is
        // current on this thread.
        displaySurface.makeCurrent();
        cameraTexture.updateTexImage();
        cameraTexture.getTransformMatrix(texMatrix);
        if (layoutWidth > 0 && layoutHeight > 0) {
            GLES20.glViewport(0, 0, layoutWidth, layoutHeight);
        }
        if (previewRenderer != null) {
            previewRenderer.drawFrame(textureId, texMatrix);
        }
        displaySurface.swapBuffers();
        if (recorder != null) {
            // SurfaceTexture timestamps are in nanoseconds; dividing by 1000 gives the recorder
            // microseconds.
            recorder.onFrame(cameraTexture, cameraTexture.getTimestamp() / 1000);
            // The encoder listens to the texture for its own frames; the preview keeps its turn.
            cameraTexture.setOnFrameAvailableListener(this);
        }
        // Fires once per preview start; onFirstFrameAfterFlip replaces onFirstFrameRendered for
        // the first frame after a flip, and both run on the render thread.
        if (firstFrame) {
            firstFrame = false;
            if (engineCallback != null) {
                engineCallback.onPreviewStarted();
            }
            for (CameraListener l : snapshot()) {
                if (flipping) {
                    l.onFirstFrameAfterFlip();
                } else {
                    l.onFirstFrameRendered();
                }
            }
            flipping = false;
        }
    }

    /**
     * Frees the texture, renderer, display surface and EGL core in that order and nulls each, so
     * drawFrame becomes a no-op; it runs from surfaceDestroyed, destroy and a failed EGL set-up.
     */
    private void releaseGl() {
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
        if (previewRenderer != null) {
            previewRenderer.release(false);
            previewRenderer = null;
        }
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
