package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionRecyclerView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.record.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback, CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener, ProgressbarFragment.DZProgressbarCallback, LibraryListener, DownloadItem.ThumbnailListener, DownloadHandler.DownloadCallback, FilterListener {

    private static String TAG = "DZVideoEditingActivity";

    private FilterAdapter mIAAdapter;
    private CustomFrameLayout mRootView;
    private boolean mHasLibraryOverlay;
    // Set while a pane is open so that touches are ignored.
    private boolean mBlockTouch = false;
    private Animator circularReveal;
    private boolean isRecording;
    private boolean mIsRecordingPaused;
    private int currentPage = 1;
    private Handler coachMarkHandler;
    private Runnable coachMarkRunnable;
    private Handler coachMarkHandler1;
    private Runnable coachMarkRunnable1;
    private boolean mCoachMArkHandler = false;
    private final Handler mRecordTimerHandler = new Handler();
    private Runnable mRecordTimerRunnable;
    private String mInitialTime;
    int mCurrentPage = 1;
    String mSource = "Scroll";
    private FrameLayout mAnimLayout;
    private DownloadHandler mDownloadHandler;
    private ImageButton mFlashPortrait;
    private ImageButton mFlipCam;
    private GifRecordButton mGifRecordButton;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private FrameLayout mProgressLayout;
    private RelativeLayout mRecordLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private SharedPreferences mSharedPreferences;
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mThemeFilterIcon;
    private Toolbar mToolbar;
    private RelativeLayout mToolbarLandscape;
    private TextView mToolbarText;
    private View mTopRootLayout;
    private WheelFilterView mWheel;
    /**
     * These hold the centre point of the circular reveal.
     */
    private float mXvalue;
    private float mYvalue;
    /**
     * This maps a download item identifier to its last reported progress.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();

    private void setupAdapter() {
        final ArrayList<HashMap<String, Object>> listOfFilters = FilterListFactory.createFilterList();
        if (AppUtils.isWheelFilterEnabled(getApplicationContext())) {
            mWheel = (WheelFilterView) getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
            mWheel.setFilterSelectionCallback(this);
            // Measuring with unspecified specs gives the wheel a size before it is attached to any
            // parent.
            mWheel.measure(0, 0);
            // The record layout is made clickable only in wheel mode.
            mRecordLayout.setClickable(true);
        } else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), listOfFilters, false);
            mIAAdapter.setCallback(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager landLayouManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView = (InstantActionRecyclerView) findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = (InstantActionRecyclerView) findViewById(R.id.video_filter_options_landscape);
            // The portrait and landscape lists share one adapter, so selection and download
            // progress stay the same in both orientations.
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);
            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);
            mSelectionViewLandscape = (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerViewLandscape.setLayoutManager(landLayouManager);
            // Item animations are off, so item updates redraw without animation.
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            // Each selection view is bound to the list of its own orientation.
            mSelectionView.attachTo(mRecyclerView);
            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.attachTo(mRecyclerViewLandscape);
        }
    }

    /*
     * Shows the flash button only if the camera has a flash.
     */
    private void checkForFlashCam() {
        // Without a capture fragment, the flash button and the menu are left as they are.
        if (mLiveVideoCaptureFragment != null) {
            if (mLiveVideoCaptureFragment.hasFlash()) {
                mFlashPortrait.setVisibility(View.VISIBLE);
            } else {
                mFlashPortrait.setVisibility(View.GONE);
            }
            // The options menu is rebuilt so it matches the new flash state.
            supportInvalidateOptionsMenu();
        }
    }

    private void closeCameraOpenMainScreen() {
        // Circular reveal needs API 21. Older versions show the overlay and finish straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            // While capture runs, this branch only stops it and sets mWaitingForRelease. It does
            // not finish the activity here.
            if (mLiveVideoCaptureFragment.isCapturing()) {
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.stopCapture();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from stopping or hiding the preview is dropped, so the
                        // screen may stay open in that case.
                        try {
                            mLiveVideoCaptureFragment.stopPreview();
                            mLiveVideoCaptureFragment.hidePreview();
                            if (DeviceUtils.shouldSkipRevealAnimation()) {
                                finish();
                                overridePendingTransition(0, R.anim.slide_top_to_bottom);
                            } else
                                circularRevealActivity(false);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } else {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }


    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView mToolbarTextLandscape = (TextView) findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = (ImageButton) findViewById(R.id.theme_icon);
        mThemeFilterIcon.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        // mFlipCam must already be assigned before this method runs.
        mFlipCam.setImageDrawable(SelectorDrawables.createSelectedSelector(this, R.drawable.icon_camerarear, R.drawable.icon_camerafront));
        mThemeFilterIcon.setOnClickListener(this);
        // The landscape title is rotated 90 degrees to read along the side toolbar.
        mToolbarTextLandscape.setRotation(90);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(AppUtils.loadDrawable(this, R.drawable.back_icon_record, getResources()));
        if (mToolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts.
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mRecordBlinkView = mToolbar.findViewById(R.id.record_blink);
        mToolbarText.setTypeface(AADazzleApplication.getAppTypeface());
        mToolbarTextLandscape.setTypeface(AADazzleApplication.getAppTypeface());
        // The duration text starts hidden and holds mInitialTime until startTimer shows it.
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
    }


    private void stopTimer() {
        if (mRecordTimerRunnable != null) {
            mRecordTimerHandler.removeCallbacks(mRecordTimerRunnable);
            // The runnable is cleared so a second stopTimer call does nothing.
            mRecordTimerRunnable = null;
        }

    }

    private void startTimer() {
        // The counter is cleared so a new recording starts counting from zero.
        mTimeInMilliSecond = 0;
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
            mToolbarText.setVisibility(View.GONE);
            mRecordBlinkView.setVisibility(View.GONE);
        } else {
            mToolbarText.setVisibility(View.VISIBLE);
        }
        // Updates the duration text every 500 ms; in GIF mode stops recording once the limit is reached.
        mRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mTimeInMilliSecond = mLiveVideoCaptureFragment.getRecordingDurationMs();
                    // The duration splits with integer division. For example, 3,725,000 ms gives
                    // 3,725 s, then 62 min and 5 s, then 1 h, 2 min and 5 s.
                    int seconds = (int) (mTimeInMilliSecond / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;

                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    seconds = seconds % 60;

                    if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                        mToolbarText.setText(String.format(Locale.getDefault(), getString(R.string.recording_duration_format), hours, minutes, seconds));
                    } else {
                        boolean limitReached = mGifRecordButton.isMaxDurationReached(mTimeInMilliSecond);
                        if (limitReached) {
                            mGifRecordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecording();
                                }
                            });
                            // Returning here skips the reschedule below, so the timer loop ends
                            // once the GIF limit is hit. stopRecording runs later through the
                            // button's queue, not inside this tick.
                            return;
                        }
                    }
                    // Each tick schedules the next one. An exception thrown before this line ends
                    // the loop for good, because the catch block does not reschedule.
                    mRecordTimerHandler.postDelayed(this, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A zero delay makes the first update run on the next pass of the looper instead of after
        // 500 ms.
        mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);
    }


    private View mRecordBlinkView;
    /**
     * This holds the recording duration in milliseconds from the last timer tick.
     */
    private long mTimeInMilliSecond = 0;
    private boolean mWaitingForRelease = false;
    private boolean mIsLibraryInBackStack;
    private LibraryFragment mLibraryFragment;
    private LibraryConfig mLibraryConfig;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private InstantActionRecyclerView mRecyclerView;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    private void startRecordingVideo() {
        mIsRecordingPaused = false;
        final File filepath = AppUtils.createVideoOutputFile();
        // The second argument is true only in video mode.
        mLiveVideoCaptureFragment.startCapture(filepath.getPath(), mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(boolean isAppStartAnimation) {
        // The reveal is centred on the stored mXvalue and mYvalue point.
        int cy = (int) mYvalue;
        // The radius is 1.3 times the longer side, so the circle covers the corners from any
        // centre inside the view. For example, 1080 x 1920 gives 2,496.
        float finalRadius = (float) Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3f;

        // Opening grows the circle from zero, closing shrinks it to zero.
        if (isAppStartAnimation) {
            mLiveVideoCaptureFragment.prepareReveal();
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, 0, finalRadius);
        } else {
            mLiveVideoCaptureFragment.stopPreview();
            mLiveVideoCaptureFragment.prepareReveal();
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, finalRadius, 0);
        }
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.setDuration(200);
        mRootView.setVisibility(View.VISIBLE);
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!isAppStartAnimation) {
                    mLiveVideoCaptureFragment.hidePreview();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared before finish so a later call starts with no animator left
                // over from this one.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }

                if (isAppStartAnimation) {
                    mLiveVideoCaptureFragment.onRevealFinished();
                } else {
                    // When closing, the view is hidden and the activity finishes with no
                    // transition, because the shrinking circle already served as the exit
                    // animation.
                    mRootView.setVisibility(View.INVISIBLE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation only drops the animator. It neither finishes the activity
                // nor calls onRevealFinished.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    @Override
    public void onPaneOpened(boolean areRecordingButtonsHidden) {
        // Touch blocking follows whether the pane hides the recording buttons.
        mBlockTouch = areRecordingButtonsHidden;
    }

    @Override
    public void onPageChanged(int page) {
        // Repeated reports of the same page are ignored. mCurrentPage guards against those
        // repeats, while currentPage keeps the previous page for the analytics checks below.
        if (mCurrentPage != page) {
            if (page == 1) {    //as user on first page
                clearCoachMark();
                if (!mLibraryConfig.isLibraryMode()) {
                    if (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        // The event fires only when coming back from page 2 after the theme coach
                        // mark sequence was marked as seen.
                        if (currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                            if (mSharedPreferences.getInt(PreferenceKeys.if_i_clicked_coach_im_in_animation, 0) < 1)
                                AnalyticsTracker.getInstance().track(PreferenceKeys.if_i_clicked_coach_im_in_animation, AAVideoEditingActivity.this);
                            else
                                AnalyticsTracker.getInstance().track(PreferenceKeys.I_clicked_X_before_coach_Mark, AAVideoEditingActivity.this);
                        }
                    }
                }
                currentPage = 1;
            } else if (page == 0) {
                clearCoachMark();
                clearCoachMarkHandler();
                currentPage = 0;
            } else {

                if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                }
                mSource = "Scroll";
                clearCoachMark();
                clearCoachMarkHandler();
                if (!mLibraryConfig.isLibraryMode()) {
                    if (currentPage == 1) {
                        AnalyticsTracker.getInstance().trackEvent(PreferenceKeys.AC_Theme_based_record);
                    }
                }
                // Every page other than 0 and 1 is recorded as 2.
                currentPage = 2;
            }
            mCurrentPage = page;
        }
    }

    private void clearCoachMarkHandler() {
        // Nothing is cancelled while mCoachMArkHandler is set.
        if (!mCoachMArkHandler) {

            Log.d(TAG, "clearCoachMarkHandler: ");
            // A pair is cancelled and cleared only when both its handler and its runnable are set.
            if (coachMarkHandler != null && coachMarkRunnable != null) {
                coachMarkHandler.removeCallbacks(coachMarkRunnable);
                coachMarkHandler = null;
                coachMarkRunnable = null;
            }
            if (coachMarkHandler1 != null && coachMarkRunnable1 != null) {
                coachMarkHandler1.removeCallbacks(coachMarkRunnable1);
                coachMarkHandler1 = null;
                coachMarkRunnable1 = null;
                // Cancelling the second pending coach mark also stores the flag that onPageChanged
                // checks before tracking.
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }

    @Override
    public boolean isDownloading(int currentAdapterPosition) {
        // Download state is kept by mDownloadHandler for each adapter position. These methods only
        // forward to it.
        return mDownloadHandler.isDownloading(currentAdapterPosition);
    }

    @Override
    public boolean isActiveDownload(int currentAdapterPosition) {
        return mDownloadHandler.isActiveDownload(currentAdapterPosition);
    }

    @Override
    public void onStartDownload(DownloadRequest downloadRequest, int currentAdapterPosition) {
        mDownloadHandler.startDownload(downloadRequest, currentAdapterPosition);
    }

    @Override
    public void cancelDownload(int currentAdapterPosition) {
        mDownloadHandler.cancelDownload(currentAdapterPosition);
    }

    @Override
    public void onStarted(final int adapterPosition) {
        mThemeFilterGrid.updateItem(adapterPosition);
        final int identifier = adapterPosition;
        try {
            // Posting to the view runs the adapter reset on the UI thread. Errors there are only
            // logged.
            mTopRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIAAdapter.setDownloadProgress(0, identifier);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdated(final int identifier) {
        // mProgressList holds the current progress of each item
        mThemeFilterGrid.updateItem(identifier, mProgressList.get(identifier));
        try {
            mIAAdapter.setDownloadProgress(mProgressList.get(identifier), identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(int identifier) {
        mThemeFilterGrid.updateItem(identifier);
        try {
            // On completion the adapter gets the last stored progress for the item.
            mIAAdapter.setDownloadProgress(mProgressList.get(identifier), identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int errorCode, int identifier) {
        // Error code -4 gets no toast, but the adapter progress and the grid item are still reset.
        if (errorCode != -4) {
            Toast.makeText(getApplicationContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        try {
            mIAAdapter.setDownloadProgress(0, identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThemeFilterGrid.updateItem(identifier);

    }

    @Override
    public void coachMarkDidDisappeared(Context context, final String coachMarkStory, String bucketName) {
        // Shows the next coach mark of the sequence once the previous one is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Follow-up coach marks appear only on page 1, and never during recording or
                    // in GIF mode. Exceptions are dropped.
                    if (currentPage == 1) {
                        if (coachMarkStory == null) {
                        } else if (isRecording || mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                        } else if (coachMarkStory.equals(PreferenceKeys.AC_Theme_based_record)) {
                            AnalyticsTracker.getInstance().track(PreferenceKeys.if_i_clicked_coach_im_in_animation, AAVideoEditingActivity.this);

                        } else if (coachMarkStory.equals(PreferenceKeys.if_i_clicked_coach_im_in_animation) && !isRecording) {
                            AnalyticsTracker.getInstance().track(PreferenceKeys.I_clicked_X_before_coach_Mark, AAVideoEditingActivity.this);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    @Override
    public void onLibraryFragmentClosed() {
        mHasLibraryOverlay = false;
        mIsLibraryInBackStack = true;
        // The library fragment is hidden, not removed, and mIsLibraryInBackStack records that it
        // is still held.
        mLibraryFragment.hideFragment();
        updateOrientation();
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }
}
