package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.modes.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.modes.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.LowMemoryDialogHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MemoryAnalyser;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Camera screen that starts, pauses and stops recording and slides the instant-effect drawer in
 * and out. Recording state lives in isRecording and mIsRecordingPaused; both false means idle.
 */
public class AAVideoEditingActivity extends AppCompatActivity
        implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback,
        CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener,
        ProgressbarFragment.DZProgressbarCallback, LibraryListener, DownloadItem.ThumbnailListener, DownloadHandler.DownloadCallback, FilterListener {

    private String mLastVideoPath;
    private GifRecordButton mGifRecordButton;
    private View nobHidden, nobActive;
    private View mNobHiddenLandscape, mNobActiveLandscape;
    private TextView mToolbarText;
    private String mInitialTime;
    private ImageButton mRecordButton;
    private CustomFrameLayout mRootView;
    private ImageButton mFlipCam, mPauseResumeRecording, mGridIcon;
    private boolean mInstantActionOpen;
    private FilterAdapter mIAAdapter;
    Button mPurchaseCTA;
    private View mRecordTimeLayout;

    private View mRecordBlinkView;
    private FrameLayout mFilterPortraitParent, mFilterLandscapeParent;
    private boolean isRecording;


    private RecordModeSwitch mRecordModeSwitch;
    private ImageButton mMusicButton;
    private CameraRecorderFragment mLiveVideoCaptureFragment;

    private LibraryConfig mLibraryConfig;
    float mMaxScaleProperty;
    private boolean mIsRecordingPaused;
    private View mDrawerIcon, mDrawerIconLandscape;
    private SharedPreferences mSharedPreferences;
    private ImageButton mThemeFilterIcon;

    /**
     * Whole seconds, truncated from the fragment's value divided by 1000.
     */
    private int mRecordedVideoLength;

    /**
     * 0 means no filter or audio filter is selected; the analytics counters rely on this.
     */
    int mCurrentFilterId = 0, mCurrentAudioFilter = 0;
    /**
     * Null means no music is chosen.
     */
    private String mCurrentMusicPath = null;

    private View mThemeHistoryMark;
    private View mMusicHistoryMark;
    private boolean mIsGIFMode = false;
    private MemoryAnalyser mMemoryAnalyser;
    /**
     * Reset only while idle; see setDataForAnalytics.
     */
    int mFilterApplied = 0, mThemeApplied = 0, mCountAudioFilterCount, mCountVideoFilter;
    private int mMusicApplied;



    private void toggleGrid() {
        mLiveVideoCaptureFragment.setGridVisible(
                !mLiveVideoCaptureFragment.isGridVisible());
        // Reads the state back after the flip, so the stored value and the icon always match the
        // new grid state.
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY", mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());

    }


    /**
     * Acts only for device angles 2 and 3 and only when the portrait panel is not already visible,
     * so repeated calls do not restart the animation. The helper flag is set in every case.
     */
    private void popupInstantEffectLayout() {
        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(true);
        if (AADazzleApplication.getDeviceAngle() == 2 || AADazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {
                AnimatorSet mAnimatorSet = new AnimatorSet();
                final List<Animator> mAnimatorList = new ArrayList<Animator>();

                // Target y of the open panel: drawer height plus bottom padding.
                float maxHeight = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);

                ObjectAnimator layoutNob = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", maxHeight);
                layoutNob.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The panel becomes visible only when the animation starts; the alpha
                        // animators then fade it and the hidden nob in.
                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                        mFilterPortraitParent.setAlpha(0);

                        nobHidden.setVisibility(View.VISIBLE);
                        nobHidden.setAlpha(0);
                        // The open flag changes at animation start, not when this method is
                        // called.
                        mInstantActionOpen = true;
                        findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(getBaseContext(), R.color.color_background_nob));

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        nobActive.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                mAnimatorList.add(layoutNob);

                FrameLayout rlyFrame = findViewById(R.id.toggle_parent_potrait);
                // Pivot at the bottom edge, so the scaleY to 0.5 shrinks the icon toward its base.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());

                ObjectAnimator set0Y = ObjectAnimator.ofFloat(rlyFrame, "y", 0);
                ObjectAnimator set1 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 0.5f);

                // Widens the icon by mMaxScaleProperty on top of its normal width; 0.5 gives a
                // scale of 1.5.
                ObjectAnimator set1x = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), mMaxScaleProperty + 1);

                ObjectAnimator set2active = ObjectAnimator.ofFloat(nobActive, View.ALPHA, nobActive.getAlpha(), 0f);
                ObjectAnimator set2hidden = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, nobHidden.getAlpha(), 1.0f);
                ObjectAnimator set3 = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, mFilterPortraitParent.getAlpha(), 1.0f);

                set3.setDuration(150);
                layoutNob.setDuration(150);
                set1.setDuration(150);
                set0Y.setDuration(150);
                set1x.setDuration(150);
                set2active.setDuration(150);
                set2hidden.setDuration(150);
                mAnimatorList.add(set0Y);
                mAnimatorList.add(set1x);
                mAnimatorList.add(set2active);
                mAnimatorList.add(set2hidden);
                mAnimatorList.add(set3);
                mAnimatorList.add(set1);
                // All animators run 150 ms in parallel, so the list order does not matter.
                mAnimatorSet.playTogether(mAnimatorList);

                mAnimatorSet.start();


            }
        }
    }

    /**
     * Mirror of popupInstantEffectLayout, with the same angle check.
     */
    private void hideInstantEffectLayout() {
        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(false);


        if (AADazzleApplication.getDeviceAngle() == 2 || AADazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
                // Adds the action bar height to the open position, so the closed panel sits one
                // bar height lower than the open one.
                float maxHeight = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
                AnimatorSet mAnimatorSet = new AnimatorSet();
                final List<Animator> mAnimatorList = new ArrayList<Animator>();
                ObjectAnimator layoutNob = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", maxHeight);
                layoutNob.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                        mInstantActionOpen = false;
                        nobActive.setVisibility(View.VISIBLE);
                        nobActive.setAlpha(0);

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only at the end so the fade-out stays visible; the border colour
                        // goes back to the drawer colour at the same moment.
                        mFilterPortraitParent.setVisibility(View.INVISIBLE);
                        findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(getBaseContext(), R.color.color_drawer_record));
                        nobHidden.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                FrameLayout rlyFrame = findViewById(R.id.toggle_parent_potrait);
                mAnimatorList.add(layoutNob);
                float actionBar = getResources().getDimension(R.dimen.instant_action_bar_height);
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());


                ObjectAnimator set1 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 1f);
                ObjectAnimator set1x = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), 1f);

                ObjectAnimator set2active = ObjectAnimator.ofFloat(nobActive, View.ALPHA, 0f, 1.0f);
                ObjectAnimator set2hidden = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, 1.0f, 0f);

                ObjectAnimator set3 = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, mFilterPortraitParent.getAlpha(), 0f);
                // The toggle parent moves down by one action bar height; opening moves it back to
                // 0.
                ObjectAnimator set3Y = ObjectAnimator.ofFloat(rlyFrame, "y", actionBar);

                layoutNob.setDuration(150);
                set1.setDuration(150);
                set3Y.setDuration(150);
                set1x.setDuration(150);
                set3.setDuration(150);
                set2active.setDuration(150);
                set2hidden.setDuration(150);


                mAnimatorList.add(set2active);
                mAnimatorList.add(set3);
                mAnimatorList.add(set1x);
                mAnimatorList.add(set1);
                mAnimatorList.add(set2hidden);
                mAnimatorList.add(set3Y);
                mAnimatorSet.playTogether(mAnimatorList);

                mAnimatorSet.start();


            }
        }


    }

    /**
     * Landscape close. Unlike the portrait path, it has no device-angle check.
     */
    private void hideInstantEffectLayoutLandscape() {

        // Negative, so the panel slides up by one action bar height.
        float maxHeight = -getResources().getDimension(R.dimen.instant_action_bar_height);

        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(false);


        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            AnimatorSet mAnimatorSet = new AnimatorSet();
            final List<Animator> mAnimatorList = new ArrayList<Animator>();


            FrameLayout rlyFrame = findViewById(R.id.toggle_parent);

            ObjectAnimator layout = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", maxHeight);
            layout.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                    mNobActiveLandscape.setVisibility(View.VISIBLE);
                    mNobActiveLandscape.setAlpha(0);

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mFilterLandscapeParent.setVisibility(View.INVISIBLE);
                    mNobHiddenLandscape.setVisibility(View.INVISIBLE);



                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            mAnimatorList.add(layout);


            // Relative to the current position: the toggle parent moves up one bar height from
            // wherever it is now.
            float drawerParentY = rlyFrame.getY() - getResources().getDimension(R.dimen.instant_action_bar_height);
            // Pivot at the top edge, so scaling is anchored there.
            mDrawerIconLandscape.setPivotY(0);

            ObjectAnimator drawerScaleY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 1f);
            ObjectAnimator drawerScaleX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1f);

            ObjectAnimator set2active = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, 0f, 1.0f);
            ObjectAnimator set2hidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, 1.0f, 0f);

            ObjectAnimator filterParentAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 0f);
            ObjectAnimator drawerParentYAnim = ObjectAnimator.ofFloat(rlyFrame, "y", drawerParentY);


            layout.setDuration(150);
            drawerScaleY.setDuration(150);
            drawerParentYAnim.setDuration(150);
            drawerScaleX.setDuration(150);
            filterParentAlpha.setDuration(150);
            set2active.setDuration(150);
            set2hidden.setDuration(150);


            mAnimatorList.add(set2active);
            mAnimatorList.add(filterParentAlpha);
            mAnimatorList.add(drawerScaleX);
            mAnimatorList.add(drawerScaleY);
            mAnimatorList.add(set2hidden);
            mAnimatorList.add(drawerParentYAnim);
            mAnimatorSet.playTogether(mAnimatorList);

            mAnimatorSet.start();


        }


    }

    /**
     * Decides by the portrait panel only, whatever the orientation.
     */
    private void closeOrOpenFilteRLayout() {
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE)
            hideInstantEffectLayout();
        else
            popupInstantEffectLayout();
    }




    /**
     * When idle, this snapshots the current selections into the counters. While actively
     * recording, it takes the second branch and leaves the counters as they are.
     */
    private void setDataForAnalytics() {
        if (!mIsRecordingPaused && !isRecording) {
            mCountVideoFilter = 0;
            mCountAudioFilterCount = 0;
            mThemeApplied = 0;
            mFilterApplied = 0;
            if (mCurrentAudioFilter != 0) {
                mCountAudioFilterCount++;
            }
            if (mCurrentFilterId != 0) {
                mCountVideoFilter++;
            }
            // The stored value must be an Integer; the cast unboxes it.
            int flavourId = (int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");
            // Only a FLAVOUR_ID of 0 counts as no theme; 400 and every other id count as applied.
            if (flavourId == 400) {
                mThemeApplied = 1;
            } else if (flavourId == 0) {
                mThemeApplied = 0;
            } else {
                mThemeApplied = 1;
            }
            if (mCurrentMusicPath != null) {
                mMusicApplied = 1;
            } else {
                mMusicApplied = 0;
            }
        } else if (isRecording && !mIsRecordingPaused) {
            // Integer division truncates: 12500 gives 12.
            int videoLength = (int) (mLiveVideoCaptureFragment.getRecordedSeconds() / 1000);
            if (mCountAudioFilterCount > 0) {
            }
            if (mCountVideoFilter > 0) {
            }
        }
    }

    private void startResumeRecording() {
        // Disabled to block a second tap while starting or stopping; every path below re-enables
        // it, except a successful save.
        mRecordButton.setEnabled(false);
        // A locked effect or theme is selected: recording is not started.
        if (mPurchaseCTA.getVisibility() == View.VISIBLE) {
            // The tag must be a HashMap. FILTER_NAME takes precedence over FLAVOUR_NAME.
            HashMap obj = (HashMap) mPurchaseCTA.getTag();
            String message = null;
            if (obj.containsKey("FILTER_NAME")) {
                String filterName = (String) obj.get("FILTER_NAME");
                message = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), filterName + " " + getString(R.string.type_effect));
            } else {
                String theme_name = (String) obj.get("FLAVOUR_NAME");
                message = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), theme_name + " " + getString(R.string.type_theme));
            }
            mRecordButton.setEnabled(true);
        } else {
            // The theme audio player is released before recording starts and also before recording
            // stops.
            releaseThemeAudioPlayer();
            if (!mIsRecordingPaused && !isRecording) {
                setDataForAnalytics();

                // Monitoring must start before recording. If it refuses, the low-memory dialog
                // shows and nothing is recorded. A memory error during recording stops it and
                // shows the same dialog.
                if (!mMemoryAnalyser.startMonitoring(new Handler(), new MemoryAnalyser.MemoryErrorListener() {
                    @Override
                    public void onMemoryError() {
                        stopRecording();
                        LowMemoryDialogHelper.show(AAVideoEditingActivity.this);
                    }
                })) {
                    LowMemoryDialogHelper.show(this);
                    mRecordButton.setEnabled(true);
                    return;
                }
                startRecording();
                startTimer();


                mRecordButton.setSelected(true);
                mRootView.setLockLayout(true);
                mRecordButton.setEnabled(true);
            } else {
                // Any non-idle state, paused or recording, ends the recording here.
                if (stopRecording()) {
                    // The button stays disabled while the saving dialog is shown.
                    DialogUtils.showProgressDialog(this, R.string.saving_video);
                } else {
                    mRecordButton.setEnabled(true);
                }

            }
        }

    }

    private void pauseResumeRecording() {
        // Any other state, including not recording at all, takes the resume branch.
        if (!mIsRecordingPaused && isRecording) {
            // Called before the paused flag is set, so it runs the recording branch.
            setDataForAnalytics();
            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();

        } else {
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.pauseRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }

    private void sendAnalyticInfo() {
        mRecordedVideoLength = (int) (mLiveVideoCaptureFragment.getRecordedSeconds() / 1000L);
    }

    private boolean stopRecording() {
        AnalyticsTracker.getInstance().stopTracking(PreferenceKeys.RECORDING_EVENT_KEY);
        // Uses the app preferences from AppUtils, not the mSharedPreferences field.
        SharedPreferences mSharedPreferences = AppUtils.getPreferences(getApplicationContext());
        // The count goes up on every stop, before knowing whether the video was saved.
        int videoRecorded = mSharedPreferences.getInt(PreferenceKeys.VIDEOS_RECORDED_KEY, 0) + 1;
        mSharedPreferences.edit().putInt(PreferenceKeys.VIDEOS_RECORDED_KEY, videoRecorded).apply();

        mMemoryAnalyser.stopMonitoring();

        if (!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mThemeFilterIcon.setVisibility(View.VISIBLE);
        }
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
            mGifRecordButton.stopRecordingAnimation();
        }


        if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            mRecordModeSwitch.setVisibility(View.VISIBLE);
        }

        // The flag is cleared and the file path captured before the video is stopped.
        isRecording = false;
        mLastVideoPath = mLiveVideoCaptureFragment.getFilePath();

        mPauseResumeRecording.setVisibility(View.GONE);


        boolean videoSaved = stopRecordingVideo();
        mToolbarText.setVisibility(View.GONE);
        // Resets the timer text for the next recording.
        mToolbarText.setText(mInitialTime);

        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);

        mMusicButton.setVisibility(View.VISIBLE);

        updateMusicHistoryMark();
        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        sendAnalyticInfo();

        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        supportInvalidateOptionsMenu();
        // Undoes the restriction that startRecording places on non-premium users.
        if (!AppUtils.isPremiumUser(this))
            mIAAdapter.setRestrictUnowned(false);
        // True only if stopRecordingVideo reports the video as saved.
        return videoSaved;
    }

    /**
     * Counterpart of stopRecording; each view hidden here is shown again there.
     */
    private void startRecording() {
        try {
            mRootView.setLockLayout(true);
            mRecordButton.setSelected(true);
            mThemeFilterIcon.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.VISIBLE);
            if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                mRecordModeSwitch.setVisibility(View.INVISIBLE);
            }
            // Video mode shows the timer, the pause button and the blink view; GIF mode runs the
            // button animation instead.
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbarText.setText(mInitialTime);
                mToolbarText.setVisibility(View.VISIBLE);
                mPauseResumeRecording.setVisibility(View.VISIBLE);
                mRecordBlinkView.setVisibility(View.VISIBLE);
            } else {
                mGifRecordButton.startRecordingAnimation();
            }
            mFlipCam.setVisibility(View.GONE);
            // Time tracking starts only when the library is not shown and the mode is not GIF.
            if (!mLibraryConfig.getShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)
                AnalyticsTracker.getInstance().startTracking(PreferenceKeys.RECORDING_EVENT_KEY, this);
            // Set before startRecordingVideo, so code that reads the flag during the start already
            // sees a recording.
            isRecording = true;
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            startRecordingVideo();
            supportInvalidateOptionsMenu();
            // While recording, non-premium users cannot pick unowned items.
            if (!AppUtils.isPremiumUser(this))
                mIAAdapter.setRestrictUnowned(true);
        } catch (Exception e) {
        }
    }

}
