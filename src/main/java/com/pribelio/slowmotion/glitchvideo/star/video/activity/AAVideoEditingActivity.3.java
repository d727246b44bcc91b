package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.WheelFilterView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.record.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.PermissionUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.CameraFacing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.view.CameraView.CameraViewCallback;
import java.util.ArrayList;

public class AAVideoEditingActivity extends AppCompatActivity
        implements View.OnClickListener,
		StoreHelper.IUIStoreCallback, FilterModeListener,
		AnalyticsCallback,
		CustomFrameLayout.CustomFrameLayoutListener,
		InstantActionSelectionView.SelectionListener, ProgressbarFragment.DZProgressbarCallback,
		LibraryListener, DownloadItem.ThumbnailListener,
		DownloadHandler.DownloadCallback, FilterListener{

	private CameraRecorderFragment mLiveVideoCaptureFragment;

	private ArrayList<RecordingPreset> mSupportedPresets;
	private int mPresetIndex = 0;

	private SharedPreferences mSharedPreferences;

	private boolean mWaitingForRelease = false;

	private LivePreviewFragment mThemeFilterGrid;

	private LibraryConfig mLibraryConfig;

	private Handler coachMarkHandler;
	private Runnable coachMarkRunnable;
	private boolean mCoachMArkHandler = false;

	private Runnable coachMarkRunnable1;
	private Handler coachMarkHandler1;

	private FrameLayout mAnimLayout;

	private CameraViewCallback mCameraViewCallback;
	private boolean mLibraryFragmentReceivedPermission = true;//default is true
	private ImageButton mFlipCam;

	private View mSwapFadeLayout;

	private ImageButton mGridIcon;
	private WheelFilterView mWheel;
	private FilterAdapter mIAAdapter;
	private RecordModeSwitch mRecordModeSwitch;
	private CustomFrameLayout mRootView;
	private Snackbar mCameraErrorSnackbar = null;
	private TextView mResolution;
	private FrameLayout mProgressLayout;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CameraRecorderFragment ) {
            if (mSharedPreferences == null)
                return;
            boolean isFront = mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false);
            CameraFacing mFacing;
            int presetHeight = -1;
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
            try {
                mLiveVideoCaptureFragment.setCameraFacing(mFacing);
            } catch (InitException e) {
                e.printStackTrace();
            }
            RecordingPreset preset = null;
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
                    mLiveVideoCaptureFragment.setPreset(preset);
            }

            mCameraViewCallback = new CameraViewCallback() {

                @Override
                public void onCameraInitialized() {
                }

                @Override
                public void onCameraOpened() {
                    mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isFrontCamera()).apply();
                    mSupportedPresets = mLiveVideoCaptureFragment.getSupportedPresets();
                    mPresetIndex = 0;
                    initCameraMode();
                    RecordingPreset preset = mLiveVideoCaptureFragment.getCurrentPreset();
                    if (preset != null) {
                        for (RecordingPreset presets : mSupportedPresets) {
                            if (preset == presets)
                                break;
                            mPresetIndex++;
                        }
                    }
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                checkForFlashCam();
                                supportInvalidateOptionsMenu();

                                mFlipCam.setSelected(mLiveVideoCaptureFragment.isFrontCamera());
                            } catch (Exception e) {
                            }
                        }
                    });
                    getCameraMaxPreset();
                }

                @Override
                public void onCameraClosed() {
                    if (mWaitingForRelease) {
                        AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLiveVideoCaptureFragment.releaseCamera();
                                    mLiveVideoCaptureFragment.hidePreview();
                                    if(DeviceUtils.isTablet()){
                                        AAVideoEditingActivity.this.finish();
                                        AAVideoEditingActivity.this.overridePendingTransition(0, R.anim.slide_top_to_bottom);
                                    }else{
                                        circularRevealActivity(false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        mWaitingForRelease = false;
                    }
                }

                @Override
                public void onFirstFrameRendered() {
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
                    final View mRootView = findViewById(R.id.drawer_layout);
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mRootView.invalidate();
                                mRootView.requestLayout();
                            } catch (Exception e) {
                            }
                        }
                    });
                    if (!mLibraryConfig.isLibraryDisabled() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                        setUpCoachMark();
                    }

                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAnimLayout.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.GONE);
                                mProgressLayout.setBackgroundColor(Color.BLACK);
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                @Override
                public void onCameraFlipped() {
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
                    mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getCameraWidth(), mLiveVideoCaptureFragment.getCameraHeight());
                    AAVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String height = (mLiveVideoCaptureFragment.isCameraReady() ? "" + mLiveVideoCaptureFragment.getCameraHeight() : "");
                                mResolution.setText(height);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };

            mLiveVideoCaptureFragment.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));
            boolean visible = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            mLiveVideoCaptureFragment.setGridVisible(visible);
            mGridIcon.setSelected(mLiveVideoCaptureFragment
                    .isGridVisible());
            if (AppUtils.isFilterWheelEnabled(getApplicationContext())) {
                mLiveVideoCaptureFragment.setFilterWheel(mWheel);
            } else {
                mLiveVideoCaptureFragment.setFilterAdapter(mIAAdapter);
            }

        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLibraryFragmentReceivedPermission) {
                        PermissionUtils.requestPermissions(AAVideoEditingActivity.this,
								new String[] {},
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
									mCoachMArkHandler = true;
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

}
