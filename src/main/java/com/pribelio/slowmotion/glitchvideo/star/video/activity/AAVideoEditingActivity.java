package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.PurchaseReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.wheel_view.WheelView;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.mode.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MemoryAnalyser;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback, CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener,
        ProgressbarFragment.DZProgressbarCallback, LibraryListener,DownloadItem.ThumbnailListener,
        DownloadHandler.DownloadCallback,FilterListener {

    /**
     * Milliseconds, compared with mTimeInMilliSecond when a save finishes; the comparison is
     * strict, so a clip of exactly 1000 ms is rejected as too short.
     */
    private static final int MINIMUM_SAVE_DURATION = 1000;
    private static final String PERMISSION = "Permission";
    private static final int FADE_DURATION = 200;
    private static final int ANIMATION_DURATION = 150;
    public static AAVideoEditingActivity INSTANCE;
    private static final boolean VERBOSE = false;
    private static final String PROGRESSIVE_INDICATION = "p";
   
    private static String TAG = "DZVideoEditingActivity";

    private static final int DURATION_TIMER_DELAY = 500;

    private ImageButton mFocusOutline, mFlashPortrait, mPauseResumeRecording, mFocusOutlineGreen, mMusicButton ;
    private GifRecordButton mGifRecordButton;
    private FrameLayout mFilterLandscapeParent;
    private FrameLayout mFilterPortraitParent;
    private View nobActive, nobHidden, mDrawerIcon, mDrawerIconLandscape, mFilterFlavourIndicatorClick;
    private View mNobActiveLandscape, mNobHiddenLandscape;
    private ImageView mFilterFlavourIndicator;
    private DrawerLayout parent;
    private ImageButton mFocusInnerOutline;
    private InstantActionRecyclerView mRecyclerView, mRecyclerViewLandscape;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private WheelFilterView mWheel;
    private RelativeLayout mToolbarLandscape;
    private float mXvalue, mYvalue;
    /**
     * Integer.MAX_VALUE matches no real device angle, so the first updateOrientation call always
     * lays the screen out.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    public static AAVideoEditingActivity getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE= new AAVideoEditingActivity();
        }
        return INSTANCE;
    }
    private TextView mResolution;
    private View mRecordBlinkView;
    int mCountVideoFilter, mCountAudioFilterCount;
    boolean mUpdateInstantAdapter;
    boolean mSelectingFlavour;
    private View mTopRootLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private Runnable coachMarkRunnable, coachMarkRunnable1;
    private Handler coachMarkHandler, coachMarkHandler1;
    private final Handler mRecordTimerHandler = new Handler();
    private Runnable mRecordTimerRunnable;
    private LinearLayout mFilterRootLayout;
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mFlipCam, mGridIcon, mThemeFilterIcon, mRecordButton;
    private View mStoreHolder;
    private View mThemeHistoryMark, mMusicHistoryMark;
    private RelativeLayout mRecordLayout;
    private CustomFrameLayout mRootView;
    private Animator circularReveal;
    private int mMusicApplied, mCurrentVolume = 100, mRecordedVideoLength;
    private int mPresetIndex = 0;
    private Toolbar mToolbar;
    float initialY, mMaxScaleProperty, mMaxScaleYProperty, mPurchaseY;
    Button mPurchaseCTA;

    private long mTimeInMilliSecond = 0L;
    private boolean mIsRecordingPaused, mInstantActionOpen;
    private boolean isRecording;
    private View mSwapFadeLayout, mRecordTimeLayout;
    private FilterAdapter mIAAdapter;
    private String mInitialTime;
    String mCameraMode;
    int mCurrentFilterId = 0, mCurrentAudioFilter = 0;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private TextView mToolbarText;
    private FrameLayout mAnimLayout;
    private FrameLayout mFocusLayout;
    private boolean mUsingExposure = false;
    private Timer mFocusTimer = null;
    private SeekArc mExposureArc;
    private ArrayList<RecordingPreset> mSupportedPresets;
    private boolean mBlockTouch = false;
    private LibraryConfig mLibraryConfig;
    private LibraryFragment mLibraryFragment;
    private FrameLayout mProgressLayout;
    private boolean mIsLibraryInBackStack;
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private CameraView.CameraViewCallback mCameraViewCallback;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private MemoryAnalyser mMemoryAnalyser;
    private boolean mIsActivityVisible;
    private boolean mHasLibraryOverlay;
    private boolean mWaitingForRelease = false;
    private boolean mFirstOnResume = true;
    private String mLastVideoPath;
    private String mParentContext;
    private CallbackManager callbackManager;
    private DownloadHandler mDownloadHandler;
    private StorePopupFragment mStorePopUpFragment;
    private MediaPlayer mThemeAudioPlayer;

    private PurchaseReceiver mRecevier;
    private FrameLayout coachMarkOverlaylayout;
    private boolean mOnBackPressed = false;
    private boolean mPermissionDenied = false;
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private SharedPreferences mSharedPreferences;
    private boolean mRecentIA = false;
    private int currentPage = 1;
    private boolean mCoachMArkHandler = false;
    private boolean mIsGIFMode = false;
    private boolean mLibraryFragmentReceivedPermission = true;
    private Snackbar mCameraErrorSnackbar = null;

    int mFilterApplied = 0;

    int mThemeApplied = 0;

    String mSource = "Scroll";
    int mCurrentPage = 1;
    
    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.release();
        if (!mIsActivityVisible) {
            // The observer is dropped only when the activity is not visible; a visible activity
            // keeps listening for later saves.
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }

        if (mParentContext.equals("library_screen")) {
            AADazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgress();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                new File(mLastVideoPath).delete();
                DialogUtils.showMessage(getApplicationContext(), R.string.error_video_short);
            }
        } else {
            DialogUtils.dismissProgress();

            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                // If back was pressed while saving, the preview is not opened; the deferred back
                // press is handled at the end of this method instead.
                if (!mOnBackPressed) {
                   startPreviewActivity();

                }
            } else {
                new File(mLastVideoPath).delete();
                DialogUtils.showMessage(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgress();
            }
        }
        // This runs after the length check, so a deferred back press is handled whether the clip
        // was kept or deleted.
        if (mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        // Recording is enabled again on every path through this method, including when the clip is
        // too short.
        mRecordButton.setEnabled(true);
    }

 

    private void startPreviewActivity() {
        launchPlayer();
    }



    private void handleBackPressed() {
        // Back presses are handled one level at a time, innermost first: the panel, then the
        // filter, then the library held in the back stack. Only when none of these is open does
        // the camera close.
        try {
            if (mRootView.isPanelOpen()) {
                mRootView.closePanel();
            } else if (mRootView.isFilterOpen()) {
                mRootView.closeFilter();
            } else if (mIsLibraryInBackStack) {
                mIsLibraryInBackStack = false;
                mHasLibraryOverlay = true;
                mLibraryFragment.unHideFragment();
                // Passing 0 forces the portrait layout when the library comes back, whatever the
                // device angle.
                updateOrientation(0);
            } else {               
                if (!mRootView.isPanelOpen()) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
                if(mLibraryConfig.getShowLibrary()) {
                    mLibraryFragment.hideFragmentAlpha();
                }

                closeCameraOpenMainScreen();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
  
    private void validateIntent() {
        Bundle b = getIntent().getExtras();
        // With no extras, mParentContext stays null and both coordinates keep their previous
        // values. With extras but missing keys, Bundle gives null and 0f.
        if (b != null) {
            mParentContext = b.getString("parent_context");
            mXvalue = b.getFloat("xvalue");
            mYvalue = b.getFloat("yvalue");
        }
    }

   

    public void changeViewConfigToLandscape(Object angle) {
        // Rotation is ignored while recording or while the library overlay is up. The angle
        // argument only has to be an Integer; the angle actually used is read from
        // AADazzleApplication.
        if (!isRecording && !mHasLibraryOverlay)

            if (angle instanceof Integer)
                updateOrientation();

    }

    private void updateOrientation() {
        updateOrientation(AADazzleApplication.getDeviceAngleIndegree());
    }

    private void updateOrientation(int deviceAngleIndegree) {
        // Re-layout happens only when the angle changes, so repeated sensor readings of the same
        // angle do no work.
        if (mCurrentOrientation != deviceAngleIndegree) {
            mCurrentOrientation = deviceAngleIndegree;
            // Landscape is decided before 180 is folded to 0, so 180 is laid out as portrait.
            // Because 0 is what gets stored, a later reading of 0 is skipped as unchanged, while
            // another reading of 180 lays out again.
            boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
            if (mCurrentOrientation == 180) mCurrentOrientation = 0;
            // The instant action bar or wheel, the resolution and grid options and the toolbar are
            // only rearranged in video mode. The record layout below is rotated in every mode.
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                if (AppUtils.isTablet(this)) {
                    updateWheel();
                } else {
                    updateIABar();
                }
                setResolutionGridOptionLayout();
                setupToolbar(isLandscape);
            }
            setRecordLayoutOrientation(isLandscape);
        }
    }

  

    private void updateIABar() {
        int angle = mCurrentOrientation;
        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        if (isLandscape) {
            mSelectionViewLandscape.setAngle(angle);
            mSelectionViewLandscape.refresh();
            // Only the visible bar gets the adapter as its listener. The hidden bar is detached so
            // the two bars never both react.
            mRecyclerViewLandscape.setInstantActionListener(mIAAdapter);

            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mFilterRootLayout.setVisibility(View.VISIBLE);
            }

            mFilterLandscapeParent.animate().alpha(1).setDuration((long) (ANIMATION_DURATION)).start();
            mRecyclerView.setInstantActionListener(null);
            // The portrait bar fades out over 150 ms and is then made invisible by
            // mParentPortraitGone, so it stops drawing once the fade ends.
            mFilterPortraitParent.animate().alpha(0).setDuration((long) (ANIMATION_DURATION)).withEndAction(mParentPortraitGone).start();
            // Touch interception follows whichever bar is currently shown.
            mRootView.setInterceptIAView(mRecyclerViewLandscape);
            mTopRootLayout.setClickable(false);
        } else {
            mSelectionView.refresh();
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setInstantActionListener(mIAAdapter);
            // The portrait bar is made visible only if instant actions were open, but its alpha is
            // animated back to 1 regardless.
            if (mInstantActionOpen && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            }
            mFilterPortraitParent.animate().alpha(1).setDuration((long) (ANIMATION_DURATION)).start();
            mRecyclerViewLandscape.setInstantActionListener(null);
            // The end action hides mFilterRootLayout, the container, not mFilterLandscapeParent
            // itself.
            mFilterLandscapeParent.animate().alpha(0).setDuration((long) (ANIMATION_DURATION)).withEndAction(mParentLandscapeGone).start();
            mRootView.setInterceptIAView(mRecyclerView);
            findViewById(R.id.border2).setVisibility(View.VISIBLE);
            mTopRootLayout.setClickable(true);
        }
        // Rotation is applied in both orientations, so items are turned by the device angle (0, 90
        // or 270).
        mIAAdapter.setRotation((float) angle);
    }

    private void updateWheel() {
        WheelView wheel = mWheel.getWheelView();
        int angle = mCurrentOrientation;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A view can have only one parent; addView throws if the wheel is still attached. The
        // wheel is therefore detached first and its old container hidden.
        ViewGroup parent = (ViewGroup) wheel.getParent();
        if (angle == 90 || angle == 270) {
            // At 270 degrees the wheel is mirrored so it still reads the right way round
            if (angle == 270) {
                wheel.setScaleY(-1);
                wheel.setRotationAngle(270);
            } else {
                wheel.setScaleY(1);
                wheel.setRotationAngle(90);
            }
            // Both landscape angles use the same 90 degree view rotation. Only the wheel's own
            // rotation angle and its vertical flip tell 90 from 270.
            wheel.setRotation(90);
            if (parent != null) {
                parent.removeView(wheel);
                parent.setVisibility(View.GONE);
            }
            // Alpha is reset because an earlier fade in updateIABar may have left this container
            // at 0.
            mFilterLandscapeParent.setAlpha(1f);
            mFilterRootLayout.setVisibility(View.VISIBLE);

            wheel.setLayoutParams(params);
            mFilterLandscapeParent.addView(wheel, params);
        } else {
            wheel.setScaleY(1);
            wheel.setRotationAngle(0);
            wheel.setRotation(0);
            if (parent != null) {
                parent.removeView(wheel);
                parent.setVisibility(View.GONE);
            }
            mFilterPortraitParent.setAlpha(1f);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            mFilterPortraitParent.addView(wheel, params);
        }
    }

  

    /**
     * Runs as a fade-out end action. INVISIBLE keeps the portrait container's space in the layout.
     */
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterPortraitParent.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
    };

    /**
     * GONE removes the whole filter root from layout after the landscape container fades out.
     */
    private Runnable mParentLandscapeGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }
    };
 
}
