package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.zenredex.lucian.firebase_log.ActionFirebaseLogs;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.PurchaseReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.CoachMarkHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.mode.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.mode.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MemoryAnalyser;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.dimension.VideoDimensions;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.config.ResolutionPresets;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity handles live camera recording with filters, the library overlay, purchases and
 * Facebook sharing.
 */
public class AAVideoEditingActivity extends AppCompatActivity
        implements View.OnClickListener, StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback,
        CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener, ProgressbarFragment.DZProgressbarCallback,
        LibraryListener, DownloadItem.ThumbnailListener,
        DownloadHandler.DownloadCallback, FilterListener {
    
    public static AAVideoEditingActivity INSTANCE;

    private static String TAG = "DZVideoEditingActivity";

    private DownloadHandler mDownloadHandler;

    private boolean isRecording;

    // Video Capture fragment
    private CameraRecorderFragment mLiveVideoCaptureFragment;

    private FrameLayout mAnimLayout;
    private FrameLayout mProgressLayout;

    // Memory Analyser
    private MemoryAnalyser mMemoryAnalyser;

    // View shown when the recording permission is denied
    private FrameLayout mPermissionDenyView;


    // need this to detect actual orientation
    private int mCurrentOrientation = Integer.MAX_VALUE;

    // indicator to check if user is using exposure, then dont hide the focus view
    private boolean mUsingExposure = false;

    // Timer to hide focus after 2 sec
    private Timer mFocusTimer = null;

    // Blocks the next tap on the video preview
    private boolean mBlockTouch = false;

    // Stores status of the theme download progress
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();

    private boolean mIsGIFMode = false;

    private String mInitialTime;

    // For Library and Config
    private LibraryConfig mLibraryConfig;
    private LibraryFragment mLibraryFragment;
    private boolean mHasLibraryOverlay;
    private boolean mIsLibraryInBackStack;

    // CallbackManager for facebook callbacks
    private CallbackManager callbackManager;

    private FrameLayout coachMarkOverlaylayout;
    float initialY;
    private View mDrawerIcon;
    private View mDrawerIconLandscape;
    private SeekArc mExposureArc;
    private FrameLayout mFilterPortraitParent;
    private ImageButton mFlashPortrait;
    private ImageButton mFlipCam;
    private ImageButton mFocusInnerOutline;
    private FrameLayout mFocusLayout;
    private ImageButton mFocusOutline;
    private ImageButton mFocusOutlineGreen;
    private GifRecordButton mGifRecordButton;
    private FilterAdapter mIAAdapter;
    private boolean mInstantActionOpen;
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    float mPurchaseY;
    private PurchaseReceiver mRecevier;
    private RelativeLayout mRecordLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private CustomFrameLayout mRootView;
    private SharedPreferences mSharedPreferences;
    private LivePreviewFragment mThemeFilterGrid;
    private View nobActive;
    private View nobHidden;
    private DrawerLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The global flavour and filters are restored from the bundle before the super call and
        // before any view is built, so the setup below reads the restored values.
        if(savedInstanceState!=null) {
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            AADazzleApplication.setmActiveFlavourInfo((HashMap) savedInstanceState.getSerializable("default_flavour"));
            AADazzleApplication.setActiveVideoFilter(((HashMap) savedInstanceState.getSerializable("default_video_filter")));
            AADazzleApplication.setActiveAudioFilter(((HashMap) savedInstanceState.getSerializable("default_audio_filter")));
        } else {
            AADazzleApplication.setmActiveFlavourInfo(AppUtils.getDefaultFlavourInfo());
        }
        // Passing null instead of savedInstanceState keeps the framework from restoring saved
        // fragments, so only the values read from the bundle above come back after recreation.
        super.onCreate(null);
        validateIntent();

        mLibraryConfig = LibraryConfig.create(getIntent().getExtras());

        //important
        callbackManager = CallbackManager.Factory.create();

        // share dialog to use for facebook sharing
        ShareDialog shareDialog = new ShareDialog(this);

        mIsGIFMode = getIntent().getBooleanExtra("gif_mode" ,false);

        // onSuccess uses mIAAdapter and mThemeFilterGrid, which are not assigned in this method,
        // so both must be set before a share can finish.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test","onSuccess: "+result.getPostId());
                // The flag is written before the purchase state is refreshed, so
                // updateActiveFlavourPurchase sees it.
                AppUtils.getSharedPreferences(AAVideoEditingActivity.this).edit().putBoolean("hiphopstatus",true).apply();
                updateActiveFlavourPurchase();
                mIAAdapter.notifyDataSetChanged();
                mThemeFilterGrid.update();
            }

            @Override
            public void onCancel() {
                Log.d("facebook test","onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test","onError: ");
            }
        });


        mRecevier = new PurchaseReceiver(this);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // compute dimensions


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The width is taken from the display metrics before any layout exists. It is used later
        // for mMaxScaleProperty.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        setContentView(R.layout.activity_camera_live_editing);
        ActionFirebaseLogs.actionRecordActivity(this);
        // The static reference holds the most recently created instance and keeps it reachable
        // until it is replaced.
        INSTANCE = this;
        mSharedPreferences = AppUtils.getSharedPreferences(getApplicationContext());

        // Pass the progress map over to the download handler
        mDownloadHandler = new DownloadHandler(this);
        // The download handler gets this same map object, so progress it records is visible
        // through mProgressList.
        mDownloadHandler.setProgressList(mProgressList);

        mFlipCam = (ImageButton) findViewById(R.id.flip_cam);
        mFlipCam.setOnClickListener(this);

        mFlashPortrait = (ImageButton) findViewById(R.id.camera_flash);
        mFlashPortrait.setOnClickListener(this);
        mFlashPortrait.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));

        mGifRecordButton = (GifRecordButton) findViewById(R.id.gif_record_button);
        mGifRecordButton.setRecordingStateChangeListener(new GifRecordButton.RecordStateListener() {
            @Override
            public void onRecordStateChanged(boolean isRecording) {
                Log.d(TAG, "onRecordStateChanged: " + isRecording);
                clearCoachMarkHandler();
                if(!mLibraryConfig.getShowLibrary()) {
                    AnalyticsTracker.getInstance().track(PreferenceKeys.RECORD_STATE_CHANGED);
                    AnalyticsTracker.getInstance().track(PreferenceKeys.RECORD_STARTED);
                }
                startResumeRecording();
            }
        });

        mRecordModeSwitch = (RecordModeSwitch) findViewById(R.id.record_mode_switch);
        mRecordModeSwitch.setRecordModeListener(new RecordModeSwitch.RecordModeListener() {
            @Override
            public void onRecordModeChanged(RecordMode mode) {
                // This resets the orientation to the same sentinel as at construction, which no
                // real orientation matches.
                mCurrentOrientation = Integer.MAX_VALUE;
                changeRecordType(mode,false);
                if(mode == RecordMode.RECORD_MODE_GIF) {
                    if (!mLibraryConfig.getShowLibrary()) {
                    }
                }
            }
        });



        mMemoryAnalyser = new MemoryAnalyser();

        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);


        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP moves the focus. Returning true consumes every event on the
                // preview.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // mBlockTouch swallows exactly one tap and then clears itself.
                    if (AAVideoEditingActivity.this.mBlockTouch) {
                        AAVideoEditingActivity.this.mBlockTouch = false;
                        return true;
                    }

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // This centers the focus ring on the tap. For example, with a width of 100 and
                    // a tap at x = 300, setX gets 250.
                    mFocusLayout.setX(x - (mFocusLayout.getWidth() / 2));
                    mFocusLayout.setY(y - (mFocusLayout.getHeight() / 2));
                    // Any pending hide timer is cancelled so that an earlier timer cannot hide the
                    // focus ring for this new tap.
                    if (mFocusTimer != null) {
                        mFocusTimer.cancel();
                        mFocusTimer = null;
                    }
                    mFocusLayout.setVisibility(View.VISIBLE);
                    mFocusOutline.setAlpha(1);
                    mFocusOutlineGreen.setAlpha(0);
                    mFocusInnerOutline.setAlpha(1);
                    // mExposureArc is assigned further down in onCreate; this is fine because
                    // touch events are only delivered after onCreate has returned.
                    mExposureArc.setAlpha(0);
                    mExposureArc.setVisibility(View.INVISIBLE);
                    mFocusOutline.animate().cancel();
                    mFocusOutlineGreen.animate().cancel();
                    mFocusInnerOutline.animate().cancel();
                    mExposureArc.animate().cancel();

                    // The ring scales from 0.8 to 1.2 over 250 ms, then back to 1 over another 250
                    // ms.
                    mFocusLayout.setScaleX(.8f);
                    mFocusLayout.setScaleY(.8f);
                    mFocusLayout.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFocusLayout.animate().scaleX(1).scaleY(1).setDuration(250).start();
                            } catch (Exception e) {

                            }
                        }
                    }).start();

                    mRootView.invalidate();
                    // Without autofocus, focus is reported as finished at once so the ring still
                    // completes its cycle.
                    if (mLiveVideoCaptureFragment.isAutoFocusSupported())
                        mLiveVideoCaptureFragment.setFocusPoint((float) x, (float) y);
                    else
                        AAVideoEditingActivity.this.focusFinished(true);
                }
                return true;
            }
        });

        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);

        mExposureArc.setOnSeekArcChangeListener(new SeekArc.SeekArcListener() {

            @Override
            public void onStopTrackingTouch(SeekArc arg0) {
                AAVideoEditingActivity.this.mUsingExposure = false;
                AAVideoEditingActivity.this.mFocusTimer = new Timer();
                // The Timer runs on its own thread, so UI changes are posted back with
                // runOnUiThread. The focus ring hides 2000 ms after the user lets go of the arc.
                AAVideoEditingActivity.this.mFocusTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // This is checked again when the timer fires, because the user may
                            // have grabbed the arc again during the 2 s delay.
                            if (!AAVideoEditingActivity.this.mUsingExposure)
                                AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AAVideoEditingActivity.this.mExposureArc.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mFocusLayout != null && mExposureArc != null) {
                                                        mExposureArc.setVisibility(View.INVISIBLE);
                                                        mFocusLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                        } catch (Exception e) {
                        }
                    }
                }, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekArc arg0) {
                AAVideoEditingActivity.this.mUsingExposure = true;
                // Touching the arc again cancels the pending hide, so the ring stays visible while
                // exposure is adjusted.
                if (AAVideoEditingActivity.this.mFocusTimer != null) {
                    AAVideoEditingActivity.this.mFocusTimer.cancel();
                    AAVideoEditingActivity.this.mFocusTimer = null;
                }
            }

            @Override
            public void onSeekChanged(int progress) {
                if (AAVideoEditingActivity.this.mLiveVideoCaptureFragment != null) {
                    AAVideoEditingActivity.this.mLiveVideoCaptureFragment.setFlashMode(progress);
                    float current = mLiveVideoCaptureFragment.getMaxZoom();
                    mExposureArc.setProgress(current);
                }
            }

            @Override
            public void onProgressChanged(SeekArc arg0, int progress, boolean arg2) {
            }
        });


        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);

        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);

        // The default window transition is disabled.
        overridePendingTransition(0, 0);


        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape = findViewById(R.id.toggle_icon_landscape);

        findViewById(R.id.toggle_parent).setOnClickListener(this);

        // This runs after the restore at the top of onCreate, so the active audio and video
        // filters always start as null here, even after recreation.
        AADazzleApplication.setActiveAudioFilter(null);
        AADazzleApplication.setActiveVideoFilter(null);

        setupViews();

        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);

        mInitialTime = getResources().getString(R.string.initial_record_time);

        // disable layout transition
        parent = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Removing the layout transition stops the drawer layout from animating child changes.
        parent.setLayoutTransition(null);

        // The circular reveal is limited to Lollipop and later.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //circular reveal for the activity
            final ViewTreeObserver observer = mRootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity(true);
                        // The listener removes itself so that the reveal runs only on the first
                        // layout.
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        isRecording = false;

        setThemeGridLayout();

        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);
        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);

        // This is the screen height minus the stacked bars below the purchase button, with the
        // border counted twice. For example, 1920 - 100 - 2*2 - 200 - 16 - 80 = 1520 px.
        mPurchaseY = (float) displayMetrics.heightPixels
                - getResources().getDimension(R.dimen.instant_action_bar_height)
                - getResources().getDimension(R.dimen.instant_action_bar_border_height)*2
                - getResources().getDimension(R.dimen.record_layout_height)
                - getResources().getDimension(R.dimen.store_menu_item_margin_video_record)
                - getResources().getDimension(R.dimen.store_purchase_cta_height);
        // This is read before the first layout pass, so it reflects only the view's translation
        // and not its final laid-out position.
        initialY = mFilterPortraitParent.getY();

        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        // This is the ratio of screen width to drawer width, for example 1080 / 360 = 3.0. It must
        // be computed before setupDrawerInitialProperty, which scales by this value plus 1.
        mMaxScaleProperty = ((float)width/getResources().getDimension(R.dimen.drawer_width));
        mMaxScaleYProperty = getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min);

        setonTouchlistenerForRecordlayout();

        setupDrawerInitialProperty();

        decideInstantActionVisibility();

        createLibraryFragment();

        // A GIF-only screen hides the mode switch and locks it, so the record mode cannot change.
        if(mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_GIF) {
            mRecordLayout.setBackgroundColor(AppUtils.getColor(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.lockRecordMode();
        }

        // This full-screen clickable overlay sits on top of the drawer and absorbs touches until
        // removeCoachMarkOverlay is called.
        if(CoachMarkHelper.shouldShowCoachMark(mSharedPreferences)) {
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            parent.addView(coachMarkOverlaylayout, new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removes the coach mark overlay view
     */
    public void removeCoachMarkOverlay() {
        // The field is nulled after removal, so later calls do nothing.
        if(parent != null) {
            if(coachMarkOverlaylayout != null) {
                parent.removeView(coachMarkOverlaylayout);
                coachMarkOverlaylayout = null;
            }
        }
    }

    /**
     * The library fragment is always created and configured, even when it is not shown.
     */
    private void createLibraryFragment() {
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;

        if(mLibraryConfig.getShowLibrary()){
            // add library fragment
            Handler handler = new Handler();
            // The library fragment is added 500 ms later. commit() throws if the activity state
            // has already been saved by then, and the catch keeps that from crashing.
            // mHasLibraryOverlay is set only after a successful commit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.library_holder, mLibraryFragment);
                        ft.commit();
                        mHasLibraryOverlay = true;

                        updateOrientation(0);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            // With no library, its holder is hidden and the overlay flag stays false.
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setupDrawerInitialProperty() {
        // This must run after mMaxScaleProperty is computed in onCreate.
        mDrawerIcon.setScaleY(.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty+1);
        mDrawerIconLandscape.setScaleX(.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty+1);
    }

    /**
     * This maps a preview height to a recording preset. Any height other than 1080, 720 or 480
     * gives null.
     */
    private RecordingPreset getPreset(int height) {
        switch (height) {
            case 1080:
                return RecordingPreset.VZRecordingPreset1920X1080;
            case 720:
                return RecordingPreset.VZRecordingPreset1280X720;
            case 480:
                return RecordingPreset.VZRecordingPreset640X480;
            default:
                return null;
        }
    }

    /**
     * This finds the largest preset height the current camera supports. For example, with 480 and
     * 720 supported, 720 is stored.
     */
    private void getCameraMaxPreset() {
        int presetCameraSupported = 0;
        for (VideoDimensions.CameraPresetSize preset : ResolutionPresets.getSupportedResolutions()) {
            if (mLiveVideoCaptureFragment.isPresetSupported(getPreset(preset.height)) && presetCameraSupported < preset.height) {
                presetCameraSupported = preset.height;
            }
        }

        // A value of 0 means no preset matched, and nothing is stored in that case.
        if (presetCameraSupported != 0) {
            final SharedPreferences sharedPrefs = AppUtils.getSharedPreferences(this);
            // The result is stored separately for the front and back cameras.
            if (mLiveVideoCaptureFragment.isFrontCamera()) {
                sharedPrefs.edit().putInt("vizmato_front_camera_max_preset", presetCameraSupported).apply();
            } else {
                sharedPrefs.edit().putInt("vizmato_back_camera_max_preset", presetCameraSupported).apply();
            }
        }
    }

}
