/*
 * Runs an onboarding screen that shows either a live front-camera preview or a looping sample
 * video in one child container, with four theme buttons that apply a filter theme and start a
 * matching audio track. onCreateView wires the views. If the permission check passes, it builds
 * the camera at once. Otherwise it shows a permission layout whose accept button leads to the
 * camera and whose deny button leads to the video player. Opening and closing the camera fragment
 * is handed to the host through WelcomeScreenCameraCallback. After the first camera frame or
 * player readiness, loadDefaultTheme selects the SciFi theme by clicking its button. mActiveTheme,
 * mMediaPlayer, mCamera and mMoviePlayer are shared across the click handlers, lifecycle methods
 * and async callbacks, and the pager drives alpha and position through the transition-helper
 * methods.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.WelcomeScreen;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ViewRotationHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.VideoPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.api.MoviePlayerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.config.ResolutionPresets;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.model.VideoDimensions;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.CameraFacing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Also acts as click target for the permission "turn on" button and receives pager transition
 * updates as a WelcomeScreenTransitionHelper.
 */
public class WelcomeScreenCameraFragment extends Fragment implements View.OnClickListener,
        WelcomeScreenTransitionHelper {

    /**
     * showLayout acts on CAMERA and PLAYER; NONE falls through both branches and changes nothing.
     */
    public enum LayoutType {
        CAMERA,
        PLAYER,
        NONE
    }

    private static final String TAG = WelcomeScreenCameraFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false;
    private static final int ANIM_DURATION = 300;
    private static final int POST_DELAY = 100;

    //Video Player/Camera fragment container view
    private View mRootView;
    /**
     * Null means no theme button is selected; applyTheme uses this to decide between selecting,
     * switching and toggling off.
     */
    private ThemeType mActiveTheme = null;
    private VideoPlayer mMoviePlayer;
    private CameraView mCamera;
    private View mProgress;
    /**
     * Set true only from onFirstFrameRendered and cleared by setUpCamera and the destroy
     * callbacks; onResume reopens the camera only when it is true.
     */
    private boolean mIsCameraInitialized = false;
    private View mFadeOverlay;

    /**
     * Float.MAX_VALUE is a sentinel for "resting Y not yet measured"; updateInitTry replaces it
     * once with the laid-out Y of the try-them layout.
     */
    private float mInitTryThemY = Float.MAX_VALUE;
    /**
     * Set by setActiveScreen; permissionGranted opens the camera immediately only when this screen
     * is the active one.
     */
    private boolean mActive = false;
    private boolean mIsPlayerInitialized = false;
    /**
     * True lets the next setActiveBackground keep the try-them hint visible once. For example,
     * loadDefaultTheme sets it true and the default SciFi click flips it to false with the hint
     * still shown. The user's next selection then hides the hint.
     */
    private boolean mTryLayoutStatus = true;
    private boolean mDefaultClick = false;
    /**
     * Gates startMediaPlayer, so theme audio only starts while the host marks this fragment
     * active.
     */
    private boolean mIsFragmentActive = false;

    // Selection rectangle and labels button
    private View mTryThemLayout, mChaplin, mSciFi, mEightMm, mHaunted;
    private TextView mChaplinText, mSciFiText, m8mmText, mHauntedText;
    //Select the theme text messages.
    private TextView mDescription;
    /**
     * Resolved once in onCreateView and used by clearBackground for all four labels;
     * mSelectedBackgroundColor marks the chosen one.
     */
    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;

    // audio.
    private MediaPlayer mMediaPlayer;

    private Button mTurnOnButton;
    private RelativeLayout mPermissionLayout;

    // camera error.
    private Snackbar mCameraErrorSnackbar = null;

    /**
     * An injected callback takes precedence; openCamera and closeCamera otherwise fall back to
     * casting the host activity.
     */
    public void setCameraCallback(WelcomeScreenCameraCallback cameraCallback) {
        mCameraCallback = cameraCallback;
    }
    /**
     * Implemented by the host, which performs the actual open and close of the camera fragment
     * built in setUpCamera.
     */
    public interface WelcomeScreenCameraCallback {
        void openCamera(CameraRecorderFragment camera);
        void closeCamera(CameraRecorderFragment camera);
    }

    private WelcomeScreenCameraCallback mCameraCallback;

    /**
     * Usable only when a player exists, has not been released and has reported
     * moviePlayerReadyToPlay; the cast assumes the factory returns a VideoPlayerFragment.
     */
    private boolean isPlayerValid() {
        return (mMoviePlayer != null && !((VideoPlayerFragment)mMoviePlayer).isReleased() && mIsPlayerInitialized);
    }
    /**
     * Arguments are an empty bundle; all state is built in onCreateView.
     */
    public static WelcomeScreenCameraFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeScreenCameraFragment fragment = new WelcomeScreenCameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_welcome_screen_camera, container, false);
        // Mirrors the whole root around the Y axis by the angle ViewRotationHelper supplies.
        mRootView.setRotationY(ViewRotationHelper.getRotationY());
        AppPrefs.setEnabled(true);
        TextView title = (TextView)mRootView.findViewById(R.id.welcome_to_vizmato);
        title.setTypeface(AADazzleApplication.getAppTypeface());

        mDescription = (TextView) mRootView.findViewById(R.id.textView3);
        mDescription.setTypeface(AADazzleApplication.getAppTypeface());

        setButtonOnClickListener();
        mPermissionLayout = (RelativeLayout)mRootView.findViewById(R.id.onboarding_permission_layout);

        mTurnOnButton = (Button)mRootView.findViewById(R.id.permission_button);
        mTurnOnButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        // When the permission check fails, the permission layout is shown and its accept button
        // routes to this fragment's onClick.
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            mPermissionLayout.setVisibility(View.VISIBLE);
            mTurnOnButton.setOnClickListener(this);
        }

        mFadeOverlay = mRootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = mRootView.findViewById(R.id.welcome_camera_progress);

        mUnselectedBackgroundColor = AppUtils.getColor(getContext(), R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = AppUtils.getColor(getContext(), R.color.app_accent_pink);

        mChaplinText = (TextView)mRootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mSciFiText = (TextView)mRootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(AADazzleApplication.getLibraryTypeface());

        m8mmText = (TextView)mRootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(AADazzleApplication.getLibraryTypeface());

        mHauntedText = (TextView)mRootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(AADazzleApplication.getLibraryTypeface());

        Button denyButton = (Button)mRootView.findViewById(R.id.deny_permission_button);
        denyButton.setTypeface(AADazzleApplication.getLibraryTypeface());
        // Declining camera access tells a WelcomeScreen host, if that is the host type, and then
        // falls back to the bundled sample video.
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeScreen activity = getActivity() instanceof WelcomeScreen ?
                        (WelcomeScreen) getActivity() : null;
                if (activity != null) {
                    activity.onCameraDeclined();
                }
                setUpPlayer();
            }
        });

        mTryThemLayout = mRootView.findViewById(R.id.welcome_camera_try_them_layout);
        TextView tryThemText = (TextView)mRootView.findViewById(R.id.welcome_camera_try_them_text);
        tryThemText.setTypeface(AADazzleApplication.getLibraryTypeface());

        // Builds the camera only when permission is already held; otherwise the permission layout
        // stays up until accept or deny is chosen.
        initCamera();

        return mRootView;
    }

    /**
     * Initializes the Camera, if permissions are correct.
     */
    public void initCamera() {
        if (PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            setUpCamera();
        }
    }

    /**
     * True only when the camera fragment exists and reports itself open; a camera that is set up
     * but not yet opened does not count.
     */
    private boolean isValidCamera() {
        return (mCamera != null && ((CameraRecorderFragment) mCamera).isCameraOpen());
    }

    /**
     * Each button passes its theme, raw audio resource and label to applyTheme; the view fields
     * are kept for default clicks and for the intro animation.
     */
    private void setButtonOnClickListener() {
        mChaplin = mRootView.findViewById(R.id.chaplinButton);
        mChaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(ThemeType.VZChaplinTheme, R.raw.charlie_chaplin_filter, mChaplinText);
            }
        });

        mSciFi = mRootView.findViewById(R.id.ScifiButton);
        mSciFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(ThemeType.VZSciFiTheme, R.raw.scifi, mSciFiText);
            }
        });

        mEightMm = mRootView.findViewById(R.id.eight_mmButton);
        mEightMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(ThemeType.VZ8MMTheme, R.raw.eight_mm, m8mmText);
            }
        });

        mHaunted = mRootView.findViewById(R.id.hauntedButton);
        mHaunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(ThemeType.VZHauntedTheme, R.raw.dazzle_haunted_track, mHauntedText);
            }
        });
    }

    /**
     * Picks one of three cases from mActiveTheme. From null, tapping SciFi applies SciFi, starts
     * its track and highlights its label. Tapping SciFi again clears the label, stops audio and
     * reverts to the original theme, also resetting player effects. Tapping Chaplin while SciFi is
     * active switches directly. The filter goes to the camera whenever mCamera is non-null, and to
     * the player only otherwise.
     */
    private void applyTheme(ThemeType theme, int songID, TextView text) {
        try {
            // Taps before the camera is open or the player is ready are dropped, with no state
            // change.
            if (!isValidCamera() && !isPlayerValid()) {
                return;
            }
            if (mActiveTheme == null) {
                mActiveTheme = theme;
                if (mCamera != null) {
                    mCamera.applyFilterTheme(mActiveTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(mActiveTheme);
                }
                restartMediaPlayer(songID);
                setActiveBackground(text);
            } else if (mActiveTheme == theme) {
                mActiveTheme = null;
                clearBackground();
                releaseMediaPlayer();
                if (mCamera != null) {
                    mCamera.applyFilterTheme(ThemeType.VZOriginalTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(ThemeType.VZOriginalTheme);
                    ((VideoPlayerFragment) mMoviePlayer).resetEffects();
                }
            } else {
                mActiveTheme = theme;
                setActiveBackground(text);
                if (mCamera != null) {
                    mCamera.applyFilterTheme(mActiveTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(mActiveTheme);
                }
                restartMediaPlayer(songID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The previous track is released before a new one is created from the raw resource;
     * startMediaPlayer skips a null result from MediaPlayer.create.
     */
    private void restartMediaPlayer(int songID) {
        releaseMediaPlayer();
        mMediaPlayer = MediaPlayer.create(getActivity(), songID);
        startMediaPlayer();
    }

    //This method is used to load default theme for moviePlayer
    public void loadDefaultThemeForMoviePlayer() {
        if (mMoviePlayer != null && mSciFi != null) {
            ((VideoPlayerFragment) mMoviePlayer).resetEffects();
            mMoviePlayer.applyVideoEffect(PlaybackEffect.VZNormalPlayback);
            clearBackground();
            mActiveTheme = null;
            mSciFi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDefaultClick = true;
                        mSciFi.callOnClick();
                        mDefaultClick = false;
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, POST_DELAY);
        }
    }

    /**
     * Re-arms the hint flag and then selects SciFi: with a delay through the player path, or
     * synchronously for the camera.
     */
    private void loadDefaultTheme() {
        if (mSciFi == null) {
            return;
        }
        // Must be set before the click so setActiveBackground leaves the try-them hint visible for
        // this programmatic selection.
        mTryLayoutStatus = true;
        if (mMoviePlayer != null) {
            loadDefaultThemeForMoviePlayer();
        } else {
            mDefaultClick = true;
            mSciFi.callOnClick();
            mDefaultClick = false;
        }
    }

    /**
     * Hides the hint only if it is visible and the one-time allowance in mTryLayoutStatus is
     * already used; otherwise it consumes that allowance.
     */
    private void setActiveBackground(TextView textView) {
        if (mTryThemLayout.getVisibility() == View.VISIBLE && !mTryLayoutStatus) {
            mTryThemLayout.setVisibility(View.GONE);
        } else {
            mTryLayoutStatus = false;
        }
        // Clearing all four first keeps at most one label highlighted.
        clearBackground();
        textView.setBackgroundColor(mSelectedBackgroundColor);
    }

    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * A true flag means permission was granted. The theme row is animated in, the camera is built,
     * it is opened if this screen is active, and the permission UI is removed. A false flag drops
     * to the sample-video player.
     */
    public void permissionGranted(boolean fromSettings) {
        if (fromSettings) {
            animateThemes(true);
            setUpCamera();
            if (mActive) {
                // Deferred to a later main-thread pass so the child fragment transaction committed
                // in setUpCamera has a chance to run first.
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            }
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        } else {
            setUpPlayer();
        }
    }

    /**
     * Streams a raw resource to a file in 1 KB chunks until read returns zero or less. If the
     * output file cannot be opened, the input is closed and the exception rethrown. After that
     * point, both streams are closed in the finally block.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        byte[] buff = new byte[1024];
        int read = 0;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * A second call with an existing player only hides the progress and permission views. The
     * first call copies the bundled clip to Temp/temp2.mp4, reusing an existing file, then builds
     * the player and its callbacks, loads the file and swaps the player into the container,
     * replacing any camera fragment.
     */
    private void setUpPlayer() {
        if (mMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            mPermissionLayout.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);

            File folder = new File(AppUtils.getBaseDirectory() + File.separator + "Temp");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File testFile = new File(folder.getAbsolutePath() + File.separator + "temp2.mp4");
            if (!testFile.exists()) {
                try {
                    // A failed copy is only printed; setMovieFile below still runs and any load
                    // failure surfaces through the callback toast.
                    copyRAWtoSDCard(R.raw.home_screen_02, folder.getAbsolutePath() + File.separator + "temp2.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mMoviePlayer = MoviePlayerFactory.create();
            mMoviePlayer.setPlayerCallback(new VideoPlayer.PlayerCallback() {
                // Marks that the next seek completion comes from the end-of-clip rewind, so
                // ordinary seeks do not restart playback.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerWillStartLoading() {
                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                @Override
                public void moviePlayerDidPausePlayback() {
                }

                @Override
                public void moviePlayerSeekDidStart() {
                }

                // Completes the loop that moviePlaybackDidReachEnd starts. It resets effects and
                // clears the flag, then after 100 ms reapplies the active or original theme,
                // resumes play and re-highlights the active label.
                @Override
                public void moviePlayerSeekDidFinish() {
                    if (!mHasReachedEnd) {
                        return;
                    }
                    ((VideoPlayerFragment) mMoviePlayer).resetEffects();
                    mHasReachedEnd = false;
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mActiveTheme != null) {
                                    mMoviePlayer.applyTheme(mActiveTheme);
                                    mMoviePlayer.play();
                                    TextView label = null;
                                    // mActiveTheme is only ever assigned one of the four button
                                    // themes or null, so one case here always sets the label.
                                    switch (mActiveTheme) {
                                        case VZChaplinTheme:
                                            label = mChaplinText;
                                            break;
                                        case VZSciFiTheme:
                                            label = mSciFiText;
                                            break;
                                        case VZ8MMTheme:
                                            label = m8mmText;
                                            break;
                                        case VZHauntedTheme:
                                            label = mHauntedText;
                                            break;
                                    }
                                    setActiveBackground(label);
                                } else {
                                    mMoviePlayer.applyTheme(ThemeType.VZOriginalTheme);
                                    mMoviePlayer.play();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }, POST_DELAY);
                }

                // Marks the player usable for isPlayerValid before playing, so the SciFi click
                // from loadDefaultTheme can apply its theme.
                @Override
                public void moviePlayerReadyToPlay() {
                    ((VideoPlayerFragment) mMoviePlayer).resetEffects();
                    mIsPlayerInitialized = true;
                    mMoviePlayer.play();
                    loadDefaultTheme();
                }

                @Override
                public void moviePlayerLoadFailedWithError(ErrorCode error) {
                    Toast.makeText(getContext(), getString(R.string.toast_failed) + error, Toast.LENGTH_SHORT).show();
                }

                // Looping: rewinding to zero triggers moviePlayerSeekDidFinish, which replays with
                // the theme restored.
                @Override
                public void moviePlaybackDidReachEnd() {
                    mHasReachedEnd = true;
                    mMoviePlayer.seekTo(0);
                }
            });
            try {
                mMoviePlayer.setMovieFile(folder.getPath() + File.separator + "temp2.mp4");
            } catch (InitException e) {
                e.printStackTrace();
            }
            // State loss is allowed because this can run from click and permission callbacks after
            // state has been saved.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.cameraViewContainer, mMoviePlayer.asFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Handles the permission "turn on" button. When checkOrRequestPermissions reports access is
     * already held, it builds the camera and opens it on a later pass. Otherwise only the request
     * with code 12 is made here.
     */
    @Override
    public void onClick(View v) {
        // 12 is the permission request code.
        if (PermissionUtils.checkOrRequestPermissions(
                getActivity(), new String[]{}, 12)) {
            setUpCamera();
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    /**
     * Gets the camera preset corresponding to the camera resolution arg.
     *
     * @param resolution Resolution of camera.
     */
    private RecordingPreset getPreset(int resolution) {
        RecordingPreset preset = null;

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

        return preset;
    }

    /**
     * Clears the initialised flag and shows progress until the camera opens. It then creates a
     * fresh camera recorder fragment with a 640x480 preset, front facing and aspect fill, and
     * swaps it into the container. An InitException while applying those settings is ignored,
     * leaving the fragment's own defaults.
     */
    private void setUpCamera() {
        mIsCameraInitialized = false;
        mProgress.setVisibility(View.VISIBLE);

        // Initially we will record in 640X480 res, then we adjust our preset according to device capabilities for later use.
        mCamera = new CameraRecorderFragment();
        try {
            mCamera.applyRecordingPresetParam(RecordingPreset.VZRecordingPreset640X480);
            mCamera.setCameraFacing(CameraFacing.VZFrontCamera);
            mCamera.setAspectMode(AspectMode.VZAspectFill);
        } catch (InitException ignored) {
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.cameraViewContainer, mCamera.getFragment());
        transaction.commitAllowingStateLoss();

        mCamera.setCameraListener(new CameraView.CameraViewCallback() {
            @Override
            public void onCameraInitialized() {
            }

            // The first rendered frame resets the camera to the original theme with no selection.
            // On the next pass the root is relaid out and SciFi is chosen by default.
            @Override
            public void onFirstFrameRendered() {
                mIsCameraInitialized = true;

                if (mSciFi != null && mCamera != null) {
                    mSciFi.setSelected(false);
                    mCamera.applyFilterTheme(ThemeType.VZOriginalTheme);
                    mActiveTheme = null;
                }
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.invalidate();
                        mRootView.requestLayout();
                        loadDefaultTheme();
                    }
                });
            }

            // The error is shown on the UI thread as a snackbar that stays until dismissed; its OK
            // action finishes the activity. Nothing is shown once the activity or the view is
            // gone.
            @Override
            public void onCameraError() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if (view != null) {
                            // show error snackbar.
                            mCameraErrorSnackbar = Snackbar.make(view, R.string.camera_error, Snackbar.LENGTH_INDEFINITE)
                                    .setAction(R.string.Ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // exit.
                                                getActivity().finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            mCameraErrorSnackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onCameraFlashToggled() {
            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onFirstFrameAfterFlip() {
            }

            // Hides the progress on the UI thread, then probes the highest supported front-camera
            // height. For example, with heights 480, 720 and 1080 where only 1080 is unsupported,
            // maxRes becomes 720 and is stored under the preference key. If no preset is
            // supported, nothing is written.
            @Override
            public void onCameraOpened() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });
                }
                ArrayList<VideoDimensions.CameraPresetSize> resolutionsList = ResolutionPresets.getSupportedResolutions();
                int maxRes = 0;
                for (VideoDimensions.CameraPresetSize res : resolutionsList) {
                    // Heights other than 1080, 720 and 480 give a null preset, which is passed to
                    // isPresetSupported as is.
                    RecordingPreset preset = getPreset(res.height);
                    boolean valid = mCamera.isPresetSupported(preset);
                    if (valid && maxRes < res.height) {
                        maxRes = res.height;
                    }
                }

                if (maxRes != 0) {
                    AppUtils.getPreferences(getContext()).edit().putInt("vizmato_front_camera_max_preset", maxRes).apply();
                }
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onFocusFinished(boolean success) {
            }

            @Override
            public void didSwitchCameraToMode(RecordingPreset mode) {
            }

            @Override
            public void didStartRecording() {
            }

            @Override
            public void didStopRecording() {
            }
        });
    }

    /**
     * Called by the host to mark whether this page is showing; it affects only whether theme audio
     * may start.
     */
    public void setIsFragmentActive(boolean isFragmentActive) {
        mIsFragmentActive = isFragmentActive;
    }

    /**
     * On the player path, it resumes playback if the player is usable and reselects the default
     * theme. On the camera path, it reopens only when a frame had already rendered, so a camera
     * still starting up is not opened twice.
     */
    @Override

    public void onResume() {
        super.onResume();

        if (mMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isPlayerValid()) {
                mMoviePlayer.play();
            }
            loadDefaultTheme();
        } else if (mIsCameraInitialized) {
            openCamera();
        }
    }

    /**
     * closeCamera runs even when the player is showing; it also clears label highlights and
     * releases audio. The player then has its effects cleared and is paused.
     */
    @Override
    public void onPause() {
        closeCamera();
        if (mMoviePlayer != null) {
            clearEffects();
            if (isPlayerValid()) {
                mMoviePlayer.pause();
            }
        }

        // dismiss camera error snackbar.
        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }

    /**
     * Resets player effects and returns a custom-speed playback to normal. The selection and
     * highlights are cleared even when the player is not usable.
     */
    public void clearEffects() {
        if (isPlayerValid()) {
            VideoPlayerFragment moviePlayer = (VideoPlayerFragment) mMoviePlayer;
            moviePlayer.resetEffects();
            if (moviePlayer.isCustomPlaybackMode()) {
                mMoviePlayer.applyVideoEffect(PlaybackEffect.VZNormalPlayback);
            }
        }
        mActiveTheme = null;
        clearBackground();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Entry point for the host to switch the container between live camera and sample video.
     */
    public void showLayout(LayoutType type) {
        if (type == LayoutType.CAMERA) {
            openCamera();
        } else if (type == LayoutType.PLAYER) {
            setUpPlayer();
        }
    }

    /**
     * Does nothing without permission. It lazily builds the camera and removes the permission UI.
     * It then resolves the callback, casting the host activity if none was injected; a host that
     * does not implement the interface fails the cast. The open request is posted, and progress is
     * shown only when the camera is not yet open.
     */
    public void openCamera() {
        if (!PermissionUtils.hasPermissions(getActivity(), new String[]{})) {
            return;
        }
        if (mCamera == null) {
            setUpCamera();
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        }
        if (mCameraCallback == null) {
            if (getActivity() == null) {
                return;
            }
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }
        if (mCamera == null) {
            return;
        }

        mRootView.post(new Runnable() {
            @Override
            public void run() {
                CameraRecorderFragment cam = (CameraRecorderFragment) mCamera;
                if (!cam.isCameraOpen()) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                mCameraCallback.openCamera(cam);
            }
        });
        mRootView.requestLayout();
    }

    /**
     * Resolves the callback the same way as openCamera, clears highlights, stops theme audio and
     * shows progress. It then asks the host to close the current camera fragment, which may be
     * null when only the player was set up.
     */
    public void closeCamera() {
        if (mCameraCallback == null) {
            if (getActivity() == null) {
                return;
            }
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }
        clearBackground();
        releaseMediaPlayer();
        mProgress.setVisibility(View.VISIBLE);
        mCameraCallback.closeCamera((CameraRecorderFragment) mCamera);
        try {
            if (isPlayerValid()) {
                ((VideoPlayerFragment) mMoviePlayer).resetEffects();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the current track player if one exists; the field is left as is and is replaced by
     * the next restartMediaPlayer.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Releases the player if not already released and then reverts it to the original theme; a
     * NullPointerException, including when no player exists, is printed and swallowed.
     */
    public void releaseMoviePlayer() {
        try {
            if (!((VideoPlayerFragment) mMoviePlayer).isReleased()) {
                mMoviePlayer.release();
            }
            mMoviePlayer.applyTheme(ThemeType.VZOriginalTheme);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the track only when this page is active, a track exists and it is not already
     * playing.
     */
    public void startMediaPlayer() {
        if (mIsFragmentActive && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * The callback is detached before release, so later player events are not delivered to this
     * fragment's handlers. Nulling the field makes a later setUpPlayer build a new player.
     */
    @Override
    public void onDestroyView() {
        mIsCameraInitialized = false;
        if (mMoviePlayer != null) {
            mMoviePlayer.setPlayerCallback(null);
            try {
                mMoviePlayer.release();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        mMoviePlayer = null;
        super.onDestroyView();
    }

    /**
     * Audio is released here; releaseMoviePlayer usually finds mMoviePlayer already nulled by
     * onDestroyView, and that null dereference is caught inside it.
     */
    @Override
    public void onDestroy() {
        mIsCameraInitialized = false;
        super.onDestroy();
        releaseMediaPlayer();
        releaseMoviePlayer();
    }

    private void scaleView(View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * Called by the pager; read by permissionGranted to decide whether to open the camera right
     * away.
     */
    @Override
    public void setActiveScreen(boolean active) {
        mActive = active;
    }

    /**
     * Fades the overlay over the preview by the pager-supplied alpha.
     */
    @Override
    public void updateAlpha(float alpha, boolean coverCamera) {
        mFadeOverlay.setAlpha(alpha);
    }

    /**
     * delta is the theme row height plus label height plus the hint's bottom margin. With 100, 30
     * and 20 px, the hint starts 150 px below its resting Y, fully transparent, and all four
     * buttons are scaled to zero. The animated branch grows the buttons back in 300 ms each,
     * staggered 0, 80, 160 and 240 ms. When the last one finishes, the hint slides up to its
     * resting Y with an overshoot and fades in. The non-animated branch only sets that hidden
     * starting state.
     */
    private void animateThemesInternal(boolean animate) {
        if (animate) {
            int delta = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + delta);
            mTryThemLayout.setVisibility(View.VISIBLE);

            mChaplin.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(0).start();
            mSciFi.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(80).start();
            mEightMm.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(160).start();
            mHaunted.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(240).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mTryThemLayout.animate()
                            .y(mInitTryThemY)
                            .alpha(1)
                            .setDuration(ANIM_DURATION)
                            .setInterpolator(new OvershootInterpolator())
                            .start();
                    // Centres the hint over the SciFi button; with SciFi at x 200 and width 120
                    // and a hint width of 160, x becomes 200 + 60 - 80 = 180, using integer halves
                    // of the widths.
                    mTryThemLayout.setX(mSciFi.getX() + mSciFi.getWidth() / 2 - mTryThemLayout.getWidth() / 2);
                }
            }).start();
        } else {
            int delta = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + delta);
        }
    }

    /**
     * The first call waits for a layout pass so updateInitTry can record the hint's resting Y
     * before animating relative to it; later calls use the stored value directly.
     */
    public void animateThemes(final boolean animate) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(animate);
                }
            });
        } else {
            animateThemesInternal(animate);
        }
    }

    /**
     * Shifts the description horizontally with pager progress, by up to a quarter of the screen
     * width. For W = 1080 and percentage 0.4, x = 432. Backward gives delta 108, negated to
     * setX(-108). Forward gives -(270 - 108) = -162, negated to setX(162). Forward motion runs
     * from 270 at 0 to 0 at 1.
     */
    @Override
    public void updatePositioning(float percentage, boolean backward) {
        // 25% of the screen.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        float x = (percentage) * screenWidth;
        float delta;
        if (backward) {
            delta = x * 0.25f;
        } else {
            delta = ((screenWidth * 0.25f) - (x * 0.25f));
            delta = -delta;
        }
        delta = -delta;
        mDescription.setX(delta);
    }

    /**
     * Records the laid-out Y only the first time and hides the hint so it can be animated in from
     * transparent.
     */
    private void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0);
        }
    }
}
