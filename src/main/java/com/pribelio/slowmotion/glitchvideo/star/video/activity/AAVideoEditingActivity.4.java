package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.pribelio.slowmotion.glitchvideo.star.video.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.record.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import java.util.ArrayList;
import java.util.HashMap;

public class AAVideoEditingActivity extends AppCompatActivity
        implements View.OnClickListener
        , StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback, CustomFrameLayout.CustomFrameLayoutListener,
        InstantActionSelectionView.SelectionListener, ProgressbarFragment.DZProgressbarCallback, LibraryListener
        , DownloadItem.ThumbnailListener , DownloadHandler.DownloadCallback, FilterListener {

    boolean mSelectingFlavour;
    private ImageButton mFlipCam;

    private CameraRecorderFragment mLiveVideoCaptureFragment;

    private InstantActionRecyclerView mRecyclerViewLandscape;
    private FilterAdapter mIAAdapter;
    private ImageButton mPauseResumeRecording;
    private Animator circularReveal;
    private View mDrawerIconLandscape;
    private ImageButton mRecordButton;
    private ImageButton mMusicButton;
    float mMaxScaleProperty;
    private static final String KEY_MUSIC_BUTTON_OPENED = "MUSIC_OPENED";


    private SharedPreferences mSharedPreferences;

    private ImageView mFilterFlavourIndicator;
    private RecordModeSwitch mRecordModeSwitch;
    private ImageButton mFlashPortrait;
    private FrameLayout mFilterLandscapeParent;
    private ImageButton mGridIcon;

    private View mFilterFlavourIndicatorClick;
    boolean mUpdateInstantAdapter;
    private DownloadHandler mDownloadHandler;

    private boolean isRecording;
    private FrameLayout mAnimLayout;
    String mCameraMode;
    private LibraryConfig mLibraryConfig;
    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    private InstantActionRecyclerView mRecyclerView;
    private CustomFrameLayout mRootView;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private View mSwapFadeLayout;
    private MediaPlayer mThemeAudioPlayer;
    private LivePreviewFragment mThemeFilterGrid;
    private View mThemeHistoryMark;
    private WheelFilterView mWheel;
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private boolean mRecentIA = false;
    String mSource = "Scroll";

    /**
     * Listeners are cleared before the views are nulled, so no callback reaches a destroyed
     * activity. The wheel or list branch must match the layout chosen in the same way at setup.
     */
    @Override
    protected void onDestroy() {
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel.setFilterSelectionCallback(null);
        } else {
            mRecyclerViewLandscape.setInstantActionListener(null);
            mIAAdapter.setCallback(null);
            mIAAdapter.detachContext();
        }
        mRootView.release();

        mFilterFlavourIndicatorClick.setOnClickListener(null);
        mPauseResumeRecording.setOnClickListener(null);
        mFlipCam.setOnClickListener(null);
        mRecordButton.setOnClickListener(null);
        mMusicButton.setOnClickListener(null);

        mRootView = null;
        mLiveVideoCaptureFragment=null;
        mSelectionView = null;
        mIAAdapter = null;
        mThemeFilterGrid = null;
        mAnimLayout = null;
        mCurrentMusicPath = null;
        mCurrentMusicResourceId = -1;
        mCurrentMusicVolumeValue = -1;
        mCurrentMusicStartPosition = -1;
        mFilterFlavourIndicator = null;
        mFlashPortrait = null;
        mGridIcon = null;
        mFilterFlavourIndicatorClick = null;

        // apply() writes asynchronously. After the first session the library tip is off and first
        // run is marked done.
        SharedPreferences.Editor editor = AppUtils.getPreferences(
                getApplicationContext()).edit();

        editor.putBoolean(PreferenceKeys.SHOW_LIBRARY_TIP, false);
        editor.putBoolean(PreferenceKeys.FIRST_RUN_DONE, true);
        editor.apply();

        // The download handler is released before super.onDestroy().
        if(mDownloadHandler!=null) {
            mDownloadHandler.release();
            mDownloadHandler=null;
        }
        super.onDestroy();

    }

    /**
     * Clears all five coach-mark keys.
     */
    private void clearCoachMark() {
        AnalyticsTracker.getInstance()
                .clear(PreferenceKeys.COACH_MARK_RECORD);
        AnalyticsTracker.getInstance()
                .clear(PreferenceKeys.COACH_MARK_FILTER);
        AnalyticsTracker.getInstance()
                .clear(PreferenceKeys.COACH_MARK_GIF);
        AnalyticsTracker.getInstance()
                .clear(PreferenceKeys.COACH_MARK_MUSIC);
        AnalyticsTracker.getInstance()
                .clear(PreferenceKeys.COACH_MARK_PAUSE);
    }

    /**
     * The music flag is copied from the launching intent, not from any state changed since. The
     * three active selections are saved as Serializable under fixed keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MUSIC_BUTTON_OPENED, getIntent().getBooleanExtra(KEY_MUSIC_BUTTON_OPENED, false));
        outState.putSerializable("default_video_filter", AADazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", AADazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", AADazzleApplication.getmActiveFlavourInfo());

    }

    /**
     * Fullscreen is set again each time focus changes, since dialogs and other windows can drop
     * it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Analytics runs before the filter switch, and the purchase dialog is updated against the
     * active flavour with the selected items.
     */
    @Override
    public void onSelectingFilter(HashMap<String, Object> items) {
        applyAnalytics(items);

        mLiveVideoCaptureFragment.switchFilter(items);
        mRecentIA = true;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), items);
    }


    /**
     * Removing a filter resets both filter ids to 0 and updates the purchase dialog with no
     * filter.
     */
    @Override
    public void onRemoveFilter(int index) {
        mLiveVideoCaptureFragment.setFocusMode(index);
        mCurrentAudioFilter = 0;
        mCurrentFilterId = 0;
        mRecentIA = false;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), null);
    }


    /**
     * Keeps the portrait and landscape selection views on the same mode.
     */
    @Override
    public void changeMode(int mode) {

        mSelectionView.setMode(mode);
        mSelectionViewLandscape.setMode(mode);
    }

    /**
     * mSelectingFlavour is always cleared here, so it only covers the one mode change that follows
     * changeTheme. Mode 0 clears mUpdateInstantAdapter.
     */
    @Override
    public void updateOnModeChanged(int currentMode) {
        if (!mSelectingFlavour) {
            switch (currentMode) {
                case 0:
                    if (!mUpdateInstantAdapter) {
                    }
                    mUpdateInstantAdapter = false;
                    break;
            }
        }
        mSelectingFlavour = false;
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavour) {
        changeTheme(flavour, true);

    }

    /**
     * Sets mSelectingFlavour first so the mode-change callback that applying the flavour can
     * trigger skips its adapter update and only clears the flag. The flavour is stored before
     * updateActiveFlavourAudio() and the reads that follow, so they see the new one.
     */
    private void changeTheme(HashMap<String, Object> flavour, boolean playSound) {
        mSelectingFlavour = true;
        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel.applyDefaultFilter(flavour);
        } else {
            mIAAdapter.applyDefaultFilter(flavour);
            mRecyclerView.refresh();
            mRecyclerViewLandscape.refresh();
        }
        // Unboxing the cast value throws NullPointerException if the map has no FLAVOUR_ID. Any
        // non-zero id shows the history mark.
        if ((Integer) flavour.get("FLAVOUR_ID") != 0) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }

        supportInvalidateOptionsMenu();


        AADazzleApplication.setmActiveFlavourInfo(flavour);
        updateActiveFlavourAudio();
        HashMap<String, Object> mHistoryFlavour = AADazzleApplication.getmActiveFlavourInfo();


        // The active video filter wins; the audio filter is used only when no video filter is set.
        HashMap<String, Object> purchaseFilter = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter == null) {
            purchaseFilter = AADazzleApplication.getActiveAudioFilter();
        }
        // updatePurchaseDialog runs twice, first with mRecentIA false and then true, and the
        // active filters are read again before each call.
        mRecentIA = false;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter);


        mLiveVideoCaptureFragment.applyParameters(AADazzleApplication.getmActiveFlavourInfo());
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mRootView.refreshTheme();

        }
        // The theme audio starts only after the capture fragment has the new parameters.
        createThemeAudioPlayer(flavour);

        HashMap<String, Object> purchaseFilter2 = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter2 == null) {
            purchaseFilter2 = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter2);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {

        releaseThemeAudioPlayer();
        HashMap<String, Object> firstItem = FilterListFactory.createFilterItem(400);
        // A null filterInfo or a video effect of 500 falls back to the default flavour. Any other
        // effect is copied into a fresh item built from 400. A missing FILTER_VIDEO_EFFECT key
        // throws on unboxing.
        if (filterInfo == null || (Integer) filterInfo.get("FILTER_VIDEO_EFFECT") == 500) {
            HashMap<String, Object> default_filter = AppUtils.getDefaultFlavour();
                AADazzleApplication.setmActiveFlavourInfo(default_filter);

        } else {
            firstItem.put("FILTER_VIDEO_EFFECT",filterInfo.get("FILTER_VIDEO_EFFECT"));
            AADazzleApplication.setmActiveFlavourInfo(firstItem);
        }
        if ((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }

        supportInvalidateOptionsMenu();
        firstItem.put("SEEK_VALUE", 100);

        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel.applyDefaultFilter(firstItem);
        } else {
            mIAAdapter.applyDefaultFilter(firstItem);
            mRecyclerView.refresh();
            mRecyclerViewLandscape.refresh();
        }

        updateActiveFlavourAudio();

        HashMap<String, Object> purchaseFilter = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter == null) {
            purchaseFilter = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;

        // A copy, so the FLAVOUR_NAME override below goes only to the purchase dialog and leaves
        // the stored flavour map unchanged.
        HashMap<String, Object> mHistoryFlavour     = new HashMap<>(AADazzleApplication.getmActiveFlavourInfo());

        if(filterInfo!=null) {
            mHistoryFlavour.put("FLAVOUR_NAME", filterInfo.get("FLAVOUR_NAME"));

        }

        updatePurchaseDialog(mHistoryFlavour, purchaseFilter);


        mLiveVideoCaptureFragment.applyParameters(AADazzleApplication.getmActiveFlavourInfo());

        mRootView.refreshTheme();
    }
    /**
     * Releases any running theme player before building a new one. A String path is parsed as a
     * Uri and an Integer is used as a resource id. Ids below 1, null and other types leave no
     * player.
     */
    private  void createThemeAudioPlayer(HashMap<String, Object> flavour){
        releaseThemeAudioPlayer();
        final Object mFlavourPath = flavour.get("FLAVOUR_AUDIO_PATH");
        if(mFlavourPath instanceof String){
            mThemeAudioPlayer=MediaPlayer.create(this,Uri.parse((String) mFlavourPath));

        }
        else if(mFlavourPath instanceof Integer){
            Integer id=(Integer)mFlavourPath;
            if(id<1)
                return;
            mThemeAudioPlayer=MediaPlayer.create(this,id.intValue());
        }else
            return;

        // MediaPlayer.create returns null when the source cannot be prepared, so start only a
        // player that was built. It loops until released.
        if(mThemeAudioPlayer!=null)
        {   mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }

    }

    /**
     * Refreshes the purchase dialog for the current flavour with the same two passes as
     * changeTheme.
     */
    private void updateActiveFlavourPurchase() {
        HashMap<String, Object> mHistoryFlavour = AADazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> purchaseFilter = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter == null) {
            purchaseFilter = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter);

        HashMap<String, Object> purchaseFilter2 = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter2 == null) {
            purchaseFilter2 = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter2);
    }

    /**
     * Does nothing while recording. The button is disabled before the flip so a second tap cannot
     * start another one.
     */
    private void flipCam() {
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();

            mFlashPortrait.setSelected(false);
        }
    }

    /**
     * The preset is read for the camera being switched to. A back camera now means the FRONT keys
     * are read, and GIF mode uses its own keys.
     */
    private void flipCamera() {
        final int resolution;
        if (!mLiveVideoCaptureFragment.isFrontCamera()) {
            mCameraMode = "Selfie";

            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                resolution = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            } else {
                resolution = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
            }

        } else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                resolution = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            } else {
                resolution = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }

        }


        // Restore the preset saved for the camera being switched to, if any
        RecordingPreset preset = null;
        // -1 means no stored preset. Only 1080, 720 and 480 map to a preset, so any other stored
        // value leaves the preview size as it is.
        if (resolution > -1) {
            switch (resolution) {
                case 1080:
                    preset = RecordingPreset.VZRecordingPreset1920X1080;
                    break;
                case 720:
                    preset = RecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 480:
                    preset = RecordingPreset.VZRecordingPreset640X480;
                    break;
            }
            if (preset != null) {
                int[] resParams = mLiveVideoCaptureFragment.getResolution(preset);
                mLiveVideoCaptureFragment.setPreviewSize(resParams[0], resParams[1]);
            }
        }


        // The fade layer is set to alpha 0 and made visible before the flip, then fades in over
        // 200 ms.
        mSwapFadeLayout.setAlpha(0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate()
                .alpha(1f)
                .setDuration(200L)
                .start();


        mLiveVideoCaptureFragment.flipCamera();
    }


    private void toggleFlash() {

        mFlashPortrait.setSelected(!mLiveVideoCaptureFragment.isCameraOpen());
        mLiveVideoCaptureFragment.startCamera();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The video and GIF record buttons both start or resume recording. Coach marks are
            // cleared only when the library is not shown.
            case R.id.record_button:
                clearCoachMarkHandler();
                if (!mLibraryConfig.getShowLibrary()) {
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_MUSIC);
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_GIF);
                }

                startResumeRecording();
                break;
            case R.id.gif_record_button:
                clearCoachMarkHandler();
                if (!mLibraryConfig.getShowLibrary()) {
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_MUSIC);
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_GIF);
                }

                startResumeRecording();
                break;

            // Disabled so repeated taps cannot open the music screen twice. The reveal centre is
            // the button's middle in window coordinates: a 80×80 button at (100, 400) gives (140,
            // 440).
            case R.id.music_button:
                mMusicButton.setEnabled(false);
                int loc[] = new int[2];
                mMusicButton.getLocationInWindow(loc);
                loc[0] += mMusicButton.getWidth() / 2;
                loc[1] += mMusicButton.getHeight() / 2;
                showMusicFragment(loc[0], loc[1]);


                if (!mLibraryConfig.getShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_MUSIC);

                }


                break;
            case R.id.flip_cam:
                flipCam();

                break;
            case R.id.camera_flash:
                toggleFlash();
                break;
            case R.id.grid_icon:

                toggleGrid();

                break;

            case R.id.close_button:
                onBackPressed();
                break;

            case R.id.theme_icon:

                mSource = "ThemeIcon";
                mRootView.showThemeGrid();

                break;


            // The pause coach mark is cleared only when the library is not shown.
            case R.id.pause_resume_record:
                pauseResumeRecording();
                if (!mLibraryConfig.getShowLibrary()) {
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_PAUSE);
                }
                break;
            case R.id.toggle_parent_potrait:
                closeOrOpenFilteRLayout();
                
                break;
            case R.id.toggle_parent:
                closeOrOpenFilterLayoutLandscape();
                break;

                case R.id.preview:
                launchPlayer();
                break;

            case R.id.resolution:
                togglePreset();
                break;
        }
    }
    /**
     * Opens or closes based only on the current visibility of the landscape filter layout.
     */
    private void closeOrOpenFilterLayoutLandscape(){
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }
    /**
     * The open flag is set even when the layout is already visible, but the animation runs only
     * when it is hidden.
     */
    private void popupInstantEffectLayoutLandscape() {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ActivityLayoutHelper.getInstance(this).setFilterLayoutOpen(true);

        if (mFilterLandscapeParent.getVisibility() != View.VISIBLE) {

            final FrameLayout toggle = (FrameLayout) findViewById(R.id.toggle_parent);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", 0);


            // On start, the layout and the hidden knob become visible at alpha 0 so they can fade
            // in. The active knob is made invisible only after its fade ends.
            translationY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mFilterLandscapeParent.setVisibility(View.VISIBLE);
                    mFilterLandscapeParent.setAlpha(0f);

                    mNobHiddenLandscape.setVisibility(View.VISIBLE);
                    mNobHiddenLandscape.setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mNobActiveLandscape.setVisibility(View.INVISIBLE);


                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorList.add(translationY);

            // The toggle moves down by the action bar height: toggle at y 600 with a 120 px bar
            // ends at 720.
            final float totalMoveY = toggle.getY() + getResources().getDimension(R.dimen.instant_action_bar_height);
            // Pivot Y 0 keeps the drawer icon's top edge fixed while it shrinks to half height.
            mDrawerIconLandscape.setPivotY(0);

            ObjectAnimator translationY2 = ObjectAnimator.ofFloat(toggle, "y", totalMoveY);
            ObjectAnimator drawerYObject = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 0.5f);
            // Widens the icon to mMaxScaleProperty + 1 from its current scale.
            ObjectAnimator drawerXObject = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), mMaxScaleProperty + 1);
            ObjectAnimator nobActiveObject = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, mNobActiveLandscape.getAlpha(), 0f);
            ObjectAnimator nobHiddenObject = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, mNobHiddenLandscape.getAlpha(), 1f);


            // Start values come from the current alpha when the animators are built, before the
            // start listener runs.
            ObjectAnimator parentAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 1f);
            parentAlpha.setDuration(150L);

            translationY.setDuration(150L);
            drawerYObject.setDuration(150L);
            translationY2.setDuration(150L);
            drawerXObject.setDuration(150L);
            nobActiveObject.setDuration(150L);
            nobHiddenObject.setDuration(150L);

            animatorList.add(translationY2);

            animatorList.add(drawerXObject);
            animatorList.add(nobActiveObject);
            animatorList.add(nobHiddenObject);


            animatorList.add(parentAlpha);
            animatorList.add(drawerYObject);


            // Every animator lasts 150 ms and they run together, so the move, scale and fades
            // finish at the same time.
            animatorSet.playTogether(animatorList);
            animatorSet.start();
        }
    }

}
