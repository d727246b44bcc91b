package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.core.App;

import com.facebook.CallbackManager;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.PurchaseReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AudioPaths;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ResourceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import java.util.HashMap;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback, CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener, ProgressbarFragment.DZProgressbarCallback, LibraryListener, DownloadItem.ThumbnailListener, DownloadHandler.DownloadCallback, FilterListener {
    private static final int ADD_MUSIC_REQUEST_CODE = 12;
    private CallbackManager callbackManager;
    private Animator circularReveal;
    private boolean isRecording;
    String mCameraMode;
    private ImageButton mFlashPortrait;
    private ImageButton mFlipCam;
    private boolean mHasLibraryOverlay;
    private FilterAdapter mIAAdapter;
    private boolean mIsActivityVisible;
    private boolean mIsRecordingPaused;
    private LibraryConfig mLibraryConfig;
    private LibraryFragment mLibraryFragment;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private ImageButton mMusicButton;
    private View mMusicHistoryMark;
    private ImageButton mPauseResumeRecording;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    private FrameLayout mProgressLayout;
    private PurchaseReceiver mRecevier;
    private RecordModeSwitch mRecordModeSwitch;
    private InstantActionRecyclerView mRecyclerView;
    private CustomFrameLayout mRootView;
    private SharedPreferences mSharedPreferences;
    private StorePopupFragment mStorePopUpFragment;
    private MediaPlayer mThemeAudioPlayer;
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mThemeFilterIcon;
    boolean mUpdateInstantAdapter;
    private int mCurrentVolume = 100;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private boolean mFirstOnResume = true;
    private boolean mOnBackPressed = false;
    private boolean mPermissionDenied = false;
    private boolean mLibraryFragmentReceivedPermission = true;
    private Snackbar mCameraErrorSnackbar = null;

    @Override
    public void onBackPressed() {
        if (mSharedPreferences.getBoolean(PreferenceKeys.BACK_PRESS_ENABLED, false)) {
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.dismissPopup();
                return;
            }
            if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
                return;
            }
            AnalyticsTracker.getInstance().setCallback((AnalyticsCallback) null);
            clearCoachMark();
            if (isRecording) {
                mOnBackPressed = true;
                stopRecording();
            } else {
                if (mLibraryConfig.getCameraScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                    mProgressLayout.setBackgroundColor(-1);
                }
                mProgressLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleBackPressed();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).writeStoreObjects();
        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mIsActivityVisible = false;
        mRootView.setKeepScreenOn(false);
        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false)) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
        mLiveVideoCaptureFragment.stopPreview();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
        mLiveVideoCaptureFragment.releaseCamera();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        AADazzleApplication.unregisterOrientationListener();
        AnalyticsTracker.getInstance().setCallback((AnalyticsCallback) null);
        mRecevier.unregister();
        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }
        super.onPause();
        App.onPause();
    }

    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.onResume();
        mIsActivityVisible = true;
        ResourceUtils.getInstance().refresh();
        AppUtils.setupWindow(this);
        mRootView.setKeepScreenOn(true);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mIAAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        if (((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")).intValue() == 0) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null) {
                mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
            }
            mUpdateInstantAdapter = true;
            mIAAdapter.setActiveFlavour(AADazzleApplication.getmActiveFlavourInfo());
        }
        if (mThemeFilterGrid != null) {
            mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
        }
        updateMusicHistoryMark();
        if (!mLiveVideoCaptureFragment.isCameraOpened()) {
            DialogUtils.dismissAll();
        }
        if (PermissionUtils.hasPermissions(this, new String[]{})) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.prepareCamera();
            mLiveVideoCaptureFragment.initCamera();
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            if (mSharedPreferences.getBoolean("Permission", false)
                    && !checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                onRequestPermissionsResult(12,
                        new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1, -1, -1});
            } else {
                PermissionUtils.requestPermissions(this, new String[]{}, 12);
            }
        }
        // Observers are resolved by method name
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");
        AADazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        if (mFirstOnResume) {
            mFirstOnResume = false;
        } else {
            mRootView.requestLayout();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRootView.updateChildLayout();
                        mRootView.refreshOverlay();
                    } catch (Exception e) {
                    }
                }
            });
        }
        mRecevier.register();
        supportInvalidateOptionsMenu();
        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlashOn());
        try {
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (mHasLibraryOverlay) {
            updateOrientation(0);
        }
    }

    private void initCameraMode() {
        try {
            if (mLiveVideoCaptureFragment != null && !mLiveVideoCaptureFragment.isFrontCamera()) {
                mCameraMode = "Regular";
            } else {
                mCameraMode = "Selfie";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLibraryFragmentPermissionStatus(boolean mLibraryFragmentReceivedPermission) {
        this.mLibraryFragmentReceivedPermission = mLibraryFragmentReceivedPermission;
        if (this.mLibraryFragmentReceivedPermission && mPermissionDenyFragment != null) {
            mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 12:
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int grantedCount = 0;
                for (int result : grantResults) {
                    if (result == 0) {
                        grantedCount++;
                    }
                }
                if (grantedCount == grantResults.length) {
                    getBaseContext();
                    mLiveVideoCaptureFragment.prepareCamera();
                    mLiveVideoCaptureFragment.initCamera();
                } else {
                    loadPermissionDeniedLayout(permissions);
                }
                break;

            default:
                break;
        }
    }

    private void loadPermissionDeniedLayout(String[] permissions) {
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
            transaction.commitAllowingStateLoss();
        }
        mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(permissions));
        getBaseContext();
        checkPermissionLayoutVisibilty();
        mPermissionDenied = true;
    }

    private void checkPermissionLayoutVisibilty() {
        if (mLibraryConfig.getShowLibrary()) {
            if (PermissionUtils.hasPermissions(this, new String[]{})) {
                mPermissionDenyView
                        .setVisibility(View.VISIBLE);
            } else {
                mPermissionDenyView
                        .setVisibility(View.GONE);
            }
        } else {
            mPermissionDenyView
                    .setVisibility(View.VISIBLE);
        }
    }

    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermissions(this, new String[]{}) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_MUSIC_REQUEST_CODE) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (data != null) {
                Bundle extra = data.getExtras();
                HashMap<String, Object> activeFlavourInfo = AADazzleApplication
                        .getmActiveFlavourInfo();
                if (extra != null) {
                    int seekValue = extra.getInt("SEEK_VALUE");
                    mCurrentVolume = seekValue;

                    String path = extra.getString("FLAVOUR_AUDIO_PATH");
                    boolean musicOld = data.getExtras().getBoolean("music_old");
                    if (!mLibraryConfig.getShowLibrary()
                            && mRecordModeSwitch
                            .getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        AnalyticsTracker.getInstance().start(PreferenceKeys.MUSIC_SELECTED, this);
                    }
                    if (!musicOld) {
                        if (path != null) {
                            if (path.startsWith("android.resource://")) {
                                int resId = Integer.parseInt(path.substring(path
                                        .lastIndexOf("/") + 1));
                                activeFlavourInfo
                                        .put("FLAVOUR_AUDIO_PATH",
                                                resId);
                                mCurrentMusicResourceId = resId;
                                mCurrentMusicPath = null;
                            } else {
                                activeFlavourInfo
                                        .put("FLAVOUR_AUDIO_PATH",
                                                path);
                                mCurrentMusicPath = path;
                                mCurrentMusicResourceId = -1;
                            }
                            mCurrentMusicVolumeValue = seekValue;
                            activeFlavourInfo.put("SEEK_VALUE",
                                    seekValue);
                            mCurrentMusicStartPosition = extra.getInt("track_start_position");
                            activeFlavourInfo.put("track_start_position",
                                    extra.getInt("track_start_position"));
                        } else {
                            activeFlavourInfo.put(
                                    "FLAVOUR_AUDIO_PATH", -1);
                            activeFlavourInfo.put("SEEK_VALUE",
                                    50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }
                    }
                }
                mIAAdapter.clearSelection();
                AADazzleApplication
                        .setmActiveFlavourInfo(activeFlavourInfo);
                mLiveVideoCaptureFragment.applyFlavour(AADazzleApplication
                        .getmActiveFlavourInfo());
            }
            updateMusicHistoryMark();
        }
        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }

    private void updateMusicHistoryMark() {
        Object path = AADazzleApplication.getmActiveFlavourInfo().get(
                "FLAVOUR_AUDIO_PATH");
        if (!(path instanceof Integer)
                && !path.toString().contains(AudioPaths.BUNDLED_AUDIO_DIR)) {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mMusicHistoryMark.setVisibility(View.GONE);
        }
    }

    private void updateActiveFlavourAudio() {

        HashMap<String, Object> map = AADazzleApplication
                .getmActiveFlavourInfo();
        try {
            if ((Integer) map.get("FLAVOUR_ID") == 400
                    || (Integer) map.get("FLAVOUR_ID") == 0) {

                if (mCurrentMusicPath == null && mCurrentMusicResourceId == -1) {
                    resetAudioActiveFlavour();

                } else {
                    if (mCurrentMusicPath != null) {
                        map.put("FLAVOUR_AUDIO_PATH",
                                mCurrentMusicPath);

                    } else {
                        map.put("FLAVOUR_AUDIO_PATH",
                                mCurrentMusicResourceId);
                    }
                    map.put("SEEK_VALUE",
                            mCurrentMusicVolumeValue);
                    map.put("track_start_position",
                            mCurrentMusicStartPosition);
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
                resetAudioActiveFlavour();
            }
        } catch (NullPointerException e) {

        }
        AADazzleApplication.setmActiveFlavourInfo(map);
        updateMusicHistoryMark();
    }

    private void resetAudioActiveFlavour() {
        HashMap<String, Object> map = AADazzleApplication
                .getmActiveFlavourInfo();
        if ((Integer) map.get("FLAVOUR_ID") == 400 ||
                (Integer) map.get("FLAVOUR_ID") == 0) {
            map.put("FLAVOUR_AUDIO_PATH", -1);
            map.put("SEEK_VALUE", 50);
            AADazzleApplication.setmActiveFlavourInfo(map);
        }
    }


    private boolean stopRecordingVideo() {
        if (mIsRecordingPaused) {
            mLiveVideoCaptureFragment.resumeRecording();
            mIsRecordingPaused = false;
        }
        boolean isVideoRecorded = mLiveVideoCaptureFragment.isRecording() && mLiveVideoCaptureFragment.isCameraOpened();
        if (isVideoRecorded) {
            mLiveVideoCaptureFragment.stopCamera();
        }
        mFlipCam.setVisibility(View.VISIBLE);
        return isVideoRecorded;
    }

    private void showMusicFragment(float x, float y) {
        if (mLiveVideoCaptureFragment != null) {
            mLiveVideoCaptureFragment.pausePreview();
        }
        Intent intent = new Intent(this,
                AAMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        startActivityForResult(intent, ADD_MUSIC_REQUEST_CODE);
        getIntent().putExtra("MUSIC_OPENED", true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mLiveVideoCaptureFragment != null) {
                        handler.removeCallbacks(this);
                    }
                } catch (Exception e) {

                }
            }

        }, 100);

    }

}
