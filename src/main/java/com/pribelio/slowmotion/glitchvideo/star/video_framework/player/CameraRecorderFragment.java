/*
 * Drives camera recording on top of the base recorder fragment. A string-keyed parameter map holds
 * the camera facing, recording preset and torch mode, and can be filled before the view exists. In
 * onCreateView that map is turned into a preview size, and a listener is registered that forwards
 * engine camera events to the app callback. Once the engine reports it is initialized, setters
 * that only store values throw instead. applyFilterTheme swaps a flavour configuration and then
 * picks a speed or audio filter from an internal list of type-0 filters.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.listener.CameraListener;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.CameraFacing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.TorchMode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.state.ChangeChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraRecorderFragment extends RecorderFragment implements CameraView {

    private FilterCatalog filterCatalog;

    private ChangeChecker changeChecker;
    /**
     * Keys in use are RECORDING_CAMERA, RECORDING_PRESET, RECORDING_TORCH and
     * RECORDING_DEFAULT_CAMERA. Values are cast back to their enum types on read, so a value of
     * another type put under one of these keys fails with ClassCastException at the read.
     */
    private HashMap<String, Object> recordingParams;
    private boolean initialized = false;
    /**
     * Filled from FilterListFactory in onCreateView with the filters whose FILTER_TYPE is 0.
     * Lookups by FILTER_ID stop at the first match, so an id that appears more than once resolves
     * to the earliest entry.
     */
    private ArrayList<HashMap<String, Object>> filterList;
    private boolean ready;

    public CameraRecorderFragment() {
        // The map exists from construction, so the preset and facing setters can be called before
        // onCreate runs.
        this.recordingParams = new HashMap<>();
        this.filterList = new ArrayList<>();
        this.ready = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterCatalog = new FilterCatalog();
        changeChecker = new ChangeChecker();
        // Defaults are written only where no value is present, so a preset or camera stored before
        // onCreate is kept.
        if (recordingParams.get("RECORDING_CAMERA") == null) {
            recordingParams.put("RECORDING_CAMERA", CameraFacing.VZBackCamera);
        }
        if (recordingParams.get("RECORDING_PRESET") == null) {
            recordingParams.put("RECORDING_PRESET", RecordingPreset.VZRecordingPreset1920X1080);
        }
        if (recordingParams.get("RECORDING_TORCH") == null) {
            recordingParams.put("RECORDING_TORCH", TorchMode.VZTorchModeOff);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // applyFilterTheme dereferences both helpers, so it only works between onCreate and
        // onDestroy.
        filterCatalog = null;
        changeChecker = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate root view
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Create internal filter list, used for camera mode switching
        for (HashMap<String, Object> filter : FilterListFactory.getFilters()) {
            // The cast unboxes an Integer; a filter map without FILTER_TYPE would throw
            // NullPointerException here.
            if (((int) filter.get("FILTER_TYPE")) == 0) {
                this.filterList.add(filter);
            }
        }

        // Register for camera listener events
        addListener(new CameraListener() {
            @Override
            public void onCameraInitialized() {
                // Send notification to main app
                if (listener != null) {
                    listener.onCameraInitialized();
                }
            }

            @Override
            public void onCameraOpened() {
                if (listener != null) {
                    listener.onCameraOpened();
                }
            }

            @Override
            public void onCameraClosed() {
                if (listener != null) {
                    listener.onCameraClosed();
                }
            }

            @Override
            public void onCameraModeSwitched() {
                // Notify user and change recording mode
                if (listener != null) {
                    // The preset is derived from the height the engine actually opened. For
                    // example, 1080 gives 1920x1080 and 480 gives 640x480. Any other height, such
                    // as 0, keeps the 1280x720 default.
                    int selectedHeight;
                    RecordingPreset newPreset = RecordingPreset.VZRecordingPreset1280X720;
                    switch (selectedHeight = getCameraHeight()) {
                        case 1080:
                            newPreset = RecordingPreset.VZRecordingPreset1920X1080;
                            break;
                        case 720:
                            newPreset = RecordingPreset.VZRecordingPreset1280X720;
                            break;
                        case 480:
                            newPreset = RecordingPreset.VZRecordingPreset640X480;
                            break;
                    }
                    // Update recording
                    recordingParams.put("RECORDING_PRESET", newPreset);

                    // Used to mark when camera changes
                    listener.didSwitchCameraToMode(newPreset);
                }
            }

            @Override
            public void onCameraFlipped(boolean isFront) {
                if (listener != null) {
                    listener.onCameraFlipped();
                }
            }

            @Override
            public void onFirstFrameAfterFlip() {
                if (listener != null) {
                    listener.onFirstFrameAfterFlip();
                }
            }

            @Override
            public void onZoomChanged(boolean zoom) {

            }

            @Override
            public void onCameraFlashToggled(boolean isOn) {
                if (listener != null) {
                    listener.onCameraFlashToggled();
                }
            }

            @Override
            public void onExposureChanged() {

            }

            @Override
            public void onAutoFocusChanged(boolean focus) {

            }

            @Override
            public void onFocusFinished(boolean state) {
                if (listener != null) {
                    listener.onFocusFinished(state);
                }
            }

            @Override
            public void onCameraError() {
                if (listener != null) {
                    listener.onCameraError();
                }
            }

            @Override
            public void onFirstFrameRendered() {
                if (listener != null) {
                    listener.onFirstFrameRendered();
                }
            }

            // The engine's started event is reported to the app under the name didStartRecording.
            @Override
            public void onRecordingStarted() {
                if (listener != null) {
                    listener.didStartRecording();
                }
            }

        });

        // Once preview is initialized, apply parameter on the camera if available
        if (recordingParams.get("RECORDING_DEFAULT_CAMERA") != null) {
            // The requested facing is applied once and then cleared to null, so a later
            // onCreateView finds null and does not switch the camera again.
            CameraFacing cameraFacing = (CameraFacing) recordingParams.get("RECORDING_DEFAULT_CAMERA");
            boolean isFront = cameraFacing == CameraFacing.VZFrontCamera;
            recordingParams.put("RECORDING_DEFAULT_CAMERA", null);
            useFrontCamera(isFront);
        }
        // Grab capture size requested
        RecordingPreset recordingPreset = (RecordingPreset) recordingParams.get("RECORDING_PRESET");
        // The RECORDING_PRESET value is non-null here because onCreate fills a default first, so
        // getResolution does not throw for a missing preset.
        int[] selectedResolution = getResolution(recordingPreset);
        // Request camera preview size dimensions
        setPreviewSize(selectedResolution[0], selectedResolution[1]);

        return v;
    }

    @Override
    public void setCameraListener(CameraViewCallback cameraListener) {
        // The callback lands in the base class's listener field, which every forwarding handler
        // reads when an event arrives, so it can be set before or after the view is created.
        setRecordingListener(cameraListener);
    }

    /**
     * openCamera returns without effect when no activity is attached. The preset is pushed only
     * once the engine reports it is initialized, because the preview size is set on that engine.
     */
    private void restartCamera() {
        openCamera();
        if (isInitialized()) {
            applyPreset();
        }
    }

    /**
     * Used to set the default camera facing state
     *
     * @param cameraFacing Camera facing value
     */
    @Override
    public void setCameraFacing(CameraFacing cameraFacing) {
        // The facing is stored before the check, so even when InitException(0) is thrown the value
        // stays in the map and is only used by a later onCreateView.
        recordingParams.put("RECORDING_DEFAULT_CAMERA", cameraFacing);
        if (isInitialized()) {
            throw new InitException(0);
        }
    }

    @Override
    public void applyRecordingPresetParam(RecordingPreset recordingPreset) {
        // As with the facing, the preset is stored even when the exception follows.
        recordingParams.put("RECORDING_PRESET", recordingPreset);
        if (isInitialized()) {
            throw new InitException(0);
        }
    }

    /**
     * Change recording resolution if previewing is not active
     *
     * @param preset The desired recording preset
     */
    public void setRecordingPreset(RecordingPreset preset) {
        // A null preset raises InitException(1). Missing initialization or an active recording
        // raises InitException(0), because isPreviewing reports the engine's recording state.
        if (preset == null) {
            throw new InitException(1);
        }
        if (!isInitialized() || isPreviewing()) {
            throw new InitException(0);
        }
        recordingParams.put("RECORDING_PRESET", preset);
        applyPreset();
    }

    public RecordingPreset getRecordingPreset() {
        return (RecordingPreset) recordingParams.get("RECORDING_PRESET");
    }

    @Override
    public boolean isPresetSupported(RecordingPreset preset) {
        if (!isInitialized()) {
            throw new InitException(0);
        }
        // Grab capture size requested
        int[] selectedResolution = getResolution(preset);
        // Query support for the requested height
        return isFeatureSupported(selectedResolution[1]);
    }

    @Override
    public void setAspectMode(AspectMode aspectMode) {
        // AspectFill maps to zoom level 0; any other mode, including null, maps to 1.
        setZoomLevel(aspectMode == AspectMode.VZAspectFill ? 0 : 1);
    }

    /**
     * Used to set the preview background color
     *
     * @param color The desired color
     */
    public void setBackgroundColor(int color) {
        // The stored colour is read when the view is created and when the preview stops, so a
        // change made while previewing shows only after the next stop.
        this.backgroundColor = color;
    }

    @SuppressWarnings("ConstantConditions")
    private void applyPreset() {
        RecordingPreset recordingPreset = (RecordingPreset) recordingParams.get("RECORDING_PRESET");
        int[] selectedResolution = getResolution(recordingPreset);
        setPreviewSize(selectedResolution[0], selectedResolution[1]);
    }

    /**
     * Returns a new {width, height} pair, for example {1280, 720} for the 1280x720 preset. A null
     * or unlisted preset throws InitException(1).
     */
    public int[] getResolution(RecordingPreset recordingPreset) {
        int[] retValue = new int[2];
        if (recordingPreset == null) {
            throw new InitException(1);
        }

        switch (recordingPreset) {
            case VZRecordingPreset640X480:
                retValue[0] = 640;
                retValue[1] = 480;
                break;
            case VZRecordingPreset1280X720:
                retValue[0] = 1280;
                retValue[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                retValue[0] = 1920;
                retValue[1] = 1080;
                break;
            default:
                throw new InitException(1);
        }
        return retValue;
    }


    /**
     * Used to initialize camera engine and controls.
     */
    public void initCamera() {
        // The branch depends on the engine's own state, not on this field. restartCamera runs only
        // while the engine is not initialized; otherwise only a warning is logged.
        initialized = true;
        // If not already initialized
        if (!isInitialized()) {
            restartCamera();
        } else {
            Log.w("VZCamera", "Already Initialized");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Used to close the camera if it has been initialized
     */
    public void pauseCamera() {
        // The camera is closed only when the engine reports it is initialized; otherwise nothing
        // else happens.
        initialized = false;
        // If engine has been initialized, release all
        if (isInitialized()) {
            closeCamera();
        }
    }

    public void stopCamera() {
        // Both conditions must hold; calling this while not recording throws InitException(0)
        // instead of doing nothing.
        if (!isInitialized() || !isPreviewing()) {
            throw new InitException(0);
        }
        stopPreview();
    }

    /**
     * Used to query recorded video duration
     *
     * @return Duration in seconds
     */
    public long getRecordedSeconds() {
        long us;
        // A negative engine time is clamped to 0. Microseconds are divided by 1,000,000 with
        // truncation, so 2,500,000 becomes 2.
        if ((us = getRecordedTime()) < 0) {
            us = 0;
        }
        return us / 1000 / 1000;
    }

    @Override
    public void applyFilterTheme(ThemeType filterTheme) {
        // Themes can only change while the engine is initialized and not recording.
        if (!isInitialized() || isPreviewing()) {
            throw new InitException(0);
        }
        // Grab new config
        int selectedConfig = filterCatalog.getFlavourId(filterTheme);
        // Check old configuration
        int frameRate = getFrameRate();
        // The current theme is inferred from the running frame rate, and changeChecker compares it
        // with the requested theme and flavour id to decide whether any work is needed.
        ThemeType oldThemeType = filterCatalog.getThemeForFrameRate(frameRate);
        // Check whether a change is required
        boolean changeRequired = changeChecker.needsUpdate(filterTheme, oldThemeType, selectedConfig);
        if (changeRequired) {
            // Update config
            for (HashMap<String, Object> config : FilterListFactory.getFlavours()) {
                // Only the first flavour whose FLAVOUR_ID matches is applied; the break at the end
                // of this block stops the search.
                if (((int) config.get("FLAVOUR_ID")) == selectedConfig) {
                    // Apply configuration
                    applyParameters(config);
                    // Update time theme
                    Object filterInfo = setFilterTheme(filterTheme);
                    if (filterInfo != null) {
                        int selectedFilterId;
                        // For a speed, the catalog gives a filter id, and the first type-0 filter
                        // with that id becomes the recording options. If no filter matches, the
                        // options are left unchanged.
                        if (filterInfo instanceof PlaybackSpeed) {
                            selectedFilterId = filterCatalog.getSpeedFilterId((PlaybackSpeed) filterInfo);
                            for (HashMap<String, Object> filter : filterList) {
                                if (((int) filter.get("FILTER_ID")) == selectedFilterId) {
                                    setRecordingOptions(filter);
                                    break;
                                }
                            }
                        } else if (filterInfo instanceof PlaybackEffect) {
                        } else if (filterInfo instanceof AudioClip) {
                        } else if (filterInfo instanceof StickerType) {
                        } else if (filterInfo instanceof AudioEffect) {
                            // Audio effects follow the same id lookup as speeds.
                            selectedFilterId = filterCatalog.getAudioFilterId((AudioEffect) filterInfo);
                            for (HashMap<String, Object> filter : filterList) {
                                if (((int) filter.get("FILTER_ID")) == selectedFilterId) {
                                    setRecordingOptions(filter);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Chaplin maps to fast forward, Haunted to slow motion and FunnyTalk to the chipmunk effect.
     * Any other theme returns null, so the filter step is skipped. A null theme throws
     * NullPointerException in the enum switch.
     */
    private Object setFilterTheme(ThemeType filterTheme) {
        Object newFilter = null;
        switch (filterTheme) {
            case VZChaplinTheme:
                newFilter = PlaybackSpeed.VZFastForward;
                break;
            case VZHauntedTheme:
                newFilter = PlaybackSpeed.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                newFilter = AudioEffect.VZChipmunkAudioEffect;
                break;
        }
        return newFilter;
    }

    @Override
    public Fragment getFragment() {
        // Hosts that hold this object as a CameraView use this to add it as a fragment.
        return this;
    }
}
