/*
 * Runs a camera recording screen that hosts a camera recorder fragment, a live theme grid, an
 * optional library fragment, a permission-deny fragment and a store popup, plus a strip (phones)
 * or wheel (tablets) of instant filters. One press goes through startResumeRecording to
 * startRecording and startTimer, and the next goes through stopRecording. NotificationCenter later
 * calls onCompletionOfVideoSaving, which opens a player or finishes. Theme, filter, music and
 * purchase code all read and rewrite the active theme map kept on AADazzleApplication. onCreate
 * builds the views, onAttachFragment wires the camera callback, onResume checks permissions and
 * opens the camera, and onPause undoes that.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import com.pribelio.slowmotion.glitchvideo.star.video.camera.RecordMode;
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
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.zenredex.lucian.firebase_log.ActionFirebaseLogs;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.CoachMarkHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.camera.CameraScreenType;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.model.VideoDimensions;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.config.ResolutionPresets;
import java.util.TimerTask;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.CameraFacing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView.CameraViewCallback;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.LowMemoryDialogHelper;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import app.core.App;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AudioPaths;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ResourceUtils;
import android.support.v4.app.FragmentManager;
import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.OnSwipeTouchListener;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.media.MediaFormats;
import android.annotation.TargetApi;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import android.graphics.Bitmap;
import android.view.ScaleGestureDetector;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;

/**
 * This activity handles live camera recording with filters, the library overlay, purchases and
 * Facebook sharing.
 *
 * Camera screen that starts, pauses and stops recording and slides the instant-effect drawer in
 * and out. Recording state lives in isRecording and mIsRecordingPaused; both false means idle.
 */
public class AAVideoEditingActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback, FilterModeListener, AnalyticsCallback, CustomFrameLayout.CustomFrameLayoutListener, InstantActionSelectionView.SelectionListener,
        ProgressbarFragment.DZProgressbarCallback, LibraryListener,DownloadItem.ThumbnailListener,
        DownloadHandler.DownloadCallback,FilterListener, StorePopupFragment.DismissListener {

    /**
     * Threshold compared with mTimeInMilliSecond after saving. A recording whose last timer value
     * is not above it is deleted and a too-short message is shown, instead of the player opening
     * or the screen finishing.
     */
    private static final int MINIMUM_SAVE_DURATION = 1000;
    /**
     * Same text as the preference key written once the combined camera request (code 12) has
     * returned. onResume reads that key to tell a first request from a repeat after a denial.
     */
    private static final String PERMISSION = "Permission";
    /**
     * Length of the fade of mSwapFadeLayout over the preview during a camera flip. It is also the
     * length of each half of the fade in and out on a record mode change.
     */
    private static final int FADE_DURATION = 200;
    /**
     * Shared duration for drawer slides, knob crossfades, filter-parent fades and focus-ring
     * fades, so that parts animated together finish together.
     */
    private static final int ANIMATION_DURATION = 150;
    public static AAVideoEditingActivity INSTANCE;
    private static final boolean VERBOSE = false;
    private static final String PROGRESSIVE_INDICATION = "p";
   
    private static String TAG = "DZVideoEditingActivity";

    /**
     * Gap between timer ticks. startTimer posts the first tick with no delay, then each tick
     * reposts itself after this many milliseconds until stopTimer removes it or a GIF reaches its
     * limit.
     */
    private static final int DURATION_TIMER_DELAY = 500;

    /**
     * mPauseResumeRecording is shown only while a video (not GIF) recording runs, and its image
     * switches between pause and play with mIsRecordingPaused. mMusicButton is hidden during
     * recording and in GIF mode.
     */
    private ImageButton mFocusOutline, mFlashPortrait, mPauseResumeRecording, mFocusOutlineGreen, mMusicButton ;
    /**
     * Shown instead of mRecordButton in GIF mode. Its state listener runs startResumeRecording on
     * every change, so one tap starts a recording and the next stops it.
     */
    private GifRecordButton mGifRecordButton;
    /**
     * The two parents that hold the instant action strip or the wheel. updateIABar and updateWheel
     * keep the one that matches the device angle visible and fade out or hide the other.
     */
    private FrameLayout mFilterLandscapeParent;
    private FrameLayout mFilterPortraitParent;
    /**
     * nobActive and nobHidden are the portrait drawer knob's two looks, crossfaded as the bar
     * closes and opens; nobHidden stays visible while the bar is open. The landscape pair below
     * works the same way.
     */
    private View nobActive, nobHidden, mDrawerIcon, mDrawerIconLandscape, mFilterFlavourIndicatorClick;
    private View mNobActiveLandscape, mNobHiddenLandscape;
    /**
     * Turned to the device angle by setRecordLayoutOrientation, which sets its rotation directly
     * rather than animating it.
     */
    private ImageView mFilterFlavourIndicator;
    private DrawerLayout mDrawerLayout;
    private ImageButton mFocusInnerOutline;
    /**
     * Set only in the list branch of setupAdapter, so both are null on the wheel layout. Both
     * lists share mIAAdapter, and only the list that matches the orientation gets it as its
     * listener.
     */
    private InstantActionRecyclerView mRecyclerView, mRecyclerViewLandscape;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    /**
     * Inflated in setupAdapter only on the wheel layout and moved between the two filter parents
     * by updateWheel. It is null on the list layout.
     */
    private WheelFilterView mWheel;
    private RelativeLayout mToolbarLandscape;
    /**
     * Centre of the circular reveal, read from the launching intent's extras. Bundle.getFloat
     * gives 0 for a missing key, so without extras the circle grows from the view's top-left
     * corner.
     */
    private float mXvalue, mYvalue;
    // need this to detect actual orientation
    private int mCurrentOrientation = Integer.MAX_VALUE;
    public static AAVideoEditingActivity getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE= new AAVideoEditingActivity();
        }
        return INSTANCE;
    }
    /**
     * Shows the current camera height, and a tap cycles presets through togglePreset.
     */
    private TextView mResolution;
    /**
     * Points at the portrait or the landscape blinking dot, whichever setupToolbar chose last.
     */
    private View mRecordBlinkView;
    /**
     * Analytics flags, each 0 or 1, set by setDataForAnalytics from the state when a recording
     * starts and passed as extras to IntermediatePlayer.
     */
    int mCountVideoFilter, mCountAudioFilterCount;
    /**
     * Set in onResume when the original theme is active, and cleared by updateOnModeChanged for
     * mode 0.
     */
    boolean mUpdateInstantAdapter;
    /**
     * Set by changeTheme so that the next updateOnModeChanged call skips its mode switch. That
     * call clears the flag again either way.
     */
    boolean mSelectingFlavour;
    private View mTopRootLayout;
    /**
     * Source of the current record mode, which the layout, preset, timer, analytics and coach-mark
     * code all read.
     */
    private RecordModeSwitch mRecordModeSwitch;
    /**
     * Delayed coach-mark steps posted by setUpCoachMark and startCoachMark. Each runnable nulls
     * its own handler when it has run, and clearCoachMarkHandler cancels whatever is still
     * pending.
     */
    private Runnable coachMarkRunnable, coachMarkRunnable1;
    private Handler coachMarkHandler, coachMarkHandler1;
    /**
     * Created when the activity is constructed on the main thread, so timer ticks run on the UI
     * thread and may set view text directly.
     */
    private final Handler mRecordTimerHandler = new Handler();
    /**
     * Non-null only while a timer chain is posted. stopTimer removes and nulls it, and startTimer
     * replaces it.
     */
    private Runnable mRecordTimerRunnable;
    /**
     * Landscape filter root. mParentLandscapeGone hides this whole layout, not only the landscape
     * parent, once the fade-out ends.
     */
    private LinearLayout mFilterRootLayout;
    /**
     * Theme grid fragment placed in the right pane by setThemeGridLayout. It receives camera
     * sizes, download progress and purchase refreshes from this activity, and is nulled in
     * onDestroy.
     */
    private LivePreviewFragment mThemeFilterGrid;
    private ImageButton mFlipCam, mGridIcon, mThemeFilterIcon, mRecordButton;
    /**
     * Holder for mStorePopUpFragment; shown when the purchase button is tapped and hidden again in
     * onDismiss.
     */
    private View mStoreHolder;
    /**
     * Marks shown when a theme other than the original, or a user-picked music file, is active.
     * Both are hidden while recording and in GIF mode.
     */
    private View mThemeHistoryMark, mMusicHistoryMark;
    private RelativeLayout mRecordLayout;
    /**
     * Custom root view that owns the panes, the layout lock, the pinch detector and the coach-mark
     * overlay. It is nulled in onDestroy after release().
     */
    private CustomFrameLayout mRootView;
    /**
     * The running reveal animation. Its listeners are removed and the field nulled when it ends or
     * is cancelled, and in onPause and onDestroy, so its end callback cannot finish a paused or
     * destroyed screen.
     */
    private Animator circularReveal;
    /**
     * Whole seconds recorded, as the fragment reports them.
     */
    private int mMusicApplied, mCurrentVolume = 100, mRecordedVideoLength;
    /**
     * Index in mSupportedPresets of the preset in use, found by onCameraOpened and advanced by
     * togglePreset. If the current preset is not in the list, the scan leaves the index equal to
     * the list size: with 3 presets it starts at 3, and the next tap makes it (3 + 1) % 3 = 1.
     */
    private int mPresetIndex = 0;
    private Toolbar mToolbar;
    /**
     * mMaxScaleProperty is the screen width divided by the drawer width, and the open drawer icon
     * is stretched to one more than that in X. With a 1080 px screen and a 270 px drawer it is 4,
     * so scaleX becomes 5.
     */
    float initialY, mMaxScaleProperty, mMaxScaleYProperty, mPurchaseY;
    /**
     * Visible only while a locked theme or effect is selected. Its tag holds that item's map,
     * which both the click handler and startResumeRecording read, and a recording does not start
     * while the button shows.
     */
    Button mPurchaseCTA;

    /**
     * Reset to 0 by startTimer. Each tick stores getRecordedTime() divided by 1000 and divides
     * that by 1000 again for whole seconds. onCompletionOfVideoSaving compares the last stored
     * value with MINIMUM_SAVE_DURATION.
     */
    private long mTimeInMilliSecond = 0L;
    /**
     * mInstantActionOpen says whether the portrait instant action bar is meant to be open. It
     * starts true in onCreate, the slide animations set it when they start, and layout code reads
     * it to choose VISIBLE or INVISIBLE for the portrait parent.
     */
    private boolean mIsRecordingPaused, mInstantActionOpen;
    /**
     * True from startRecording until stopRecording; a paused recording keeps it true.
     */
    private boolean isRecording;
    /**
     * mSwapFadeLayout fades in over the preview when the camera flips or the mode changes, and is
     * hidden by onFirstFrameAfterFlip or by the mode change's own fade-out. mRecordTimeLayout is
     * shown only while recording.
     */
    private View mSwapFadeLayout, mRecordTimeLayout;
    /**
     * One adapter behind both instant action lists. It is null on the wheel layout, so most of the
     * code checks isWheelLayout before touching it.
     */
    private FilterAdapter mIAAdapter;
    /**
     * Duration text shown when not recording; read from resources in onCreate after setupViews has
     * run.
     */
    private String mInitialTime;
    /**
     * Label of the active camera. flipCamera sets it to the target camera's name, and
     * initCameraMode sets it from the current facing.
     */
    String mCameraMode;
    /**
     * A non-zero id marks an instant filter as in use for setDataForAnalytics. onRemoveFilter sets
     * both ids back to 0.
     */
    int mCurrentFilterId = 0, mCurrentAudioFilter = 0;
    /**
     * Remembered music pick: either a raw resource id or a file path is set, with -1 and null
     * meaning none. updateActiveFlavourAudio copies the pick into the active theme map for the
     * custom and original themes.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    /**
     * Points at the portrait or the landscape title, whichever setupToolbar chose last, so the
     * timer writes into the visible one.
     */
    private TextView mToolbarText;
    /**
     * Covers the preview while the camera starts and while the screen closes; onFirstFrameRendered
     * hides it.
     */
    private FrameLayout mAnimLayout;
    // parent layout of focus animation
    private FrameLayout mFocusLayout;
    // indicator to check if user is using exposure, then dont hide the focus view
    private boolean mUsingExposure = false;
    // Timer to hide focus after 2 sec
    private Timer mFocusTimer = null;
    /**
     * Exposure control drawn around the focus ring. It shows after a successful focus only if the
     * camera supports exposure, and a 2000 ms timer hides it unless mUsingExposure is set.
     */
    private SeekArc mExposureArc;
    /**
     * Null until the first onCameraOpened, and togglePreset returns early while it is null.
     */
    private ArrayList<RecordingPreset> mSupportedPresets;
    // Blocks the next tap on the video preview
    // Set while a pane is open so that touches are ignored.
    private boolean mBlockTouch = false;
    // For Library and Config
    private LibraryConfig mLibraryConfig;
    /**
     * Created in every onCreate, but placed in library_holder only when the config asks to show
     * the library.
     */
    private LibraryFragment mLibraryFragment;
    /**
     * Covers the screen during start, pause and exit. onBackPressed turns its background white on
     * a screen that offers both video and GIF, and onFirstFrameRendered sets it back to black.
     */
    private FrameLayout mProgressLayout;
    /**
     * True after the library overlay was closed but kept. handleBackPressed then shows the library
     * again instead of leaving the screen.
     */
    private boolean mIsLibraryInBackStack;
    // View shown when the recording permission is denied
    private FrameLayout mPermissionDenyView;
    /**
     * Created on the first denial by loadPermissionDeniedLayout and reused after that. onResume
     * releases it once all permissions are held.
     */
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Built in onAttachFragment and set on the camera fragment again in each onPostResume.
     */
    private CameraView.CameraViewCallback mCameraViewCallback;
    // Video Capture fragment
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    // Memory Analyser
    private MemoryAnalyser mMemoryAnalyser;
    /**
     * True between onResume and onPause. onCompletionOfVideoSaving removes its own observer when a
     * save finishes while the screen is hidden.
     */
    private boolean mIsActivityVisible;
    /**
     * True while the library overlay is showing. Orientation notifications are then ignored and
     * the layout is forced to angle 0.
     */
    private boolean mHasLibraryOverlay;
    /**
     * Set when the screen is left while the camera is previewing. onCameraClosed then hides the
     * surface, finishes and clears the flag.
     */
    private boolean mWaitingForRelease = false;
    private boolean mFirstOnResume = true;
    /**
     * File of the last recording, taken from the fragment in stopRecording before the fragment
     * stops. It is deleted if too short, and launchPlayer does nothing while it is null.
     */
    private String mLastVideoPath;
    /**
     * Launch extra parent_context. The value library_screen makes a finished save close this
     * screen rather than open the player.
     */
    private String mParentContext;
    // CallbackManager for facebook callbacks
    private CallbackManager callbackManager;
    /**
     * Runs theme and filter downloads and writes their progress into mProgressList, which
     * onUpdated and onCompleted read back.
     */
    private DownloadHandler mDownloadHandler;
    /**
     * One popup instance reused for every purchase tap; its arguments are replaced before each
     * show.
     */
    private StorePopupFragment mStorePopUpFragment;
    /**
     * Looping preview of the selected theme's audio. It is released before a recording starts, in
     * onPause and when a filter is picked.
     */
    private MediaPlayer mThemeAudioPlayer;

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private PurchaseReceiver mReceiver;
    /**
     * Full-screen clickable view added over the drawer when coach marks are due. Its presence also
     * tells onFirstFrameRendered to start them.
     */
    private FrameLayout coachMarkOverlaylayout;
    /**
     * Set when back is pressed during recording. The save-complete handler then skips the player
     * and runs handleBackPressed itself.
     */
    private boolean mOnBackPressed = false;
    /**
     * Once a camera permission denial has been shown, onResume stops asking again.
     */
    private boolean mPermissionDenied = false;
    // Stores status of the theme download progress
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private SharedPreferences mSharedPreferences;
    /**
     * Sets the priority in updatePurchaseDialog: true puts the just-picked instant action ahead of
     * the theme.
     */
    private boolean mRecentIA = false;
    /**
     * currentPage keeps the last page as 0, 1 or 2 (any page other than 0 or 1 counts as 2) for
     * coach-mark choices. mCurrentPage below keeps the raw page so that repeated reports are
     * ignored.
     */
    private int currentPage = 1;
    /**
     * Set when the theme overlay step has shown. clearCoachMarkHandler then leaves pending steps
     * alone, so the later step that hides the overlay still runs.
     */
    private boolean mCoachMarkOverlayShown = false;
    /**
     * Launch extra gif_mode. When true, switching to GIF keeps the current theme, and stopping a
     * recording does not show the theme icon again.
     */
    private boolean mIsGIFMode = false;
    //default is true
    private boolean mLibraryFragmentReceivedPermission = true;
    /**
     * Indefinite camera-error message; dismissed and cleared in onPause.
     */
    private Snackbar mCameraErrorSnackbar = null;

    /**
     * Reset to 0 by setDataForAnalytics and sent to IntermediatePlayer as the applied-filter
     * count.
     */
    int mFilterApplied = 0;

    /**
     * 1 when any theme other than the original is active as a recording starts, else 0.
     */
    int mThemeApplied = 0;

    /**
     * Where the theme grid was opened from: ThemeIcon after a tap on the icon, Scroll after a page
     * change.
     */
    String mSource = "Scroll";
    /**
     * Last page reported to onPageChanged; a report equal to it changes nothing.
     */
    int mCurrentPage = 1;
    /**
     * Intent extra set while the music picker is open. onPause then skips the progress cover,
     * onResume skips permission prompts, and onSaveInstanceState keeps the extra across
     * recreation.
     */
    private static final String KEY_MUSIC_BUTTON_OPENED = "MUSIC_OPENED";
    /**
     * Request code for the music picker; onActivityResult matches it to apply the pick.
     */
    private static final int ADD_MUSIC_REQUEST_CODE = 12;
    
    /**
     * NotificationCenter calls this under the saving-complete key that onResume registers. It
     * stops memory monitoring, then finishes (library launch) or opens the player, unless the
     * recording was too short. A back press made during recording is carried out here, and the
     * record button that startResumeRecording left disabled is enabled again.
     */
    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.release();
        // onPause keeps this observer while a recording runs so the save result still arrives.
        // When the result arrives with the screen hidden, the observer is removed here and
        // onResume adds it again.
        if (!mIsActivityVisible) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }

        // A launch from the library finishes after a long enough save instead of opening the
        // player; after a short one the file is deleted and the screen stays.
        if (mParentContext.equals("library_screen")) {
            AADazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgress();
            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                // Deletes the short file, and DialogUtils shows the too-short message using the
                // application context.
                new File(mLastVideoPath).delete();
                DialogUtils.showMessage(getApplicationContext(), R.string.error_video_short);
            }
        } else {
            DialogUtils.dismissProgress();

            if (mTimeInMilliSecond > MINIMUM_SAVE_DURATION) {
                // After a back press the player is not opened; handleBackPressed below runs
                // instead.
                if (!mOnBackPressed) {
                   startPreviewActivity();

                }
            } else {
                new File(mLastVideoPath).delete();
                DialogUtils.showMessage(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgress();
            }
        }
        // Runs after the save branch so the file is dealt with before the screen closes. The flag
        // is cleared first so the back handling happens only once.
        if (mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        // Undoes the disable at the start of startResumeRecording for a stop that produced a file
        // to save.
        mRecordButton.setEnabled(true);
    }

 

    /**
     * Opens the player for the last recording through launchPlayer.
     */
    private void startPreviewActivity() {
        launchPlayer();
    }



    /**
     * Handles back in priority order: an open side panel, an open filter pane, a library kept in
     * the back stack, and only then leaving the screen. A NullPointerException anywhere is printed
     * and that back press is dropped.
     */
    private void handleBackPressed() {
        try {
            if (mRootView.isPanelOpen()) {
                mRootView.closePanel();
            } else if (mRootView.isFilterOpen()) {
                mRootView.closeFilter();
            } else if (mIsLibraryInBackStack) {
                mIsLibraryInBackStack = false;
                mHasLibraryOverlay = true;
                mLibraryFragment.unHideFragment();
                updateOrientation(0);
            } else {               
                if (!mRootView.isPanelOpen()) {
                    // Covers the preview while the camera closes, and a shown library fades out.
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
                if(mLibraryConfig.getShowLibrary()) {
                    mLibraryFragment.hideFragmentAlpha();
                }

                // Leaves through the camera close path, which finishes the activity once the
                // camera is released or the reveal has run.
                closeCameraOpenMainScreen();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
  
    /**
     * Reads the launch extras. Without extras, mParentContext stays null and the reveal centre
     * stays at 0, 0.
     */
    private void validateIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mParentContext = b.getString("parent_context");
            mXvalue = b.getFloat("xvalue");
            mYvalue = b.getFloat("yvalue");
        }
    }

   

    /**
     * NotificationCenter calls this with the orientation payload. A non-Integer payload is
     * ignored, and the angle used is read again from AADazzleApplication rather than taken from
     * the argument. Nothing changes while recording or while the library overlay shows.
     */
    public void changeViewConfigToLandscape(Object angle) {
        if (!isRecording && !mHasLibraryOverlay)

            if (angle instanceof Integer)
                updateOrientation();

    }

    /**
     * Uses the device angle in degrees from AADazzleApplication.
     */
    private void updateOrientation() {
        updateOrientation(AADazzleApplication.getDeviceAngleIndegree());
    }

    /**
     * Relays out only when the angle differs from the last one handled; landscape means 90 or 270.
     * The filter bar, resolution options and toolbar follow only in video mode, while the record
     * controls turn in every mode.
     */
    private void updateOrientation(int deviceAngleIndegree) {
        if (mCurrentOrientation != deviceAngleIndegree) {
            mCurrentOrientation = deviceAngleIndegree;
            boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
            // 180 is stored as 0 only after landscape has been decided, so upside-down portrait
            // gets the portrait layout. A later 180 still differs from the stored 0, so the layout
            // runs again.
            if (mCurrentOrientation == 180) mCurrentOrientation = 0;
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                // Tablets use the wheel, phones the strip.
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

  

    /**
     * Moves the strip to the side that matches mCurrentOrientation. The visible list gets the
     * adapter as its listener and the other gets null. The hidden parent fades to 0 and its end
     * runnable then hides it, and the root view intercepts touches for the visible list.
     */
    private void updateIABar() {
        int angle = mCurrentOrientation;
        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        if (isLandscape) {
            mSelectionViewLandscape.setAngle(angle);
            mSelectionViewLandscape.refresh();
            // Only the visible list may drive the shared adapter, so the portrait list is detached
            // just below.
            mRecyclerViewLandscape.setInstantActionListener(mIAAdapter);

            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mFilterRootLayout.setVisibility(View.VISIBLE);
            }

            mFilterLandscapeParent.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
            mRecyclerView.setInstantActionListener(null);
            // The fade-out's end action, mParentPortraitGone, makes the portrait parent INVISIBLE
            // once it is transparent.
            mFilterPortraitParent.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(mParentPortraitGone).start();
            mRootView.setInterceptIAView(mRecyclerViewLandscape);
            mTopRootLayout.setClickable(false);
        } else {
            mSelectionView.refresh();
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setInstantActionListener(mIAAdapter);
            // The portrait parent is made visible again only if the bar was left open and the mode
            // is video.
            if (mInstantActionOpen && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            }
            mFilterPortraitParent.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
            mRecyclerViewLandscape.setInstantActionListener(null);
            mFilterLandscapeParent.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(mParentLandscapeGone).start();
            mRootView.setInterceptIAView(mRecyclerView);
            findViewById(R.id.border2).setVisibility(View.VISIBLE);
            mTopRootLayout.setClickable(true);
        }
        // Turns the item contents to the same angle.
        mIAAdapter.setRotation(angle);
    }

    /**
     * Detaches the wheel from whatever parent holds it and hides that parent, then adds the wheel
     * to the parent for the current angle. A view can have only one parent, so it must be removed
     * before addView.
     */
    private void updateWheel() {
        WheelView wheel = mWheel.getWheelView();
        int angle = mCurrentOrientation;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup parent = (ViewGroup) wheel.getParent();
        // At 90 and 270 the wheel goes into the landscape parent and the landscape root is shown;
        // at any other angle it goes into the portrait parent.
        if (angle == 90 || angle == 270) {
            // At 270 degrees the wheel is mirrored so it still reads the right way round
            if (angle == 270) {
                wheel.setScaleY(-1);
                wheel.setRotationAngle(270);
            } else {
                wheel.setScaleY(1);
                wheel.setRotationAngle(90);
            }
            // In landscape the view itself always turns 90 degrees; the wheel's own rotation angle
            // and the Y mirror tell 90 from 270.
            wheel.setRotation(90);
            if (parent != null) {
                parent.removeView(wheel);
                parent.setVisibility(View.GONE);
            }
            mFilterLandscapeParent.setAlpha(1f);
            mFilterRootLayout.setVisibility(View.VISIBLE);

            // Wrap-content in both directions, in either parent.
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
     * End action of the portrait fade-out in updateIABar; any exception is swallowed so that the
     * end action cannot throw.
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
     * End action of the landscape fade-out. It hides the whole landscape filter root, not just the
     * parent that faded.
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

    /**
     * The global theme and filter maps are restored from saved state before super. super gets
     * null, so the framework restores none of this screen's fragments, and they are created afresh
     * below. A fresh start uses the default theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState!=null) {
            // Copies the saved music-picker flag back into the intent, where onPause and onResume
            // read it.
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            AADazzleApplication.setmActiveFlavourInfo((HashMap) savedInstanceState.getSerializable("default_flavour"));
            AADazzleApplication.setActiveVideoFilter(((HashMap) savedInstanceState.getSerializable("default_video_filter")));
            AADazzleApplication.setActiveAudioFilter(((HashMap) savedInstanceState.getSerializable("default_audio_filter")));
        } else {
            AADazzleApplication.setmActiveFlavourInfo(AppUtils.getDefaultTheme());
        }
        // Called with null on purpose, as the fragments are rebuilt rather than restored.
        super.onCreate(null);
        validateIntent();

        // Library options from the launch extras; later checks such as getShowLibrary,
        // getScreenType and getUpdateMovie read this object.
        mLibraryConfig = LibraryConfig.create(getIntent().getExtras());

        //important
        callbackManager = CallbackManager.Factory.create();

        // share dialog to use for facebook sharing
        ShareDialog shareDialog = new ShareDialog(this);

        mIsGIFMode = getIntent().getBooleanExtra("gif_mode" ,false);

        // A successful Facebook share sets a preference flag, then refreshes the purchase button,
        // the filter list and the theme grid so that any items the share unlocks show as owned.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test","onSuccess: "+result.getPostId());
                AppUtils.getPreferences(AAVideoEditingActivity.this).edit().putBoolean("hiphopstatus",true).apply();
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


        // Registered and unregistered in onResume and onPause.
        mReceiver = new PurchaseReceiver(this);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // compute dimensions


        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels: the width feeds mMaxScaleProperty and the height mPurchaseY.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Label pairs are collected right after inflation, because keepLabelsWithTheirButtons
        // walks the inflated view tree.
        setContentView(R.layout.activity_camera_live_editing);
        keepLabelsWithTheirButtons();
        ActionFirebaseLogs.actionRecordActivity(this);
        // The static reference holds the most recently created instance and keeps it reachable
        // until it is replaced or that instance is destroyed.
        INSTANCE = this;
        mSharedPreferences = AppUtils.getPreferences(getApplicationContext());

        // Pass the progress map over to the download handler
        mDownloadHandler = new DownloadHandler(this);
        // The same map object is shared, so progress the handler stores is read back in onUpdated
        // and onCompleted.
        mDownloadHandler.setProgressList(mProgressList);

        mFlipCam = (ImageButton) findViewById(R.id.flip_cam);
        mFlipCam.setOnClickListener(this);

        mFlashPortrait = (ImageButton) findViewById(R.id.camera_flash);
        mFlashPortrait.setOnClickListener(this);
        // The selected state shows the flash-on image; toggleFlash and onResume set it from the
        // camera.
        mFlashPortrait.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));

        mGifRecordButton = (GifRecordButton) findViewById(R.id.gif_record_button);
        // The listener's isRecording argument is only logged; startResumeRecording decides between
        // start and stop from the activity's own flags.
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
                // Resetting the stored angle makes the next updateOrientation relay out even if
                // the device did not turn, because no real angle equals Integer.MAX_VALUE.
                mCurrentOrientation = Integer.MAX_VALUE;
                changeRecordType(mode,false);
                if(mode == RecordMode.RECORD_MODE_GIF) {
                    if (!mLibraryConfig.getShowLibrary()) {
                    }
                }
            }
        });



        // Monitoring starts with each recording in startResumeRecording and ends in stopRecording
        // and on save completion.
        mMemoryAnalyser = new MemoryAnalyser();

        // The portrait bar starts open; decideInstantActionVisibility may close it below.
        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);


        // Tap to focus. Only ACTION_UP acts, but every event is consumed. The ring is centred on
        // the tap, its pending hide timer cancelled, its parts reset and pulsed, and then the
        // camera focuses on that point.
        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A tap right after a pane opened or a pinch is swallowed once, and the flag
                    // is cleared.
                    if (AAVideoEditingActivity.this.mBlockTouch) {
                        AAVideoEditingActivity.this.mBlockTouch = false;
                        return true;
                    }

                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Centres the ring on the touch: a 120 px wide ring tapped at x = 300 is
                    // placed at x = 240.
                    mFocusLayout.setX(x - (mFocusLayout.getWidth() / 2));
                    mFocusLayout.setY(y - (mFocusLayout.getHeight() / 2));
                    // A new tap cancels the 2000 ms hide left from the previous focus.
                    if (mFocusTimer != null) {
                        mFocusTimer.cancel();
                        mFocusTimer = null;
                    }
                    mFocusLayout.setVisibility(View.VISIBLE);
                    mFocusOutline.setAlpha(1);
                    mFocusOutlineGreen.setAlpha(0);
                    mFocusInnerOutline.setAlpha(1);
                    mExposureArc.setAlpha(0);
                    mExposureArc.setVisibility(View.INVISIBLE);
                    mFocusOutline.animate().cancel();
                    mFocusOutlineGreen.animate().cancel();
                    mFocusInnerOutline.animate().cancel();
                    mExposureArc.animate().cancel();

                    // Pulses from 0.8 to 1.2 over 250 ms, then back to 1.0 over another 250 ms.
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
                    // Without autofocus, focusFinished(true) runs at once, so the ring still goes
                    // through its success animation.
                    if (mLiveVideoCaptureFragment.isAutoFocusSupported())
                        mLiveVideoCaptureFragment.setFocusPoint(x, y);
                    else
                        AAVideoEditingActivity.this.focusFinished(true);
                }
                return true;
            }
        });

        // Touching the exposure arc sets mUsingExposure and cancels any pending hide, and letting
        // go schedules a hide 2000 ms later. Each seek sets the exposure on the camera and moves
        // the arc to the value the camera reports back.
        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);

        mExposureArc.setOnSeekArcChangeListener(new SeekArc.SeekArcListener() {

            @Override
            public void onStopTrackingTouch(SeekArc arg0) {
                AAVideoEditingActivity.this.mUsingExposure = false;
                // Timer runs its task on its own thread, so the hide hops to the UI thread. It
                // hides nothing if the arc is in use again by then.
                AAVideoEditingActivity.this.mFocusTimer = new Timer();
                AAVideoEditingActivity.this.mFocusTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (!AAVideoEditingActivity.this.mUsingExposure)
                                AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            AAVideoEditingActivity.this.mExposureArc.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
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
                if (AAVideoEditingActivity.this.mFocusTimer != null) {
                    AAVideoEditingActivity.this.mFocusTimer.cancel();
                    AAVideoEditingActivity.this.mFocusTimer = null;
                }
            }

            @Override
            public void onSeekChanged(int progress) {
                if (AAVideoEditingActivity.this.mLiveVideoCaptureFragment != null) {
                    AAVideoEditingActivity.this.mLiveVideoCaptureFragment.setExposure(progress);
                    // Reading the exposure back snaps the arc to the value the camera actually
                    // accepted.
                    float current = mLiveVideoCaptureFragment.getExposure();
                    mExposureArc.setProgress(current);
                }
            }

            @Override
            public void onProgressChanged(SeekArc arg0, int progress, boolean arg2) {
            }
        });


        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);

        // Both covers stay until onFirstFrameRendered hides them.
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);

        // No window animation; on Lollipop and later the circular reveal below opens the screen
        // instead.
        overridePendingTransition(0, 0);


        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape = findViewById(R.id.toggle_icon_landscape);

        // Opens or closes the landscape instant action bar.
        findViewById(R.id.toggle_parent).setOnClickListener(this);

        // Runs after the saved-state restore at the top, so both active filters start null and
        // only the restored theme remains.
        AADazzleApplication.setActiveAudioFilter(null);
        AADazzleApplication.setActiveVideoFilter(null);

        // Must run after mFlipCam is found above, because setupActionBar sets its image. It also
        // places the camera fragment and builds the filter list or wheel.
        setupViews();

        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);

        mInitialTime = getResources().getString(R.string.initial_record_time);

        // disable layout transition
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setLayoutTransition(null);

        // The reveal needs the root view's size, so it waits for the first layout pass and then
        // removes its listener so that it runs only once.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            //circular reveal for the activity
            final ViewTreeObserver observer = mRootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity(true);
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

        // Screen height less the instant action bar, two border heights, the record layout, the
        // store margin and the purchase button height.
        mPurchaseY = displayMetrics.heightPixels
                - getResources().getDimension(R.dimen.instant_action_bar_height)
                - getResources().getDimension(R.dimen.instant_action_bar_border_height)*2
                - getResources().getDimension(R.dimen.record_layout_height)
                - getResources().getDimension(R.dimen.store_menu_item_margin_video_record)
                - getResources().getDimension(R.dimen.store_purchase_cta_height);
        initialY = mFilterPortraitParent.getY();

        // Runs before createLibraryFragment, so mHasLibraryOverlay is still false and the first
        // layout follows the device angle.
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        mMaxScaleProperty = (width/getResources().getDimension(R.dimen.drawer_width));
        // Difference between the full and the minimum drawer heights.
        mMaxScaleYProperty = getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min);

        setonTouchlistenerForRecordlayout();

        // The drawer icons start at the scale an open bar has.
        setupDrawerInitialProperty();

        // Opens the bar with animation or closes it at once for the current angle, following
        // ActivityLayoutHelper's saved choice.
        decideInstantActionVisibility();

        // Runs late in onCreate; the overlay flag it sets governs orientation handling from then
        // on.
        createLibraryFragment();

        // A GIF-only screen hides the mode switch, selects GIF and locks it, so the record mode
        // cannot change.
        if(mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_GIF) {
            // A GIF-only screen shows no record area background.
            mRecordLayout.setBackgroundColor(AppUtils.getColor(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.setMode(RecordMode.RECORD_MODE_GIF);
            mRecordModeSwitch.lockRecordMode();
        }

        // While coach marks are due on the record screen, this full-screen clickable overlay sits
        // on top of the drawer and absorbs touches until the coach mark shown has gone.
        if(!mLibraryConfig.getShowLibrary() && CoachMarkHelper.shouldShowCoachMark(mSharedPreferences)) {
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            mDrawerLayout.addView(coachMarkOverlaylayout, new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Removes the coach mark overlay view
     */
    public void removeCoachMarkOverlay() {
        // Safe to call more than once. Clearing the field also stops onFirstFrameRendered from
        // starting coach marks later.
        if(mDrawerLayout != null) {
            if(coachMarkOverlaylayout != null) {
                mDrawerLayout.removeView(coachMarkOverlaylayout);
                coachMarkOverlaylayout = null;
            }
        }
    }

    /**
     * The fragment is always created and configured. It is shown 500 ms later only when the config
     * asks for the library; otherwise the holder is hidden and the overlay flag cleared.
     */
    private void createLibraryFragment() {
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;
        // The editor's add-clip starts with no picks: the clips picked before are on its movie.
        if (mLibraryConfig.getUpdateMovie()) {
            AADazzleApplication.clearSelectedMedias(true);
            AADazzleApplication.setLibraryCount(0);
        }

        if(mLibraryConfig.getShowLibrary()){
            // add library fragment
            Handler handler = new Handler();
            // Added after a 500 ms delay; a failing transaction is printed, not rethrown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.library_holder, mLibraryFragment);
                        ft.commit();
                        // From here on, orientation notifications are ignored and the layout is
                        // held at angle 0.
                        mHasLibraryOverlay = true;

                        updateOrientation(0);

                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The icons start squashed to half height and stretched to mMaxScaleProperty + 1, the end
     * values of the opening animations, to match the bar being open at start.
     */
    private void setupDrawerInitialProperty() {
        mDrawerIcon.setScaleY(.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty+1);
        mDrawerIconLandscape.setScaleY(.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty+1);
    }

    /**
     * Maps a preset height to its recording preset; any height other than 1080, 720 or 480 gives
     * null.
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
     * Stores the largest listed height that the open camera supports under a front- or back-camera
     * key. If the list is 480, 720 and 1080 and the camera supports the first two, 720 is stored;
     * if none is supported, nothing is written.
     */
    private void getCameraMaxPreset() {
        int presetCameraSupported = 0;
        for (VideoDimensions.CameraPresetSize preset : ResolutionPresets.getSupportedResolutions()) {
            if (mLiveVideoCaptureFragment.isPresetSupported(getPreset(preset.height)) && presetCameraSupported < preset.height) {
                presetCameraSupported = preset.height;
            }
        }

        if (presetCameraSupported != 0) {
            final SharedPreferences sharedPrefs = AppUtils.getPreferences(this);
            if (mLiveVideoCaptureFragment.isFrontCamera()) {
                sharedPrefs.edit().putInt("vizmato_front_camera_max_preset", presetCameraSupported).apply();
            } else {
                sharedPrefs.edit().putInt("vizmato_back_camera_max_preset", presetCameraSupported).apply();
            }
        }
    }

    /**
     * When the camera fragment attaches, this restores its facing and the preset saved for that
     * facing and record mode, builds the camera callback, and applies the grid, background and
     * playback listener. The permission-deny fragment gets its retry click here too.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CameraRecorderFragment ) {
            // Nothing is set up if the fragment attaches before the preferences are loaded.
            if (mSharedPreferences == null)
                return;
            // The facing and preset keys read here are the ones the camera callback writes in
            // onCameraOpened, onCameraFlipped and didSwitchCameraToMode.
            boolean isFront = mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false);
            CameraFacing mFacing;
            int presetHeight = -1;
            // Both branches pick the GIF key in GIF mode and the video key otherwise; the two if
            // orders give the same result for the two modes.
            if (isFront) {
                mFacing = CameraFacing.VZFrontCamera;
                //if front camera we check for resolution for front
                if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
                    presetHeight = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
                else
                    presetHeight = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            } else {
                mFacing = CameraFacing.VZBackCamera;
                //if back camera we check for resolution for back
                if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                    presetHeight = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
                else
                    presetHeight = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
            // A failed facing change is printed and setup continues.
            try {
                mLiveVideoCaptureFragment.setCameraFacing(mFacing);
            } catch (InitException e) {
                e.printStackTrace();
            }
            RecordingPreset preset = null;
            // A stored height of 480, 720 or 1080 is applied. -1 (nothing stored) or any other
            // height leaves the fragment's default.
            if (presetHeight > -1) {
                switch (presetHeight) {
                    case 480:
                        preset = RecordingPreset.VZRecordingPreset640X480;
                        break;
                    case 720:
                        preset = RecordingPreset.VZRecordingPreset1280X720;
                        break;
                    case 1080:
                        preset = RecordingPreset.VZRecordingPreset1920X1080;
                        break;
                }
                if (preset != null)
                    mLiveVideoCaptureFragment.applyRecordingPresetParam(preset);
            }

            mCameraViewCallback = new CameraViewCallback() {

                @Override
                public void onCameraInitialized() {
                }

                // Records the facing, takes the supported preset list and finds the index of the
                // current preset by a linear scan. It then updates the flash, facing and
                // resolution views on the UI thread and stores the largest supported preset.
                @Override
                public void onCameraOpened() {
                    mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isFrontCamera()).apply();
                    mSupportedPresets = mLiveVideoCaptureFragment.getPreviewSizes();
                    mPresetIndex = 0;
                    initCameraMode();
                    RecordingPreset preset = mLiveVideoCaptureFragment.getRecordingPreset();
                    if (preset != null) {
                        // Stops at the match; with no match the index ends equal to the list size.
                        for (RecordingPreset presets : mSupportedPresets) {
                            if (preset == presets)
                                break;
                            mPresetIndex++;
                        }
                    }
                    // Views are touched only from the UI thread.
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                checkForFlashCam();
                                supportInvalidateOptionsMenu();

                                mFlipCam.setSelected(mLiveVideoCaptureFragment.isFrontCamera());
                                mResolution.setText("" + mLiveVideoCaptureFragment.getCameraHeight());
                            } catch (Exception e) {
                            }
                        }
                    });
                    getCameraMaxPreset();
                }

                @Override
                public void onCameraClosed() {
                    // Only the exit path sets mWaitingForRelease. Tablets then finish with a
                    // slide-down, and phones run the closing reveal, which finishes at its end.
                    if (mWaitingForRelease) {
                        AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLiveVideoCaptureFragment.pauseCamera();
                                    mLiveVideoCaptureFragment.hideSurface();
                                    if(AppUtils.isTablet(getApplicationContext())){
                                        AAVideoEditingActivity.this.finish();
                                        AAVideoEditingActivity.this.overridePendingTransition(0, R.anim.slide_top_to_bottom);
                                    }else{
                                        circularRevealActivity(false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // Cleared so that a later close is not taken as an exit.
                        mWaitingForRelease = false;
                    }
                }

                @Override
                public void onFirstFrameRendered() {
                    // Once frames arrive, the preview, root and drawer are relaid out on their
                    // next frames. Coach marks start if their overlay is still present and the
                    // mode is not GIF, and the start covers are removed.
                    final View view = findViewById(R.id.video_preview);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.requestLayout();
                            } catch (Exception e) {
                            }

                        }
                    });
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mRootView.invalidate();
                            } catch (Exception e) {
                            }
                        }
                    });
                    final View drawerLayout = findViewById(R.id.drawer_layout);
                    drawerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                drawerLayout.invalidate();
                                drawerLayout.requestLayout();
                            } catch (Exception e) {
                            }
                        }
                    });
                    if (coachMarkOverlaylayout != null && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        setUpCoachMark();
                    }

                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAnimLayout.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.GONE);
                                // The progress cover goes back to black after a white one set by a
                                // back press.
                                mProgressLayout.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                @Override
                public void onCameraFlipped() {
                    // Persists the new facing and re-enables the flip button that flipCam
                    // disabled.
                    mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isFrontCamera()).apply();
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFlipCam.setEnabled(true);
                            } catch (Exception e) {
                            }
                        }
                    });

                }

                @Override
                public void onFirstFrameAfterFlip() {
                    // Removes the fade cover that flipCamera laid over the preview.
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSwapFadeLayout.clearAnimation();
                                mSwapFadeLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });

                }

                @Override
                public void onCameraFlashToggled() {
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                supportInvalidateOptionsMenu();
                            } catch (Exception e) {
                            }

                        }
                    });

                }

                @Override
                public void onFocusFinished(final boolean succeeded) {
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                focusFinished(succeeded);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onCameraError() {
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An indefinite message whose OK button finishes the screen;
                                // onPause dismisses it.
                                CustomFrameLayout coordinatorLayout = mRootView;
                                if (coordinatorLayout != null) {
                                    mCameraErrorSnackbar = Snackbar
                                            .make(coordinatorLayout, R.string.camera_error, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.Ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            });

                                    mCameraErrorSnackbar.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void didStartRecording() {
                }

                @Override
                public void didStopRecording() {
                    // A recording stopped by the camera shows a toast and toggles pause: a running
                    // recording is paused and a paused one is resumed.
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(AAVideoEditingActivity.this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
                                pauseResumeRecording();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void didSwitchCameraToMode(RecordingPreset preset) {
                    // Saves the new height under the key for the current facing and mode, where
                    // flipCamera, onAttachFragment and changePresetOnModeChange read it back.
                    if (mLiveVideoCaptureFragment.isFrontCamera()) {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
                    } else {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getCameraHeight()).apply();
                    }
                    // The theme grid previews at the camera's new size.
                    mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getCameraWidth(), mLiveVideoCaptureFragment.getCameraHeight());
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Empty text when the fragment has no engine.
                                String height = (mLiveVideoCaptureFragment.hasEngine() ? "" + mLiveVideoCaptureFragment.getCameraHeight() : "");
                                mResolution.setText(height);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // Set before the camera first opens (onResume), so the screen hears that opening too.
            mLiveVideoCaptureFragment.setCameraListener(mCameraViewCallback);

            mLiveVideoCaptureFragment.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));
            // Grid visibility persists across launches under the preference key that toggleGrid
            // writes.
            boolean visible = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            mLiveVideoCaptureFragment.setGridVisible(visible);
            mGridIcon.setSelected(mLiveVideoCaptureFragment
                    .isGridVisible());
            // Frame callbacks go to the wheel on tablets and to the list adapter otherwise.
            if (AppUtils.isWheelLayout(getApplicationContext())) {
                mLiveVideoCaptureFragment.setPlaybackListener(mWheel);
            } else {
                mLiveVideoCaptureFragment.setPlaybackListener(mIAAdapter);
            }

        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the library's permission already held, a tap asks again for camera,
                    // audio and storage under code 12, which onRequestPermissionsResult handles.
                    // Otherwise it sends an empty request under code 11.
                    if (mLibraryFragmentReceivedPermission) {
                        PermissionUtils.requestPermissions(AAVideoEditingActivity.this,
								new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"},
								12);
                    } else {
                        PermissionUtils.requestPermissions(AAVideoEditingActivity.this,
								new String[] {},
								11);
                    }
                }
            });
        } else if(fragment instanceof LivePreviewFragment){
            ((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
        }
    }

	/**
	 * If the theme animation was shown before, the normal coach marks start at once. Otherwise the
	 * overlay appears after 2500 ms, and at 3500 ms it is hidden, the coach marks start and the
	 * animation is recorded as shown, so the overlay stays up for about 1 s.
	 */
	private void setUpCoachMark() {
		AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isThemeAnimationCoachMarkShown = mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false);
					if (isThemeAnimationCoachMarkShown) {
						startCoachMark();
					} else {
						mAnimLayout.setVisibility(View.GONE);
						mProgressLayout.setVisibility(View.GONE);
						coachMarkHandler = new Handler();
						coachMarkRunnable = new Runnable() {
							@Override
							public void run() {
								try {
									// Setting this stops clearCoachMarkHandler from cancelling the
									// 3500 ms step, so the overlay shown here is still hidden.
									mCoachMarkOverlayShown = true;
									if (mRootView != null) {
										mRootView.showOverlay();
									}
									coachMarkHandler = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler.postDelayed(coachMarkRunnable, 2500);

						coachMarkHandler1 = new Handler();
						coachMarkRunnable1 = new Runnable() {
							@Override
							public void run() {
								try {
									if (mRootView != null) {
										mRootView.hideOverlay();
									}
									startCoachMark();
									mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
									coachMarkHandler1 = null;
								} catch (Exception e) {
								}
							}
						};
						coachMarkHandler1.postDelayed(coachMarkRunnable1, 3500);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Shows the first coach mark whose preference count is still 0 (the first one after a 1000 ms
	 * delay), or else the third. It registers this activity so coachMarkDidDisappeared can chain
	 * the next one. A recording-tab coach mark is added once that tab has been chosen at least
	 * once.
	 */
	private void startCoachMark() {
		if (mSharedPreferences.getInt(PreferenceKeys.COACH_MARK_FIRST, 0) == 0) {
			coachMarkHandler = new Handler();
			coachMarkRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						AnalyticsTracker.getInstance().showCoachMark(PreferenceKeys.COACH_MARK_FIRST, AAVideoEditingActivity.this);
						coachMarkHandler = null;
					} catch (Exception e) {
					}
				}
			};
			coachMarkHandler.postDelayed(coachMarkRunnable, 1000);
		} else if (mSharedPreferences.getInt(PreferenceKeys.COACH_MARK_SECOND, 0) == 0) {
			AnalyticsTracker.getInstance().showCoachMark(PreferenceKeys.COACH_MARK_SECOND, AAVideoEditingActivity.this);
		} else {
			AnalyticsTracker.getInstance().showCoachMark(PreferenceKeys.COACH_MARK_THIRD, AAVideoEditingActivity.this);
		}
		AnalyticsTracker.getInstance().setCallback(this);
		if (mSharedPreferences.getInt(PreferenceKeys.RecordingTabSelectionCount, 0) > 0) {
			if (mSharedPreferences.getInt(PreferenceKeys.RecordingTabSelectionCount, 0) >= 0) {
				AnalyticsTracker.getInstance().showCoachMark(PreferenceKeys.COACH_MARK_RECORDING_TAB, AAVideoEditingActivity.this);
			}
		}
	}

	/**
	 * Each resume hands the camera fragment the callback again and gives the theme grid the camera
	 * fragment and the root view; a failure to set the callback is printed.
	 */
	@Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            mLiveVideoCaptureFragment.setCameraListener(mCameraViewCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);
        mRootView.setPaneChangesListener(this);
    }

    /**
     * Removes the reveal listeners first so that a late end callback cannot finish the screen or
     * touch views nulled below. Then it detaches wheel or adapter callbacks, clears click
     * listeners, marks the first run done, releases downloads and the focus timer, and clears
     * INSTANCE only if it still points here.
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
        // The root view releases its own resources before the field is nulled.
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

        SharedPreferences.Editor editor = AppUtils.getPreferences(
                getApplicationContext()).edit();

        // On leaving, the library tip is turned off and the first run is marked done.
        editor.putBoolean(PreferenceKeys.SHOW_LIBRARY_TIP, false);
        editor.putBoolean(PreferenceKeys.FIRST_RUN_DONE, true);
        editor.apply();

        if(mDownloadHandler!=null) {
            mDownloadHandler.release();
            mDownloadHandler=null;
        }
        if (mFocusTimer != null) {
            mFocusTimer.cancel();
            mFocusTimer = null;
        }
        // A newer instance may already have taken INSTANCE in its onCreate; that reference is left
        // alone.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();

    }

    /**
     * Clears the five coach marks of the record screen.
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
     * Saves the music-picker flag and the three global theme and filter maps, which onCreate
     * restores before calling super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_MUSIC_BUTTON_OPENED, getIntent().getBooleanExtra(KEY_MUSIC_BUTTON_OPENED, false));
        outState.putSerializable("default_video_filter", AADazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", AADazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", AADazzleApplication.getmActiveFlavourInfo());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The full-screen flag is set again on every focus change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Applies the picked instant filter to the camera and marks it as recent, so a locked filter
     * wins over a locked theme for the purchase button.
     */
    @Override
    public void onSelectingFilter(HashMap<String, Object> items) {
        applyAnalytics(items);

        mLiveVideoCaptureFragment.switchFilter(items);
        mRecentIA = true;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), items);
    }


    @Override
    public void onRemoveFilter(int index) {
        // Passes the removed item's index to setFocusMode, clears both filter ids and rechecks
        // purchase state with no filter, so only the theme can show the purchase button.
        mLiveVideoCaptureFragment.setFocusMode(index);
        mCurrentAudioFilter = 0;
        mCurrentFilterId = 0;
        mRecentIA = false;
        updatePurchaseDialog(AADazzleApplication.getmActiveFlavourInfo(), null);
    }


    @Override
    public void changeMode(int mode) {

        // Keeps the portrait and landscape selection views on the same mode.
        mSelectionView.setMode(mode);
        mSelectionViewLandscape.setMode(mode);
    }

    @Override
    public void updateOnModeChanged(int currentMode) {
        // While a flavour is being applied the switch is skipped; otherwise mode 0 clears
        // mUpdateInstantAdapter. The selecting flag is cleared on every call.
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
     * Applies a theme. It marks the selection, pushes the theme to the wheel or both lists, sets
     * it as the active theme, merges the remembered music and checks purchase state twice. Then it
     * sends the parameters to the camera, refreshes the preview in video mode and starts the
     * theme's looping audio.
     */
    private void changeTheme(HashMap<String, Object> flavour, boolean playSound) {
        mSelectingFlavour = true;
        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel.applyFilterConfig(flavour);
        } else {
            mIAAdapter.applyDefaultFilter(flavour);
            mRecyclerView.refresh();
            mRecyclerViewLandscape.refresh();
        }
        // The history mark shows for every theme except the original.
        if ((Integer) flavour.get("FLAVOUR_ID") != FilterListFactory.FLAVOUR_ORIGINAL) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }

        // Redraws the options menu for the new theme.
        supportInvalidateOptionsMenu();


        AADazzleApplication.setmActiveFlavourInfo(flavour);
        // Must follow the theme being set active, because it edits the active map's audio fields.
        updateActiveFlavourAudio();
        HashMap<String, Object> mHistoryFlavour = AADazzleApplication.getmActiveFlavourInfo();


        HashMap<String, Object> purchaseFilter = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter == null) {
            purchaseFilter = AADazzleApplication.getActiveAudioFilter();
        }
        // The first check puts the theme first. The second, with mRecentIA true, puts a locked
        // filter first and decides what finally shows.
        mRecentIA = false;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter);


        // The camera takes the active map after the music has been merged into it.
        mLiveVideoCaptureFragment.applyParameters(AADazzleApplication.getmActiveFlavourInfo());
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mRootView.refreshTheme();

        }
        createThemeAudioPlayer(flavour);

        HashMap<String, Object> purchaseFilter2 = AADazzleApplication.getActiveVideoFilter();
        if (purchaseFilter2 == null) {
            purchaseFilter2 = AADazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(mHistoryFlavour, purchaseFilter2);
    }

    /**
     * A null filter, or one with no video effect, goes back to the default theme; any other filter
     * becomes a custom theme carrying that effect. The strip or wheel, the audio fields, the
     * purchase button and the camera parameters are then updated.
     */
    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {

        releaseThemeAudioPlayer();
        HashMap<String, Object> firstItem = FilterListFactory.createFilterItem(FilterListFactory.FLAVOUR_CUSTOM_FILTER);
        if (filterInfo == null || (Integer) filterInfo.get("FILTER_VIDEO_EFFECT") == FilterListFactory.NO_VIDEO_EFFECT) {
            HashMap<String, Object> default_filter = AppUtils.getDefaultTheme();
                AADazzleApplication.setmActiveFlavourInfo(default_filter);

        } else {
            firstItem.put("FILTER_VIDEO_EFFECT",filterInfo.get("FILTER_VIDEO_EFFECT"));
            AADazzleApplication.setmActiveFlavourInfo(firstItem);
        }
        if ((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != FilterListFactory.FLAVOUR_ORIGINAL) {
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        } else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }

        supportInvalidateOptionsMenu();
        // Full strength on the item handed to the wheel or adapter.
        firstItem.put("SEEK_VALUE", 100);

        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel.applyFilterConfig(firstItem);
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

        // A copy, so adding the filter's name for the purchase button leaves the active theme map
        // unchanged.
        HashMap<String, Object> mHistoryFlavour     = new HashMap<>(AADazzleApplication.getmActiveFlavourInfo());

        if(filterInfo!=null) {
            mHistoryFlavour.put("FLAVOUR_NAME", filterInfo.get("FLAVOUR_NAME"));

        }

        updatePurchaseDialog(mHistoryFlavour, purchaseFilter);


        mLiveVideoCaptureFragment.applyParameters(AADazzleApplication.getmActiveFlavourInfo());

        mRootView.refreshTheme();
    }
    /**
     * Replaces the preview player. A String path is played as a URI and an Integer of 1 or more as
     * a raw resource; anything else, or an id below 1, leaves no player once the old one is
     * released. MediaPlayer.create returns null when it fails, so the player is checked before
     * looping playback starts.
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

        if(mThemeAudioPlayer!=null)
        {   mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }

    }

    /**
     * Rechecks purchase state for the active theme and filter in the same two passes as
     * changeTheme, ending with mRecentIA true.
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
     * Ignored while recording. The flip button stays disabled until onCameraFlipped turns it back
     * on.
     */
    private void flipCam() {
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();

            // The flash button shows off after a flip.
            mFlashPortrait.setSelected(false);
        }
    }

    /**
     * Looks up the preset saved for the camera being switched to in the current mode and sets its
     * preview size before the flip. It then fades a cover over the preview and flips;
     * onFirstFrameAfterFlip removes the cover.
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
        // -1 means nothing is saved, and heights other than 1080, 720 and 480 leave the preview
        // size alone.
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


        mSwapFadeLayout.setAlpha(0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate()
                .alpha(1f)
                .setDuration(FADE_DURATION)
                .start();


        mLiveVideoCaptureFragment.flipCamera();
    }


    private void toggleFlash() {

        // Reads the state before changing it: with the flash on, mode 0 is set, and with it off,
        // mode 1. The button shows the new state.
        mFlashPortrait.setSelected(!mLiveVideoCaptureFragment.isFlashOn());
        mLiveVideoCaptureFragment.setFlashMode(mLiveVideoCaptureFragment.isFlashOn() ? 0 : 1);
        supportInvalidateOptionsMenu();
    }

    /**
     * Dispatches clicks by view id; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The record and GIF buttons take the same path: pending coach-mark steps are
            // cancelled and, outside the library, the music and GIF coach marks are cleared.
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

            case R.id.music_button:
                // Disabled until onActivityResult for the music request enables it again.
                mMusicButton.setEnabled(false);
                int loc[] = new int[2];
                mMusicButton.getLocationInWindow(loc);
                // Centre of the button in window coordinates, handed to the picker: a 120 px
                // button at (900, 1700) gives (960, 1760).
                loc[0] += mMusicButton.getWidth() / 2;
                loc[1] += mMusicButton.getHeight() / 2;
                showMusicSelection(loc[0], loc[1]);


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
                // Records the icon as the grid's source before showing the grid.
                mRootView.showThemeGrid();

                break;


            case R.id.pause_resume_record:
                // Toggles pause and, outside the library, clears the pause coach mark.
                pauseResumeRecording();
                if (!mLibraryConfig.getShowLibrary()) {
                    AnalyticsTracker.getInstance().clear(PreferenceKeys.COACH_MARK_PAUSE);
                }
                break;
            case R.id.toggle_parent_potrait:
                closeOrOpenFilterLayout();
                
                break;
            case R.id.toggle_parent:
                closeOrOpenFilterLayoutLandscape();
                break;

                case R.id.preview:
                // Opens the player for the last recording.
                launchPlayer();
                break;

            case R.id.resolution:
                togglePreset();
                break;
        }
    }
    /**
     * Toggles the landscape bar according to the landscape parent's current visibility.
     */
    private void closeOrOpenFilterLayoutLandscape(){
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }
    /**
     * Slides the landscape parent down to y 0 and moves the toggle down by the bar height while
     * the drawer icon stretches and the knobs crossfade, all over ANIMATION_DURATION. Nothing runs
     * if the parent is already visible.
     */
    private void popupInstantEffectLayoutLandscape() {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ArrayList<Animator> animatorList = new ArrayList<Animator>();
        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(true);

        if (mFilterLandscapeParent.getVisibility() != View.VISIBLE) {

            final FrameLayout toggle = (FrameLayout) findViewById(R.id.toggle_parent);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", 0);


            translationY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Made visible at alpha 0 when the animation starts, so it fades in with the
                    // slide.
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

            // Measured from the toggle's current y, so each open must be paired with a close,
            // which moves the toggle up by the same bar height.
            final float totalMoveY = toggle.getY() + getResources().getDimension(R.dimen.instant_action_bar_height);
            // Pivot at the top, so the icon changes size from its top edge.
            mDrawerIconLandscape.setPivotY(0);

            ObjectAnimator translationY2 = ObjectAnimator.ofFloat(toggle, "y", totalMoveY);
            ObjectAnimator drawerYObject = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 0.5f);
            ObjectAnimator drawerXObject = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), mMaxScaleProperty + 1);
            ObjectAnimator nobActiveObject = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, mNobActiveLandscape.getAlpha(), 0f);
            ObjectAnimator nobHiddenObject = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, mNobHiddenLandscape.getAlpha(), 1f);


            ObjectAnimator parentAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 1f);
            parentAlpha.setDuration(ANIMATION_DURATION);

            translationY.setDuration(ANIMATION_DURATION);
            drawerYObject.setDuration(ANIMATION_DURATION);
            translationY2.setDuration(ANIMATION_DURATION);
            drawerXObject.setDuration(ANIMATION_DURATION);
            nobActiveObject.setDuration(ANIMATION_DURATION);
            nobHiddenObject.setDuration(ANIMATION_DURATION);

            animatorList.add(translationY2);

            animatorList.add(drawerXObject);
            animatorList.add(nobActiveObject);
            animatorList.add(nobHiddenObject);


            animatorList.add(parentAlpha);
            animatorList.add(drawerYObject);


            // All parts start together and share one duration.
            animatorSet.playTogether(animatorList);
            animatorSet.start();
        }
    }



    /**
     * Flips grid visibility on the camera, saves it and updates the icon to match.
     */
    private void toggleGrid() {
        mLiveVideoCaptureFragment.setGridVisible(
                !mLiveVideoCaptureFragment.isGridVisible());
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY", mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());

    }


    /**
     * Opens the portrait bar only when getDeviceAngle() reports 2 or 3 and the portrait parent is
     * hidden. The parent slides to its open y and fades in while the toggle moves to y 0, the
     * drawer icon stretches and the knobs crossfade.
     */
    private void popupInstantEffectLayout() {
        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(true);
        if (AADazzleApplication.getDeviceAngle() == 2 || AADazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {
                AnimatorSet mAnimatorSet = new AnimatorSet();
                final List<Animator> mAnimatorList = new ArrayList<Animator>();

                // The open y is the drawer height plus the bottom padding, and the closed y in
                // hideInstantEffectLayout adds the bar height, so the bar rises by exactly that
                // height. With a 200 px drawer, 10 px padding and an 80 px bar, it moves from 290
                // to 210.
                float maxHeight = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);

                ObjectAnimator layoutNob = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", maxHeight);
                layoutNob.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                        mFilterPortraitParent.setAlpha(0);

                        nobHidden.setVisibility(View.VISIBLE);
                        nobHidden.setAlpha(0);
                        // Set when the animation starts, so layout code run mid-animation already
                        // sees the bar as open.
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
                // Pivot at the icon's bottom, so it changes size from its bottom edge.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());

                ObjectAnimator set0Y = ObjectAnimator.ofFloat(rlyFrame, "y", 0);
                ObjectAnimator set1 = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 0.5f);

                ObjectAnimator set1x = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), mMaxScaleProperty + 1);

                ObjectAnimator set2active = ObjectAnimator.ofFloat(nobActive, View.ALPHA, nobActive.getAlpha(), 0f);
                ObjectAnimator set2hidden = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, nobHidden.getAlpha(), 1.0f);
                ObjectAnimator set3 = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, mFilterPortraitParent.getAlpha(), 1.0f);

                set3.setDuration(ANIMATION_DURATION);
                layoutNob.setDuration(ANIMATION_DURATION);
                set1.setDuration(ANIMATION_DURATION);
                set0Y.setDuration(ANIMATION_DURATION);
                set1x.setDuration(ANIMATION_DURATION);
                set2active.setDuration(ANIMATION_DURATION);
                set2hidden.setDuration(ANIMATION_DURATION);
                mAnimatorList.add(set0Y);
                mAnimatorList.add(set1x);
                mAnimatorList.add(set2active);
                mAnimatorList.add(set2hidden);
                mAnimatorList.add(set3);
                mAnimatorList.add(set1);
                mAnimatorSet.playTogether(mAnimatorList);

                mAnimatorSet.start();


            }
        }
    }

    /**
     * Closes the portrait bar under the same angle and visibility checks as opening it. The parent
     * slides down by the extra bar height and fades out, and the toggle moves to the bar height.
     */
    private void hideInstantEffectLayout() {
        ActivityLayoutHelper.getInstance(this).setInstantActionOpen(false);


        if (AADazzleApplication.getDeviceAngle() == 2 || AADazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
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
                        // Hidden only after the slide ends, so the bar stays visible while it
                        // moves.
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
                ObjectAnimator set3Y = ObjectAnimator.ofFloat(rlyFrame, "y", actionBar);

                layoutNob.setDuration(ANIMATION_DURATION);
                set1.setDuration(ANIMATION_DURATION);
                set3Y.setDuration(ANIMATION_DURATION);
                set1x.setDuration(ANIMATION_DURATION);
                set3.setDuration(ANIMATION_DURATION);
                set2active.setDuration(ANIMATION_DURATION);
                set2hidden.setDuration(ANIMATION_DURATION);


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
     * Slides the landscape parent up to minus the bar height and moves the toggle up by the same
     * amount while the knobs crossfade. Nothing runs if the parent is already hidden.
     */
    private void hideInstantEffectLayoutLandscape() {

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


            // Relative to the toggle's current y, undoing the move made when the bar opened.
            float drawerParentY = rlyFrame.getY() - getResources().getDimension(R.dimen.instant_action_bar_height);
            mDrawerIconLandscape.setPivotY(0);

            ObjectAnimator drawerScaleY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 1f);
            ObjectAnimator drawerScaleX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1f);

            ObjectAnimator set2active = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, 0f, 1.0f);
            ObjectAnimator set2hidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, 1.0f, 0f);

            ObjectAnimator filterParentAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 0f);
            ObjectAnimator drawerParentYAnim = ObjectAnimator.ofFloat(rlyFrame, "y", drawerParentY);


            layout.setDuration(ANIMATION_DURATION);
            drawerScaleY.setDuration(ANIMATION_DURATION);
            drawerParentYAnim.setDuration(ANIMATION_DURATION);
            drawerScaleX.setDuration(ANIMATION_DURATION);
            filterParentAlpha.setDuration(ANIMATION_DURATION);
            set2active.setDuration(ANIMATION_DURATION);
            set2hidden.setDuration(ANIMATION_DURATION);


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
     * Toggles the portrait bar according to the portrait parent's visibility.
     */
    private void closeOrOpenFilterLayout() {
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE)
            hideInstantEffectLayout();
        else
            popupInstantEffectLayout();
    }




    /**
     * Takes an analytics snapshot only when idle. Each filter counter becomes 1 when its filter id
     * is non-zero, the theme flag 1 for any theme but the original, and the music flag 1 only for
     * a music file path, since a resource pick leaves mCurrentMusicPath null.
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
            // The cast unboxes the active theme's FLAVOUR_ID, so that key must hold an Integer.
            int flavourId = (int) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID");
            if (flavourId == FilterListFactory.FLAVOUR_CUSTOM_FILTER) {
                mThemeApplied = 1;
            } else if (flavourId == FilterListFactory.FLAVOUR_ORIGINAL) {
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
            int videoLength = (int) (mLiveVideoCaptureFragment.getRecordedSeconds() / 1000);
            if (mCountAudioFilterCount > 0) {
            }
            if (mCountVideoFilter > 0) {
            }
        }
    }

    /**
     * Starts a recording when idle and stops it otherwise. The record button is disabled at once
     * so a second tap cannot re-enter. It is enabled again on every path except a stop that
     * produced a file, where onCompletionOfVideoSaving does it.
     */
    private void startResumeRecording() {
        mRecordButton.setEnabled(false);
        // A locked effect or theme is selected: recording is not started.
        if (mPurchaseCTA.getVisibility() == View.VISIBLE) {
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
            // The theme preview audio stops before the microphone records.
            releaseThemeAudioPlayer();
            if (!mIsRecordingPaused && !isRecording) {
                setDataForAnalytics();

                // A recording starts only if memory monitoring starts; if it is refused, the
                // low-memory dialog shows and the method returns. A memory error during recording
                // stops the recording and shows the same dialog.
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
                // The recording starts before the timer, so the first tick reads a running
                // recording.
                startRecording();
                startTimer();


                mRecordButton.setSelected(true);
                mRootView.setLockLayout(true);
                mRecordButton.setEnabled(true);
            } else {
                // A stop that produced a file shows the saving dialog, which stays until the
                // saving-complete notification arrives.
                if (stopRecording()) {
                    DialogUtils.showProgressDialog(this, R.string.saving_video);
                } else {
                    mRecordButton.setEnabled(true);
                }

            }
        }

    }

    /**
     * When running and not paused, this takes the analytics snapshot, pauses the fragment, shows
     * the play image and stops the timer. Any other state, idle included, takes the resume branch:
     * the timer restarts, the fragment resumes and the pause image shows.
     */
    private void pauseResumeRecording() {
        if (!mIsRecordingPaused && isRecording) {
            setDataForAnalytics();
            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.pauseRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();

        } else {
            // startTimer resets the counter to 0, but the first tick reads the fragment's recorded
            // time, so the shown duration carries on.
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.resumeRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }

    private void storeRecordedVideoLength() {
        // Casts the fragment's recorded seconds to int for the player's length extra.
        mRecordedVideoLength = (int) mLiveVideoCaptureFragment.getRecordedSeconds();
    }

    /**
     * Stops a running or paused recording and restores the idle controls. The recorded count in
     * preferences goes up by one even when nothing is saved. Returns whether the fragment was
     * recording with the camera open, which decides whether a saving dialog is shown.
     */
    private boolean stopRecording() {
        AnalyticsTracker.getInstance().stopTracking(PreferenceKeys.RECORDING_EVENT_KEY);
        SharedPreferences mSharedPreferences = AppUtils.getPreferences(getApplicationContext());
        int videoRecorded = mSharedPreferences.getInt(PreferenceKeys.VIDEOS_RECORDED_KEY, 0) + 1;
        mSharedPreferences.edit().putInt(PreferenceKeys.VIDEOS_RECORDED_KEY, videoRecorded).apply();

        mMemoryAnalyser.stopMonitoring();

        // The theme icon comes back only in video mode, and only on a screen not launched in GIF
        // mode.
        if (!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mThemeFilterIcon.setVisibility(View.VISIBLE);
        }
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
            mGifRecordButton.stopRecordingAnimation();
        }


        // The mode switch hidden during recording comes back only on a screen that offers both
        // modes.
        if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            mRecordModeSwitch.setVisibility(View.VISIBLE);
        }

        // isRecording is cleared and the file path read before the fragment is stopped, so both
        // are already set when the save result reaches onCompletionOfVideoSaving.
        isRecording = false;
        mLastVideoPath = mLiveVideoCaptureFragment.getFilePath();

        mPauseResumeRecording.setVisibility(View.GONE);


        // stopRecordingVideo stops the fragment and reports whether a file was produced.
        boolean videoSaved = stopRecordingVideo();
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);

        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);

        mMusicButton.setVisibility(View.VISIBLE);

        updateMusicHistoryMark();
        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        storeRecordedVideoLength();

        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        supportInvalidateOptionsMenu();
        // Lifts the recording-time restriction on unowned items for non-premium users on the list
        // layout.
        if (!AppUtils.isPremiumUser(this) && !AppUtils.isWheelLayout(getApplicationContext()))
            mIAAdapter.setRestrictUnowned(false);
        return videoSaved;
    }

    /**
     * Sets up the recording UI, marks isRecording and starts the fragment. Video mode shows the
     * duration text, pause button and blinking dot, while GIF mode runs the GIF button animation.
     * Non-premium users cannot pick unowned items while recording. Any exception is swallowed.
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
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbarText.setText(mInitialTime);
                mToolbarText.setVisibility(View.VISIBLE);
                mPauseResumeRecording.setVisibility(View.VISIBLE);
                mRecordBlinkView.setVisibility(View.VISIBLE);
            } else {
                mGifRecordButton.startRecordingAnimation();
            }
            mFlipCam.setVisibility(View.GONE);
            if (!mLibraryConfig.getShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)
                AnalyticsTracker.getInstance().startTracking(PreferenceKeys.RECORDING_EVENT_KEY, this);
            // Set before the fragment starts, so callbacks raised during the start already see a
            // recording.
            isRecording = true;
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            startRecordingVideo();
            supportInvalidateOptionsMenu();
            if (!AppUtils.isPremiumUser(this))
                mIAAdapter.setRestrictUnowned(true);
        } catch (Exception e) {
        }
    }

    /**
     * Back handling runs only when the back-press preference is on; otherwise the press does
     * nothing. In order, it closes the store popup, lets the library handle the press, clears
     * coach marks, and then either stops a running recording or posts handleBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (mSharedPreferences.getBoolean(PreferenceKeys.BACK_PRESS_ENABLED, false)) {
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.closePopup();
                return;
            }
            if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
                return;
            }
            AnalyticsTracker.getInstance().setCallback(null);
            clearCoachMark();
            if (isRecording) {
                // The save-complete handler carries out this back press once the file has been
                // handled.
                mOnBackPressed = true;
                stopRecording();
            } else {
                if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                    // A screen that offers both modes is left through a white cover.
                    mProgressLayout.setBackgroundColor(Color.WHITE);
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
        // Saves store state, stops preview audio and coach-mark steps, covers the preview unless
        // the music picker is open, and stops the preview.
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
        // The saving observer stays registered while recording, so the save below still reaches
        // onCompletionOfVideoSaving.
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }
        // pauseResumeRecording toggles pause first; stopRecording then resumes a paused recording
        // before stopping it, so the stop applies to a running one and the file is saved.
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
        // The camera is paused after any recording has been stopped.
        mLiveVideoCaptureFragment.pauseCamera();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        // The orientation listener, the coach-mark callback, the purchase receiver and the
        // camera-error message are all undone before super.
        AADazzleApplication.unregisterOrientationListener();
        AnalyticsTracker.getInstance().setCallback(null);
        mReceiver.unregister();
        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }
        super.onPause();
        App.onPause();
    }

    /**
     * Stops and releases the preview player; does nothing when there is none.
     */
    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    /**
     * Restores the screen. It refreshes the list, resets the grid and filters when the original
     * theme is active, and checks permissions to open the camera or show the denial. It then
     * re-registers observers, relays out on every resume after the first, and reapplies the record
     * mode without touching presets.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.onResume();
        mIsActivityVisible = true;
        ResourceUtils.getInstance().refresh();
        AppUtils.setupWindow(this);
        mRootView.setKeepScreenOn(true);
        // The wheel (tablets) stands instead of the list and its adapter.
        if (!AppUtils.isWheelLayout(getApplicationContext())) {
            // Posted so the list refresh runs after the current frame.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIAAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
        }
        // With the original theme active, the wheel or adapter is reset to it and
        // mUpdateInstantAdapter is set.
        if (((Integer) AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID")).intValue() == FilterListFactory.FLAVOUR_ORIGINAL) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null) {
                mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
            }
            mUpdateInstantAdapter = true;
            if (AppUtils.isWheelLayout(getApplicationContext())) {
                mWheel.applyFilterConfig(AADazzleApplication.getmActiveFlavourInfo());
            } else {
                mIAAdapter.applyDefaultFilter(AADazzleApplication.getmActiveFlavourInfo());
            }
        }
        if (mThemeFilterGrid != null) {
            mThemeFilterGrid.reset(AADazzleApplication.getmActiveFlavourInfo());
        }
        updateMusicHistoryMark();
        // With the camera not open, any dialog left over is dismissed.
        if (!mLiveVideoCaptureFragment.isCameraOpen()) {
            DialogUtils.dismissAll();
        }
        // With all three granted, any denial view goes away and the surface is shown before the
        // camera initialises.
        if (PermissionUtils.hasPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.showSurface();
            mLiveVideoCaptureFragment.initCamera();
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            // If a request was made before and some permission can no longer be asked for, the
            // denial layout is shown directly by passing a denied result into
            // onRequestPermissionsResult. Otherwise the system request runs under code 12.
            if (mSharedPreferences.getBoolean("Permission", false)
                    && !checkNeverAskAgainPermission(new String[]{"android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                onRequestPermissionsResult(12,
                        new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                                "android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            } else {
                PermissionUtils.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 12);
            }
        }
        // Observers are resolved by method name
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");
        // Matches unregisterOrientationListener in onPause.
        AADazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();
        // Lays out for the current angle unless recording or the library overlay shows.
        changeViewConfigToLandscape(AADazzleApplication.getDeviceAngle());
        // The first resume skips the relayout. Later ones relayout the root and, on the next
        // frame, refresh its child layout and overlay.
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
        // Matches the unregister in onPause.
        mReceiver.register();
        supportInvalidateOptionsMenu();
        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlashOn());
        try {
            // With upgradeOnly true, video mode stops before unlocking the layout, restoring the
            // grid and changing presets; a NullPointerException is printed.
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A showing library keeps the layout at angle 0.
        if (mHasLibraryOverlay) {
            updateOrientation(0);
        }
    }

    /**
     * A null fragment or a front camera gives Selfie; a back camera gives Regular.
     */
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

    /**
     * Stores whether the library fragment holds its permission; the deny view's retry tap reads
     * this flag. When it is true, an existing deny fragment's button is refreshed with the
     * never-ask-again result.
     */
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
        // Code 11 comes from the deny view's empty request and is forwarded to the library; code
        // 12 is the camera set.
        switch (requestCode) {
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 12:
                // Records that the camera set has been requested, which onResume reads.
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int grantedCount = 0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        grantedCount++;
                    }
                }
                // Every result must be granted. An empty result array counts as granted, because 0
                // equals 0.
                if (grantedCount == grantResults.length) {
                    getBaseContext();
                    mLiveVideoCaptureFragment.showSurface();
                    mLiveVideoCaptureFragment.initCamera();
                } else {
                    loadPermissionDeniedLayout(permissions);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates and places the deny fragment once, with camera mode set, then updates its button
     * with the never-ask-again result. It also removes the coach-mark overlay, shows the deny view
     * and marks the denial so onResume stops asking.
     */
    private void loadPermissionDeniedLayout(String[] permissions) {
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
            // Allowing state loss lets the commit run even after the state has been saved.
            transaction.commitAllowingStateLoss();
        }
        mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(permissions));
        // Without the camera no coach mark can show, so its overlay goes.
        removeCoachMarkOverlay();
        getBaseContext();
        checkPermissionLayoutVisibilty();
        mPermissionDenied = true;
    }

    /**
     * Outside the library the deny view is shown unconditionally. In library mode its visibility
     * depends on PermissionUtils' check of an empty list.
     */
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

    /**
     * Returns false at the first permission that is neither granted nor eligible for a rationale,
     * and true otherwise, including for an empty array.
     */
    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermissions(this, new String[]{permission}) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes every result to the Facebook callback manager first and to the store helper at the
     * end. A music result re-enables the button, clears the picker flag, covers the preview and
     * applies the pick to the active theme.
     */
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
                    // The picker's volume is kept for the next time it opens.
                    int seekValue = extra.getInt("SEEK_VALUE");
                    mCurrentVolume = seekValue;

                    String path = extra.getString("FLAVOUR_AUDIO_PATH");
                    boolean musicOld = data.getExtras().getBoolean("music_old");
                    if (!mLibraryConfig.getShowLibrary()
                            && mRecordModeSwitch
                            .getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        AnalyticsTracker.getInstance().start(PreferenceKeys.MUSIC_SELECTED, this);
                    }
                    // When music_old is set, the current music stays and only the volume above
                    // changes.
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
                            // Volume and start position are remembered alongside the path so
                            // updateActiveFlavourAudio can restore them.
                            mCurrentMusicVolumeValue = seekValue;
                            activeFlavourInfo.put("SEEK_VALUE",
                                    seekValue);
                            mCurrentMusicStartPosition = extra.getInt("track_start_position");
                            activeFlavourInfo.put("track_start_position",
                                    extra.getInt("track_start_position"));
                        } else {
                            // A null path means no music: the theme gets -1 and volume 50, and the
                            // remembered pick is cleared.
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
                // The instant action selection is cleared, then the edited theme goes back to the
                // camera.
                if (AppUtils.isWheelLayout(getApplicationContext())) {
                    mWheel.clearSelection();
                } else {
                    mIAAdapter.clearSelection();
                }
                AADazzleApplication
                        .setmActiveFlavourInfo(activeFlavourInfo);
                mLiveVideoCaptureFragment.applyParameters(AADazzleApplication
                        .getmActiveFlavourInfo());
            }
            updateMusicHistoryMark();
        }
        // Runs for every result, so purchases finished in another screen reach the store helper.
        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }

    /**
     * Shows the mark when the audio path is not an Integer and does not contain the bundled audio
     * folder, which means a user-picked file; resource ids and -1 hide it. The map must hold the
     * key, since toString is called on its value.
     */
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

    /**
     * Custom and original themes get the remembered music, or no music if none was picked. Other
     * themes drop the remembered pick and keep their own audio, because resetAudioActiveFlavour
     * changes only custom and original themes.
     */
    private void updateActiveFlavourAudio() {

        HashMap<String, Object> map = AADazzleApplication
                .getmActiveFlavourInfo();
        try {
            if ((Integer) map.get("FLAVOUR_ID") == FilterListFactory.FLAVOUR_CUSTOM_FILTER
                    || (Integer) map.get("FLAVOUR_ID") == FilterListFactory.FLAVOUR_ORIGINAL) {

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

    /**
     * Sets no music and volume 50 on the active theme, and only for the custom and original
     * themes.
     */
    private void resetAudioActiveFlavour() {
        HashMap<String, Object> map = AADazzleApplication
                .getmActiveFlavourInfo();
        if ((Integer) map.get("FLAVOUR_ID") == FilterListFactory.FLAVOUR_CUSTOM_FILTER ||
                (Integer) map.get("FLAVOUR_ID") == FilterListFactory.FLAVOUR_ORIGINAL) {
            map.put("FLAVOUR_AUDIO_PATH", -1);
            map.put("SEEK_VALUE", 50);
            AADazzleApplication.setmActiveFlavourInfo(map);
        }
    }


    /**
     * Resumes a paused recording before stopping, so the stop acts on a running one. The camera is
     * stopped only if the fragment is recording with the camera open, and that result is returned.
     * The flip button comes back either way.
     */
    private boolean stopRecordingVideo() {
        if (mIsRecordingPaused) {
            mLiveVideoCaptureFragment.resumeRecording();
            mIsRecordingPaused = false;
        }
        boolean isVideoRecorded = mLiveVideoCaptureFragment.isRecording() && mLiveVideoCaptureFragment.isCameraOpen();
        if (isVideoRecorded) {
            mLiveVideoCaptureFragment.stopCamera();
        }
        mFlipCam.setVisibility(View.VISIBLE);
        return isVideoRecorded;
    }

    /**
     * Pauses the camera, opens the music picker with the tap centre, the current volume and a
     * record owner tag, and marks the picker as open in this screen's intent.
     */
    private void showMusicSelection(float x, float y) {
        if (mLiveVideoCaptureFragment != null) {
            mLiveVideoCaptureFragment.pauseCamera();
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

    /**
     * Needs a recorded file. GIF mode resets the shared movie to that single looping source and
     * opens the editor in preview mode. Video mode opens IntermediatePlayer with the file and the
     * analytics extras. Both fade in.
     */
    private void launchPlayer() {
        if (mLastVideoPath != null)
        {

            Intent intent = null;
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                intent = new Intent(AAVideoEditingActivity.this, AAEditActivity.class);
                intent.putExtra("key_player_mode", 2);

                AADazzleApplication.setGifEditMode(AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);

                MediaSource mediaSource = new MediaSource(mLastVideoPath, MediaFormats.getMediaType(mLastVideoPath));
                MoviePlayer mMovie = AADazzleApplication.getMovie();
                mMovie.reset();
                mMovie.setLooping(true);
                mMovie.addSource(mediaSource, 0);

                startActivity(intent);

                if (!mLibraryConfig.getShowLibrary() || mLibraryConfig.getShowRecommendedTab()) {
                    final ArrayList<String> pathList = new ArrayList<String>();
                    pathList.add("Record");
                }
            } else {
                intent = new Intent(AAVideoEditingActivity.this, IntermediatePlayer.class);
                intent.putExtra("media_path", mLastVideoPath);
                // This branch runs only outside GIF mode, so the extra is false here.
                intent.putExtra("gif_mode", mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF);
                intent.putExtra("APPLIED_THEME_COUNT", mThemeApplied);
                intent.putExtra("APPLIED_FILTER_COUNT", mFilterApplied);
                intent.putExtra("APPLIED_VIDEO_FX_COUNT", mCountVideoFilter);
                intent.putExtra("APPLIED_AUDIO_FX_COUNT", mCountAudioFilterCount);
                intent.putExtra("APPLIED_MUSIC_COUNT", mMusicApplied);
                intent.putExtra("RECORDED_VIDEO_LENGTH", mRecordedVideoLength);
                if (AADazzleApplication.getDeviceAngle() != 1 && AADazzleApplication.getDeviceAngle() != 0) {
                    startActivity(intent);
                } else {
                    startActivity(intent);
                }
            }

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    private void togglePreset() {
        // Before the camera has listed its presets a tap does nothing. After that the index
        // advances and wraps even when the recorder is not yet initialized, so such a tap still
        // moves to the next preset. With 3 presets, index 2 wraps to 0. An empty preset list makes
        // the modulo throw ArithmeticException.
        if (mSupportedPresets == null) {
            return;
        }
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();
        if (!mLiveVideoCaptureFragment.isInitialized()) {
            return;
        }
        // A failed preset change is printed, and the index stays advanced.
        try {
            mLiveVideoCaptureFragment.setRecordingPreset(mSupportedPresets.get(mPresetIndex));
        } catch (InitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a new camera fragment in the preview. The commit is asynchronous, so onAttachFragment
     * wires the fragment after this call returns.
     */
    private void createLiveVideoEditing() {
        //Preview
        mLiveVideoCaptureFragment = new CameraRecorderFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.video_preview, mLiveVideoCaptureFragment);
        fragmentTransaction.commit();
    }

    /**
     * Places a new theme grid in the right pane.
     */
    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.right_pane, mThemeFilterGrid);
        fragmentTransaction.commit();
    }

    /**
     * In landscape the landscape toolbar shows and the title and blink fields point at its views;
     * in portrait the main toolbar and its views are used.
     */
    private void setupToolbar(boolean isToReplaceToolbar) {

        if (isToReplaceToolbar) {
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            mRecordBlinkView = findViewById(R.id.record_blink_land);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title_land);
            setLandscapeRotation();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarLandscape.setVisibility(View.GONE);
            mRecordBlinkView = findViewById(R.id.record_blink);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);
        }
    }


    /**
     * Device angle code 0 turns the landscape title to 270 degrees, and any other code turns it to
     * 90.
     */
    private void setLandscapeRotation() {
        if (AADazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90);
        }
    }


    /**
     * Turns the record controls to the device angle, animated on Lollipop and later. In video
     * mode, landscape hides the drawer icon and borders; portrait shows the icon, reopens the
     * portrait parent if the bar was open and resets the record area colour.
     */
    private void setRecordLayoutOrientation(boolean isToReplaceToolbar) {
        // Rotate the record controls to follow the device angle
        int angle = AADazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(angle);
        mFilterFlavourIndicator.setRotation(angle);
        mPauseResumeRecording.setRotation(angle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFlipCam.animate().rotation(angle).start();
            mMusicButton.animate().rotation(angle).start();
            mFlashPortrait.animate().rotation(angle).start();
            mThemeFilterIcon.animate().rotation(angle).start();
        } else {
            mFlipCam.setRotation(angle);
            mMusicButton.setRotation(angle);
            mFlashPortrait.setRotation(angle);
            mThemeFilterIcon.setRotation(angle);
        }

        View border1 = findViewById(R.id.border1);
        View border2 = findViewById(R.id.border2);
        mGifRecordButton.setRotation(angle);

        if (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
            if (border1 != null && border2 != null) {
                if (isToReplaceToolbar) {
                    mDrawerIcon.setVisibility(View.GONE);
                    border1.setVisibility(View.GONE);
                    border2.setVisibility(View.GONE);
                } else {
                    mDrawerIcon.setVisibility(View.VISIBLE);
                    border1.setVisibility(View.GONE);
                    if (mInstantActionOpen) {
                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                    }
                    mRecordLayout.setBackgroundColor(AppUtils.getColor(this, R.color.record_layout_color));
                }
            }
        }
    }

    /**
     * Codes 0 and 1 use the landscape bar and the other codes the portrait bar. The saved choice
     * either opens the bar with animation or closes it at once.
     */
    private void decideInstantActionVisibility() {
        boolean showInstantActionBar = ActivityLayoutHelper.getInstance(this).shouldShowInstantAction();
        if (AADazzleApplication.getDeviceAngle() != 1 && AADazzleApplication.getDeviceAngle() != 0) {
            if (showInstantActionBar) {
                popupInstantEffectLayout();
            } else {
                hideInstantEffectBar();
            }
        } else {
            if (showInstantActionBar) {
                popupInstantEffectLayoutLandscape();
            } else {
                hideInstantEffectBarLandscape();
            }
        }
    }

    /**
     * Puts the portrait bar straight into its closed state with no animation, using the same end
     * values as hideInstantEffectLayout.
     */
    public void hideInstantEffectBar() {


        float verticalMovement = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(verticalMovement);
        float toolbar_height = getResources().getDimension(R.dimen.instant_action_bar_height);
        FrameLayout v = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
        mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());

        v.setY(toolbar_height);
        mFilterPortraitParent.setAlpha(0.0f);
        mDrawerIcon.setScaleX(1);
        mDrawerIcon.setScaleY(1);
        nobActive.setAlpha(1f);
        nobHidden.setAlpha(0f);
        mInstantActionOpen = false;
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        findViewById(R.id.border2).setBackgroundColor(AppUtils.getColor(getBaseContext(), R.color.color_drawer_record));
        nobHidden.setVisibility(View.INVISIBLE);
        nobActive.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the landscape bar straight into its closed state; the toggle moves up by the bar height
     * from wherever it is.
     */
    private void hideInstantEffectBarLandscape() {
        float toolbar_height = -getResources().getDimension(R.dimen.instant_action_bar_height);

        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0);
        mFilterLandscapeParent.setY(toolbar_height);
        FrameLayout v = (FrameLayout) findViewById(R.id.toggle_parent);

        v.setY(v.getY() - getResources().getDimension(R.dimen.instant_action_bar_height));

        mDrawerIconLandscape.setPivotY(0);
        mDrawerIconLandscape.setScaleY(1f);
        mDrawerIconLandscape.setScaleX(1f);

        mNobHiddenLandscape.setAlpha(0f);
        mNobActiveLandscape.setAlpha(1f);
        mFilterLandscapeParent.setAlpha(0f);
        mFilterLandscapeParent.setVisibility(View.INVISIBLE);

        mNobHiddenLandscape.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the resolution label and the grid button to the device angle.
     */
    private void setResolutionGridOptionLayout() {
        // Rotate the resolution and grid options to follow the device angle
        int angle = AADazzleApplication.getDeviceAngleIndegree();

        mResolution.setRotation(angle);
        mGridIcon.setRotation(angle);
    }

    /**
     * Finds and wires the views. mRecordLayout is found before setupAdapter, whose wheel branch
     * uses it, and the camera fragment is placed before the list or wheel is built.
     */
    private void setupViews() {

        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();

        try{

            mResolution = (TextView) findViewById(R.id.resolution);
            mResolution.setTypeface(AADazzleApplication.getAppTypeface());
            mResolution.setOnClickListener(this);
        }catch (Exception e){

        }
        mGridIcon = (ImageButton) findViewById(R.id.grid_icon);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mSwapFadeLayout = findViewById(R.id.swap_fade_layout);

        mGridIcon.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.grid_off,
                R.drawable.grid_off, R.drawable.grid_on));
        mGridIcon.setOnClickListener(this);
        mRecordButton = (ImageButton) findViewById(R.id.record_button);

        mRecordButton.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.record_play,
                R.drawable.record_play, R.drawable.record_stop));

        mRecordLayout = (RelativeLayout) findViewById(R.id.record_root_layout);
        mMusicButton = (ImageButton) findViewById(R.id.music_button);
        mMusicHistoryMark = findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = findViewById(R.id.theme_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);
        mFilterFlavourIndicator = (ImageView) findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(SelectorDrawables.createPressedSelector(this,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);
        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        // Pinches on the root view go to ScaleListener for zoom.
        mRootView.setScaleDetector(new ScaleListener());

        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        // Both filter parents start transparent and hidden until layout code shows the right one.
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);


        mFilterLandscapeParent = (FrameLayout) findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout) findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);

        createLiveVideoEditing();// create live video editing layout

        setupAdapter();

        // Fades the top controls in on the next frame.
        mTopRootLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mTopRootLayout.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
                } catch (Exception e) {
                }

            }
        });

        try{
            TextView cta = (TextView) findViewById(R.id.record_success_text);
            cta.setTypeface(AADazzleApplication.getLibraryTypeface());
        }catch(Exception e){

        }
        mPurchaseCTA = (Button) findViewById(R.id.record_purchase_cta);
        mPurchaseCTA.setTypeface(AADazzleApplication.getLibraryTypeface());

        mStoreHolder = findViewById(R.id.record_store_holder);
        mStorePopUpFragment = new StorePopupFragment();
        // Opens the store popup for the item in the button's tag. A theme with FLAVOUR_ID 400 is
        // bought by its FILTER_VIDEO_EFFECT, as in isFlavourOwned; any other theme is bought by
        // its own id, and a filter map by its FILTER_ID.
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPurchaseCTA.getTag() != null) {
                    int mPurchaseId = -1;
                    HashMap<String, Object> params = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    Bundle bundle = new Bundle();

                    if (params.containsKey("FLAVOUR_ID")) {

                        if ((Integer) params.get("FLAVOUR_ID") == 400) {
                            mPurchaseId = (Integer) params.get("FILTER_VIDEO_EFFECT");
                        } else {
                            mPurchaseId = (Integer) params.get("FLAVOUR_ID");
                        }
                        bundle.putString("CATEGORY_NAME", params.get("FLAVOUR_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "theme");
                    } else {

                        bundle.putString("CATEGORY_NAME", params.get("FILTER_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "Effect");
                        mPurchaseId = (Integer) params.get("FILTER_ID");
                    }
                    mStoreHolder.setVisibility(View.VISIBLE);
                    bundle.putInt("PURCHASE_ID", mPurchaseId);
                    bundle.putString("pop_up_source", "Camera");
                    mStorePopUpFragment.setArguments(bundle);
                    mStorePopUpFragment.setDismissListener(AAVideoEditingActivity.this);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    fragmentTransaction.commit();
                }

            }
        });
    }

    /**
     * On the portrait toggle, swiping up opens the bar, swiping down closes it and a tap toggles
     * it. On the top area only the two swipes act.
     */
    private void setonTouchlistenerForRecordlayout() {

        findViewById(R.id.toggle_parent_potrait).setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            public void onSwipeBottom() {
                hideInstantEffectLayout();
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            public void singleTap() {
                closeOrOpenFilterLayout();
            }
        });


        mTopRootLayout.setOnTouchListener(new OnSwipeTouchListener(AAVideoEditingActivity.this) {
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            public void onSwipeRight() {
            }

            public void onSwipeLeft() {

            }

            public void onSwipeBottom() {

                hideInstantEffectLayout();
            }

            public void singleTap() {

            }

        });
    }

    /**
     * After a purchase, refreshes the purchase button, the list (passing the watched-ad
     * preference) and the theme grid.
     */
    @Override
    public void onPurchase(StoreProduct product) {
        boolean hasSeenAd = AppUtils.getPreferences(getApplicationContext()).getBoolean("did_watch_ad", false);
        updateActiveFlavourPurchase();
        // The wheel (tablets) shows no purchase state; it has no list adapter to tell.
        if (!AppUtils.isWheelLayout(getApplicationContext())) {
            mIAAdapter.onPurchaseUpdated(product, hasSeenAd);
            mIAAdapter.notifyDataSetChanged();
        }
        mThemeFilterGrid.update();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // A consumed product only needs the list (not the wheel) and the grid redrawn.
        if (!AppUtils.isWheelLayout(getApplicationContext())) {
            mIAAdapter.notifyDataSetChanged();
        }
        mThemeFilterGrid.update();
    }

    /**
     * Tablets get the wheel, and the strip's lists and tabs are hidden. Phones get one adapter
     * shared by two horizontal lists, each with item animations off and its own selection view
     * attached.
     */
    private void setupAdapter() {
        final ArrayList<HashMap<String, Object>> listOfFilters = FilterListFactory.createFilterList();
        if (AppUtils.isWheelLayout(getApplicationContext())) {
            mWheel = (WheelFilterView) getLayoutInflater().inflate(R.layout.wheel_filter_view, null, false);
            mWheel.setFilterSelectionCallback(this);
            mWheel.measure(0, 0);
            mRecordLayout.setClickable(true);
            // The wheel has its own FX / AUDIO tabs, so the strip's list and tabs stay hidden.
            for (int id : new int[]{R.id.video_filter_options, R.id.ia_selection_view,
                    R.id.video_filter_options_landscape, R.id.ia_selection_view_landscape}) {
                findViewById(id).setVisibility(View.GONE);
            }
        } else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), listOfFilters, false);
            mIAAdapter.setCallback(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager landLayouManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView = (InstantActionRecyclerView) findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = (InstantActionRecyclerView) findViewById(R.id.video_filter_options_landscape);
            // Both lists get the same adapter; updateIABar decides which one listens to it.
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);
            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);
            mSelectionViewLandscape = (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerViewLandscape.setLayoutManager(landLayouManager);
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.attachTo(mRecyclerView);
            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.attachTo(mRecyclerViewLandscape);
        }
    }

    /*
     * Shows the flash button only if the camera has a flash.
     */
    private void checkForFlashCam() {
        // Also redraws the options menu.
        if (mLiveVideoCaptureFragment != null) {
            if (mLiveVideoCaptureFragment.isFlashSupported()) {
                mFlashPortrait.setVisibility(View.VISIBLE);
            } else {
                mFlashPortrait.setVisibility(View.GONE);
            }
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * On Lollipop and later, covers the preview and either closes a previewing camera and waits
     * for onCameraClosed, or stops the preview and leaves at once (tablets slide down, phones run
     * the closing reveal). Earlier versions finish right away.
     */
    private void closeCameraOpenMainScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            if (mLiveVideoCaptureFragment.isPreviewing()) {
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.closeCamera();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLiveVideoCaptureFragment.stopPreview();
                            mLiveVideoCaptureFragment.hideSurface();
                            if (AppUtils.isTablet(getApplicationContext())) {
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


    /**
     * Uses mFlipCam, which onCreate finds before setupViews runs. The navigation icon goes through
     * onBackPressed like the back key.
     */
    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView mToolbarTextLandscape = (TextView) findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = (ImageButton) findViewById(R.id.theme_icon);
        mThemeFilterIcon.setImageDrawable(SelectorDrawables.createPressedSelector(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFlipCam.setImageDrawable(SelectorDrawables.createSelectedSelector(this, R.drawable.icon_camerarear, R.drawable.icon_camerafront));
        mThemeFilterIcon.setOnClickListener(this);
        mToolbarTextLandscape.setRotation(90);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(AppUtils.getDrawable(this, R.drawable.back_icon_record, getResources()));
        if (mToolbar.getNavigationIcon() != null) {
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
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
    }


    /**
     * Removes the pending tick and clears the runnable.
     */
    private void stopTimer() {
        if (mRecordTimerRunnable != null) {
            mRecordTimerHandler.removeCallbacks(mRecordTimerRunnable);
            mRecordTimerRunnable = null;
        }

    }

    /**
     * Restarts the counter, shows the duration text only in video mode, and posts the first tick
     * at once.
     */
    private void startTimer() {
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
                    // Stored seconds are split into hours, minutes and seconds: a stored 3725000
                    // gives 3725 s, which is 1 h 2 min 5 s.
                    mTimeInMilliSecond = mLiveVideoCaptureFragment.getRecordedTime() / 1000;
                    int seconds = (int) (mTimeInMilliSecond / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;

                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    seconds = seconds % 60;

                    if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                        mToolbarText.setText(String.format(Locale.getDefault(), getString(R.string.recording_duration_format), hours, minutes, seconds));
                    } else {
                        // Once the GIF limit is reached, the stop is posted to the GIF button and
                        // the chain ends without reposting.
                        boolean limitReached = mGifRecordButton.isMaxDurationReached(mTimeInMilliSecond);
                        if (limitReached) {
                            mGifRecordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecording();
                                }
                            });
                            return;
                        }
                    }
                    // Reposts only on success; an exception ends the chain.
                    mRecordTimerHandler.postDelayed(this, DURATION_TIMER_DELAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);
    }
    /**
     * Each recording gets a new output file; the flag passed is true only in video mode.
     */
    private void startRecordingVideo() {
        mIsRecordingPaused = false;
        final File filepath = AppUtils.createVideoOutputFile();
        mLiveVideoCaptureFragment.startRecording(filepath.getPath(), mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }

    /**
     * When opening, grows the root view from zero to 1.3 times its larger side around mXvalue,
     * mYvalue; when closing, shrinks it to zero. A 1080 by 1920 view gives a 2496 px radius.
     * Opening keeps the surface hidden until the end; closing stops the preview and finishes at
     * the end.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularRevealActivity(boolean isAppStartAnimation) {
        int cy = (int) mYvalue;
        float finalRadius = Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3f;

        // Opening grows the circle from zero, closing shrinks it to zero.
        if (isAppStartAnimation) {
            mLiveVideoCaptureFragment.hideSurface();
            circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, 0, finalRadius);
        } else {
            mLiveVideoCaptureFragment.stopPreview();
            mLiveVideoCaptureFragment.hideSurface();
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
                    mLiveVideoCaptureFragment.hideSurface();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }

                if (isAppStartAnimation) {
                    mLiveVideoCaptureFragment.showSurface();
                } else {
                    mRootView.setVisibility(View.INVISIBLE);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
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


    /**
     * When a pane hides the recording buttons, the next preview tap is swallowed.
     */
    @Override
    public void onPaneOpened(boolean areRecordingButtonsHidden) {
        mBlockTouch = areRecordingButtonsHidden;
    }

    /**
     * Repeats of the same page are ignored. Page 1 may trigger the coach-mark follow-up when
     * returning from page 2 after the theme animation, and page 0 clears coach marks. Any other
     * page counts as page 2: it sets the source to Scroll and logs the theme event when coming
     * from page 1.
     */
    @Override
    public void onPageChanged(int page) {
        if (mCurrentPage != page) {
            if (page == 1) {    //as user on first page
                clearCoachMark();
                if (!mLibraryConfig.getShowLibrary()) {
                    if (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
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
                if (!mLibraryConfig.getShowLibrary()) {
                    if (currentPage == 1) {
                        AnalyticsTracker.getInstance().trackEvent(PreferenceKeys.AC_Theme_based_record);
                    }
                }
                currentPage = 2;
            }
            mCurrentPage = page;
        }
    }

    /**
     * Cancelling the delayed hide step also records the theme animation as shown, so it does not
     * play again.
     */
    private void clearCoachMarkHandler() {
        // Nothing is cancelled while mCoachMarkOverlayShown is set.
        if (!mCoachMarkOverlayShown) {

            Log.d(TAG, "clearCoachMarkHandler: ");
            if (coachMarkHandler != null && coachMarkRunnable != null) {
                coachMarkHandler.removeCallbacks(coachMarkRunnable);
                coachMarkHandler = null;
                coachMarkRunnable = null;
            }
            if (coachMarkHandler1 != null && coachMarkRunnable1 != null) {
                coachMarkHandler1.removeCallbacks(coachMarkRunnable1);
                coachMarkHandler1 = null;
                coachMarkRunnable1 = null;
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }

    @Override
    public boolean isDownloading(int currentAdapterPosition) {
        // Download queries and commands from the list go straight to mDownloadHandler.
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

    /**
     * Marks the item as started in the grid at once and sets its list progress to zero on the next
     * frame.
     */
    @Override
    public void onStarted(final int adapterPosition) {
        mThemeFilterGrid.updateItem(adapterPosition);
        try {
            mTopRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIAAdapter.setDownloadProgress(0, adapterPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress comes from mProgressList, filled by mDownloadHandler. On the wheel layout the list
     * update fails and the exception is printed.
     */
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
            mIAAdapter.setDownloadProgress(mProgressList.get(identifier), identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every error code except -4 shows a failure toast; the item's list progress is then reset to
     * 0 and the grid item redrawn.
     */
    @Override
    public void onFailed(int errorCode, int identifier) {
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

    /**
     * Removes the overlay and, 500 ms later, chains the next coach mark, but only on page 1 when
     * not recording and not in GIF mode.
     */
    @Override
    public void coachMarkDidDisappeared(Context context, final String coachMarkStory, String bucketName) {
        removeCoachMarkOverlay();
        // Shows the next coach mark of the sequence once the previous one is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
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

    /**
     * Hides the library but keeps it for back, and lets orientation changes lay out the screen
     * again.
     */
    @Override
    public void onLibraryFragmentClosed() {
        mHasLibraryOverlay = false;
        mIsLibraryInBackStack = true;
        mLibraryFragment.hideFragment();
        updateOrientation();
    }

    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }

	/**
	 * GIF mode hides the grid without touching the preference or the icon. Video mode shows the
	 * grid again only if the preference is on.
	 */
	private void setGridOnModeChange(boolean gifEnabled) {
		if (gifEnabled) {
			mLiveVideoCaptureFragment.setGridVisible(false);
		} else if (mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false)) {
			mLiveVideoCaptureFragment.setGridVisible(true);
			mGridIcon.setSelected(true);
		}
	}

	/**
	 * Applies the preset saved for the current facing and mode, or the last listed resolution when
	 * none is saved. The preview size is set at once and the recording preset only when the
	 * fragment is initialised, with a fade in and out over the preview in between.
	 */
	private void changePresetOnModeChange() {
		int preset;
		if (mLiveVideoCaptureFragment.isFrontCamera()) {
			if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
				preset = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
			} else {
				preset = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
			}
		} else {
			mCameraMode = "Regular";
			if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
				preset = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
			} else {
				preset = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
			}
		}
		// If the list is 480, 720 and 1080, the fallback is 1080.
		if (-1 == preset) {
			// fall back to the last supported resolution
			preset = ResolutionPresets.getSupportedResolutions()
									  .get(ResolutionPresets.getSupportedResolutions().size() - 1).height;
		}
		RecordingPreset securePreset = null;
		if (preset > -1) {
			switch (preset) {
				case 1080:
					securePreset = RecordingPreset.VZRecordingPreset1920X1080;
					break;
				case 720:
					securePreset = RecordingPreset.VZRecordingPreset1280X720;
					break;
				case 480:
					securePreset = RecordingPreset.VZRecordingPreset640X480;
					break;
				default:
					break;
			}
			if (securePreset != null) {
				int[] previewSize = mLiveVideoCaptureFragment.getResolution(securePreset);
				mLiveVideoCaptureFragment.setPreviewSize(previewSize[0], previewSize[1]);
			}
		}

		mSwapFadeLayout.setAlpha(0.0f);
		mSwapFadeLayout.setVisibility(View.VISIBLE);
		mSwapFadeLayout.animate().alpha(1.0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				try {
					mSwapFadeLayout.animate().alpha(0.0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
						@Override
						public void run() {
							try {
								mSwapFadeLayout.setVisibility(View.GONE);
							} catch (Exception e) {

							}
						}
					}).start();
				} catch (Exception e) {

				}
			}
		}).start();
		// securePreset stays null for heights other than 1080, 720 and 480; any exception from
		// setting it is printed.
		if (mLiveVideoCaptureFragment.isInitialized()) {
			try {
				mLiveVideoCaptureFragment.setRecordingPreset(securePreset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the focus ring. On success the rings fade and the green ring shows; if exposure is
	 * supported the arc fades in over 500 ms, and 2000 ms later everything hides unless the arc is
	 * in use. Without exposure support, the rings fade and the ring hides. On failure the arc
	 * hides and the rings fade.
	 */
	private void focusFinished(boolean success) {

		if (success) {
			if (mFocusOutline == null || mFocusInnerOutline == null || mFocusOutlineGreen == null)
				return;
			mFocusInnerOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
			mFocusOutlineGreen.setAlpha(1.0f);
			mFocusOutline.animate().setDuration(ANIMATION_DURATION).alpha(0).withEndAction(
			new Runnable() {
				@Override
				public void run() {
					try {
						if (mExposureArc == null || mLiveVideoCaptureFragment == null)
							return;
						if (mLiveVideoCaptureFragment.isExposureSupported()) {
							mExposureArc.setVisibility(View.VISIBLE);
							mExposureArc.animate().setDuration(500).alpha(1.0f).withEndAction(
							new Runnable() {
								@Override
								public void run() {
									if (mFocusOutlineGreen != null) {
										mFocusOutlineGreen.setAlpha(0);
										mFocusTimer = new Timer();
										mFocusTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											if (!mUsingExposure) {
												runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (mFocusOutline != null && mExposureArc != null
															&& mFocusInnerOutline != null && mFocusOutlineGreen != null) {
														mFocusOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
														mExposureArc.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(
														new Runnable() {
															@Override
															public void run() {
																if (mExposureArc != null) {
																	mExposureArc.setVisibility(View.INVISIBLE);
																}
															}
														});
														mFocusInnerOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
														mFocusOutlineGreen.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(
														new Runnable() {
															@Override
															public void run() {
																if (mFocusLayout != null) {
																	mFocusLayout.setVisibility(View.GONE);
																}
															}
														});
													}
												}
												});

											}
										}
										}, 2000);

									}
								}
							});
						} else {
							if (mFocusOutline != null &&
									mFocusInnerOutline != null &&
									mFocusOutlineGreen != null) {
								mFocusOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
								mFocusInnerOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
								mFocusOutlineGreen.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(
								new Runnable() {
									@Override
									public void run() {
										if (mFocusLayout != null) {
											mFocusLayout.setVisibility(View.GONE);
										}
									}
								}
								);
							}
						}
					} catch (Exception e) {
					}
				}
			});

		} else {
			if (mExposureArc == null || mFocusOutline == null || mFocusInnerOutline == null || mFocusOutlineGreen == null)
				return;
			mExposureArc.setAlpha(0);
			mExposureArc.setVisibility(View.INVISIBLE);
			mFocusOutlineGreen.setAlpha(0);
			mFocusOutline.animate().alpha(0).setDuration(ANIMATION_DURATION);
			mFocusInnerOutline.animate().alpha(0).setDuration(ANIMATION_DURATION).withEndAction(
			new Runnable() {
				public void run() {
					try {
						mFocusLayout.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			});
		}

	}

	/**
	 * GIF mode clears coach marks and the remembered music, resets to the default theme unless the
	 * screen was launched in GIF mode, hides video controls, locks the layout and hides the grid.
	 * Video mode shows the controls, restores bar visibility and relays out. With upgradeOnly it
	 * stops there; otherwise it unlocks the layout, restores the grid and reapplies the preset.
	 */
	private void changeRecordType(RecordMode mode, boolean upgradeOnly) {

		if (mode == RecordMode.RECORD_MODE_GIF) {
			// reset the music and theme selection and hide the video-only controls
			clearCoachMark();
			clearCoachMarkHandler();
			mCurrentMusicPath = null;
			mCurrentMusicResourceId = -1;
			if (!mIsGIFMode) {
				changeTheme(AppUtils.getDefaultTheme(), false);
				mThemeFilterGrid.reset(AppUtils.getDefaultTheme());
				if (!AppUtils.isWheelLayout(getApplicationContext())) {
					mIAAdapter.applyDefaultFilter(AppUtils.getDefaultTheme());
				}
			}
			mGifRecordButton.setVisibility(View.VISIBLE);
			mRecordButton.setVisibility(View.INVISIBLE);
			mThemeFilterIcon.setVisibility(View.INVISIBLE);
			mMusicButton.setVisibility(View.GONE);
			mMusicHistoryMark.setVisibility(View.GONE);
			mThemeHistoryMark.setVisibility(View.GONE);

			findViewById(R.id.music_button_holder).setVisibility(View.GONE);
			findViewById(R.id.toggle_parent_potrait).setVisibility(View.GONE);
			findViewById(R.id.border1).setVisibility(View.GONE);
			findViewById(R.id.border2).setVisibility(View.GONE);

			if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
				mFilterPortraitParent.setVisibility(View.GONE);
			}
			mFilterRootLayout.setVisibility(View.GONE);

			mRootView.setLockLayout(true);
			mTopRootLayout.setEnabled(false);
			setGridOnModeChange(true);
		} else {
			mTopRootLayout.setEnabled(true);
			findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
			mFilterPortraitParent.setVisibility(View.VISIBLE);

			findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
			if (mInstantActionOpen) {
				mFilterPortraitParent.setVisibility(View.VISIBLE);
			} else {
				mFilterPortraitParent.setVisibility(View.INVISIBLE);
			}

			if (mFilterLandscapeParent.getVisibility() == View.GONE)
				mFilterLandscapeParent.setVisibility(View.VISIBLE);

			mThemeFilterIcon.setVisibility(View.VISIBLE);
			mMusicButton.setVisibility(View.VISIBLE);
			updateMusicHistoryMark();
			mGifRecordButton.setVisibility(View.GONE);
			mRecordButton.setVisibility(View.VISIBLE);
			findViewById(R.id.music_button_holder).setVisibility(View.VISIBLE);
			final int deviceAngle = AADazzleApplication.getDeviceAngleIndegree();
			boolean inLandscape = (deviceAngle == 90 || deviceAngle == 270);

			if (inLandscape) {

				mFilterRootLayout.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
				mFilterPortraitParent.setVisibility(View.VISIBLE);
				findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);

				findViewById(R.id.border2).setVisibility(View.VISIBLE);
				if (mInstantActionOpen) {
					mFilterPortraitParent.setVisibility(View.VISIBLE);
				} else {
					mFilterPortraitParent.setVisibility(View.INVISIBLE);
				}

			}
			updateOrientation();
			// Only the video branch can return early; the GIF branch always reaches
			// changePresetOnModeChange.
			if (upgradeOnly) return;
			mRootView.setLockLayout(false);
			setGridOnModeChange(false);
		}
		changePresetOnModeChange();
	}

	/**
	 * Pinch zoom maps the gesture onto the camera's zoom ratios, which are in hundredths. While
	 * scaling it locks the layout and blocks the next tap.
	 */
	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			mRootView.setScale(true);
			mRootView.setLockLayout(true);
			mBlockTouch = true;
			if (mLiveVideoCaptureFragment.isZoomSupported()) {
				ArrayList<Integer> zoomRatios = mLiveVideoCaptureFragment.getZoomRatios();
				if (zoomRatios == null)
					return true;
				int startIndex = mLiveVideoCaptureFragment.getZoomLevel();
				// keeps the current zoom index when no ratio matches
				int currentIndex = startIndex;
				boolean selected = false;
				// Example with ratios 100, 150, 200, 300 and getMaxZoom() 3: from index 1, a scale
				// factor of 1.5 gives 2.25 and the upward search stops at 300, index 3. From index
				// 3, a factor of 0.8 gives 2.4 and the downward search stops at 200, index 2.
				float scalingZoomRatio = zoomRatios.get(startIndex) / 100.0f;
				float scaledZoomRatio = scalingZoomRatio * scaleFactor;
				int maxIndex = (int) mLiveVideoCaptureFragment.getMaxZoom();

				// At or below 1.0 the zoom goes to index 0; at or above the ratio at the maximum
				// index it goes to that index.
				if (scaledZoomRatio <= 1.0f) {
					currentIndex = 0;
					selected = true;
				} else if (scaledZoomRatio >= zoomRatios.get(maxIndex) / 100.0f) {
					currentIndex = maxIndex;
					selected = true;
				}

				if (!selected) {
					if (scaleFactor > 1.0f) {

						for (int ordinalIndex = startIndex; ordinalIndex < zoomRatios.size(); ++ordinalIndex) {

							float currentZoomRatio = zoomRatios.get(ordinalIndex) / 100.0f;
							if (currentZoomRatio >= scaledZoomRatio) {
								currentIndex = ordinalIndex;
								break;
							}
						}

					} else {
						for (int ordinalIndex = startIndex; ordinalIndex >= 0; --ordinalIndex) {
							float currentZoomRatio = zoomRatios.get(ordinalIndex) / 100.0f;
							if (currentZoomRatio <= scaledZoomRatio) {
								currentIndex = ordinalIndex;
								break;
							}
						}
					}
				}
				mLiveVideoCaptureFragment.setZoomLevel(currentIndex);
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mRootView.startScaling();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// The layout stays locked while recording or outside video mode.
			mRootView.setScale(false);
			if (isRecording || mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_VIDEO)
				return;
			mRootView.setLockLayout(false);
		}
	}

	public void onSelectingHiphop() {

	}

	/**
	 * The clips picked in the library, in the order picked, make the shared movie that the editor
	 * opens with; for the editor's add-clip (update_movie) they go after the movie's clips and the
	 * editor gets the movie back.
	 */
	@Override
	public void onDonePressed() {
		MoviePlayer movie = AADazzleApplication.getMovie();
		// Adding at the current source count appends, so clips keep the order in which they were
		// picked.
		if (!mLibraryConfig.getUpdateMovie()) {
			movie.reset();
		}
		for (String path : AADazzleApplication.getSelectedMedias()) {
			movie.addSource(new MediaSource(path, MediaFormats.getMediaType(path)), movie.getSources().size());
		}
		if (mLibraryConfig.getUpdateMovie()) {
			finish();
			return;
		}
		// Closing the library first keeps it in the back stack, so back on this screen shows it
		// again.
		onLibraryFragmentClosed();
		startActivity(new Intent(this, AAEditActivity.class));
	}

	@Override
	public Context getContext() {
		// This activity serves as the library's context.
		return this;
	}

	public void toggleMenuOpened(boolean opened) {

	}

	/**
	 * A clip handed over by the library opened for the editor's add-clip (update_movie) goes after
	 * the movie's clips, and the editor gets the movie back.
	 */
	@Override
	public void onSelectingMedia(MediaItem item) {
		// Outside update mode a single pick does nothing here.
		if (mLibraryConfig.getUpdateMovie()) {
			MoviePlayer movie = AADazzleApplication.getMovie();
			movie.addSource(new MediaSource(item.getPath(), MediaFormats.getMediaType(item.getPath())), movie.getSources().size());
			finish();
		}
	}

	@Override
	public void onDeselectingMedia(String resourceLink, MediaItem.MediaType type) {

	}


	public void onPositiveActionSelected() {

	}

	public void onNegativeActionSelected() {

	}


	private void applyAnalytics(HashMap<String, Object> params) {

	}

	@Override
	public void onStoreInfoFetchComplete(boolean success) {

	}

	@Override
	public void onFailed(StoreProduct product, int reason) {

	}

	@Override
	public void onError(StoreProduct product) {

	}

	@Override
	public void onThumbnailReceived(Bitmap bmp, String link, int type) {

	}

	/**
	 * Shows the purchase call-to-action for a locked item, tagged with that item's map, or hides
	 * it when theme and filter are owned. The instant action just picked (mRecentIA) is checked
	 * before the theme.
	 */
	private void updatePurchaseDialog(HashMap<String, Object> info, HashMap<String, Object> updates) {
		HashMap<String, Object> locked = null;
		// Example: with mRecentIA true and both items locked, the filter shows; with it false, the
		// theme shows. An owned theme with a locked filter shows the filter either way.
		if (mRecentIA && updates != null && !isFilterOwned(updates)) {
			locked = updates;
		} else if (info != null && !isFlavourOwned(info)) {
			locked = info;
		} else if (updates != null && !isFilterOwned(updates)) {
			locked = updates;
		}
		// A null tag hides the button; the click handler checks the tag first.
		mPurchaseCTA.setTag(locked);
		mPurchaseCTA.setVisibility(locked != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * A missing or non-Integer id counts as owned. A theme with id 400 is owned when its
	 * FILTER_VIDEO_EFFECT is missing or passes the filter check; other ids are checked as themes.
	 */
	private boolean isFlavourOwned(HashMap<String, Object> flavour) {
		Object id = flavour.get("FLAVOUR_ID");
		if (!(id instanceof Integer)) {
			return true;
		}
		GateKeepClass store = GateKeepClass.getInstance(this);
		if ((Integer) id == 400) {
			Object effect = flavour.get("FILTER_VIDEO_EFFECT");
			return !(effect instanceof Integer) || store.isFilterOwned((Integer) effect);
		}
		return store.isThemeOwned((Integer) id);
	}

	/**
	 * A missing id or type counts as owned. Type 0 is checked as an audio item, and any other type
	 * as a video item.
	 */
	private boolean isFilterOwned(HashMap<String, Object> filter) {
		Object id = filter.get("FILTER_ID");
		Object type = filter.get("FILTER_TYPE");
		if (!(id instanceof Integer) || !(type instanceof Integer)) {
			return true;
		}
		GateKeepClass store = GateKeepClass.getInstance(this);
		return (Integer) type == 0 ? store.isAudioIAOwned((Integer) id) : store.isVideoIAOwned((Integer) id);
	}

	@Override
	public void onDismiss() {
		// Hides the store holder when the popup is dismissed.
		mStoreHolder.setVisibility(View.GONE);
	}

	private void showBlockingDialog(String msg) {

	}
 

    /**
     * A button's word (the TextView labelling it) shows only while the button shows. The pairs are
     * found once; each layout pass then only compares their visibility.
     */
    private void keepLabelsWithTheirButtons() {
        final View root = findViewById(R.id.drawer_layout);
        final HashMap<View, View> buttonsByLabel = new HashMap<>();
        findLabels(root, root, buttonsByLabel);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (Map.Entry<View, View> pair : buttonsByLabel.entrySet()) {
                    // A GONE button makes its label INVISIBLE rather than GONE, so the label keeps
                    // its space. A label is changed only when its visibility differs from the
                    // target.
                    int visibility = pair.getValue().getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE;
                    if (pair.getKey().getVisibility() != visibility) {
                        pair.getKey().setVisibility(visibility);
                    }
                }
            }
        });
    }

    /**
     * Walks the tree depth first. View groups are searched but never taken as labels, and a
     * TextView is paired only if its labelFor id resolves to a view under root.
     */
    private static void findLabels(View root, View view, HashMap<View, View> buttonsByLabel) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLabels(root, ((ViewGroup) view).getChildAt(i), buttonsByLabel);
            }
        } else if (view instanceof TextView && view.getLabelFor() != View.NO_ID) {
            View button = root.findViewById(view.getLabelFor());
            if (button != null) {
                buttonsByLabel.put(view, button);
            }
        }
    }
}
