package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.SeekArc;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.record.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.config.ResolutionPresets;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AAVideoEditingActivity extends AppCompatActivity
		implements View.OnClickListener,
				   StoreHelper.IUIStoreCallback,
				   FilterModeListener,
				   AnalyticsCallback,
				   CustomFrameLayout.CustomFrameLayoutListener,
				   InstantActionSelectionView.SelectionListener,
				   ProgressbarFragment.DZProgressbarCallback,
				   LibraryListener,
				   DownloadItem.ThumbnailListener,
				   DownloadHandler.DownloadCallback,
				   FilterListener{

	private boolean isRecording;
	String mCameraMode;
	private int mCurrentMusicResourceId = -1;
	private String mCurrentMusicPath = null;
	private boolean mUsingExposure=false;
	private FrameLayout mFocusLayout; // parent layout of focus animation
	private ImageButton mFocusOutline;
	private ImageButton mFocusInnerOutline;
	private ImageButton mFocusOutlineGreen;
	private SeekArc mExposureArc;
	private Timer mFocusTimer = null;
	private CameraRecorderFragment mLiveVideoCaptureFragment;
	private boolean mBlockTouch = false;
	private RecordModeSwitch mRecordModeSwitch;
	private boolean mIsGIFMode = false;
	private LinearLayout mFilterRootLayout;
	private GifRecordButton mGifRecordButton;
	private ImageButton mGridIcon;
	private FilterAdapter mIAAdapter;
	private boolean mInstantActionOpen;
	private ImageButton mMusicButton;
	private View mMusicHistoryMark;
	private ImageButton mRecordButton;
	private CustomFrameLayout mRootView;
	private SharedPreferences mSharedPreferences;
	private View mSwapFadeLayout;
	private LivePreviewFragment mThemeFilterGrid;
	private ImageButton mThemeFilterIcon;
	private View mThemeHistoryMark;
	private View mTopRootLayout;

	/**
	 * Entering GIF mode always hides the grid. Returning to video mode turns it back on only if
	 * the saved grid setting is true; otherwise the grid visibility is left as it was.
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
	 * Reapplies the stored preview resolution for the active camera and record mode. Presets are
	 * stored as frame heights, and -1 means none has been saved yet.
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
			// Only the back camera path sets the camera mode label.
			mCameraMode = "Regular";
			if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
				preset = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
			} else {
				preset = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
			}
		}
		// With no saved value, the height of the last entry in the supported resolution list is
		// used.
		if (-1 == preset) {
			// fall back to the last supported resolution
			preset = ResolutionPresets.getSupportedResolutions()
									  .get(ResolutionPresets.getSupportedResolutions().size() - 1).height;
		}
		RecordingPreset securePreset = null;
		if (preset > -1) {
			// Only the heights 1080, 720 and 480 map to a preset. Any other height leaves
			// securePreset null, so the preview size is not changed.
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

		// A 200 ms fade in and then a 200 ms fade out of the overlay (400 ms in all) covers the
		// preview while the resolution switches. Failures in the end actions are ignored.
		mSwapFadeLayout.setAlpha(0.0f);
		mSwapFadeLayout.setVisibility(View.VISIBLE);
		mSwapFadeLayout.animate().alpha(1.0f).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				try {
					mSwapFadeLayout.animate().alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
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
		// The recording preset is applied only once the capture fragment is initialized. Errors
		// are printed and not rethrown.
		if (mLiveVideoCaptureFragment.isInitialized()) {
			try {
				mLiveVideoCaptureFragment.setRecordingPreset(securePreset);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the tap-to-focus animation. Every callback re-checks its views for null, because the
	 * callbacks run after animations or a timer and the views may be gone by then.
	 */
	private void focusFinished(boolean success) {

		if (success) {
			if (mFocusOutline == null || mFocusInnerOutline == null || mFocusOutlineGreen == null)
				return;
			mFocusInnerOutline.animate().alpha(0).setDuration(150);
			mFocusOutlineGreen.setAlpha(1.0f);
			// On success the green outline stays visible. Once the outer outline has faded out
			// (150 ms), the exposure arc fades in over 500 ms, but only if the camera supports
			// exposure.
			mFocusOutline.animate().setDuration(150).alpha(0).withEndAction(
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
										// The focus UI is dismissed 2000 ms after the arc appears.
										// TimerTask runs off the main thread, so the view work is
										// posted back with runOnUiThread.
										mFocusTimer.schedule(new TimerTask() {
										@Override
										public void run() {
											// The dismissal is skipped while the user is adjusting
											// exposure.
											if (!mUsingExposure) {
												runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (mFocusOutline != null && mExposureArc != null
															&& mFocusInnerOutline != null && mFocusOutlineGreen != null) {
														mFocusOutline.animate().alpha(0).setDuration(150);
														mExposureArc.animate().alpha(0).setDuration(150).withEndAction(
														new Runnable() {
															@Override
															public void run() {
																if (mExposureArc != null) {
																	mExposureArc.setVisibility(View.INVISIBLE);
																}
															}
														});
														mFocusInnerOutline.animate().alpha(0).setDuration(150);
														mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(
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
							// Without exposure support, the outlines fade out and the focus layout
							// is hidden straight away.
							if (mFocusOutline != null &&
									mFocusInnerOutline != null &&
									mFocusOutlineGreen != null) {
								mFocusOutline.animate().alpha(0).setDuration(150);
								mFocusInnerOutline.animate().alpha(0).setDuration(150);
								mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(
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
			// On failure the arc is hidden at once, with no animation, and only the outlines fade.
			if (mExposureArc == null || mFocusOutline == null || mFocusInnerOutline == null || mFocusOutlineGreen == null)
				return;
			mExposureArc.setAlpha(0);
			mExposureArc.setVisibility(View.INVISIBLE);
			mFocusOutlineGreen.setAlpha(0);
			mFocusOutline.animate().alpha(0).setDuration(150);
			mFocusInnerOutline.animate().alpha(0).setDuration(150).withEndAction(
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
	 * Switches the controls between GIF and video recording. When upgradeOnly is true in video
	 * mode, the method returns before unlocking the layout, restoring the grid and reapplying the
	 * resolution preset.
	 */
	private void changeRecordType(RecordMode mode, boolean upgradeOnly) {

		if (mode == RecordMode.RECORD_MODE_GIF) {
			// reset the music and theme selection and hide the video-only controls
			clearCoachMark();
			clearCoachMarkHandler();
			// GIF mode records no music, so the selected track is cleared.
			mCurrentMusicPath = null;
			mCurrentMusicResourceId = -1;
			// The theme and filters are reset to the default only when coming from a non-GIF
			// state, so a repeated GIF switch keeps the current selection.
			if (!mIsGIFMode) {
				changeTheme(AppUtils.getDefaultTheme(), false);
				mThemeFilterGrid.reset(AppUtils.getDefaultTheme());
				mIAAdapter.applyDefaultFilter(AppUtils.getDefaultTheme());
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

			// The root layout stays locked in GIF mode. onScaleEnd relies on this and does not
			// unlock it unless the mode is video.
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
			// The device counts as landscape only at exactly 90 or 270 degrees.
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
			if (upgradeOnly) return;
			mRootView.setLockLayout(false);
			setGridOnModeChange(false);
		}
		// Runs for GIF mode and for full video switches. The upgradeOnly path returns before
		// reaching it.
		changePresetOnModeChange();
	}

	private FrameLayout mFilterLandscapeParent;
	private FrameLayout mFilterPortraitParent;

	/**
	 * Pinch-to-zoom handler. Each step snaps to an index in the camera's zoom ratio list, whose
	 * entries are in hundredths, so 100 means 1.0x. While scaling, the root layout is locked and
	 * touches are blocked.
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
				int startIndex = mLiveVideoCaptureFragment.getZoomIndex();
				// keeps the current zoom index when no ratio matches
				int currentIndex = startIndex;
				boolean selected = false;
				// Example: at a start ratio of 200 (2.0x) with a scale factor of 1.1, the target
				// is 2.2x.
				float scalingZoomRatio = zoomRatios.get(startIndex) / 100.0f;
				float scaledZoomRatio = scalingZoomRatio * scaleFactor;
				int maxIndex = mLiveVideoCaptureFragment.getMaxZoomIndex();

				// At or below 1.0x the zoom clamps to index 0. At or above the largest ratio it
				// clamps to maxIndex, so the searches below only run strictly inside that range.
				if (scaledZoomRatio <= 1.0f) {
					currentIndex = 0;
					selected = true;
				} else if (scaledZoomRatio >= zoomRatios.get(maxIndex) / 100.0f) {
					currentIndex = maxIndex;
					selected = true;
				}

				if (!selected) {
					// Pinching out walks up from the current index to the first ratio at or above
					// the target. Pinching in walks down to the first ratio at or below it. With
					// ratios 200, 210, 230 and a target of 2.2x, pinching out picks 230.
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
				mLiveVideoCaptureFragment.setZoomIndex(currentIndex);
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
			mRootView.setScale(false);
			// The layout stays locked while recording or outside video mode, because GIF mode
			// keeps it locked on purpose.
			if (isRecording || mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_VIDEO)
				return;
			mRootView.setLockLayout(false);
		}
	}

	public void onSelectingHiphop() {

	}

	@Override
	public void onDonePressed() {

	}

	@Override
	public Context getContext() {
		return this;
	}

	public void toggleMenuOpened(boolean opened) {

	}

	@Override
	public void onSelectingMedia(MediaItem item) {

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

	private void updatePurchaseDialog(HashMap<String, Object> info, HashMap<String, Object> updates) {

	}

	private void showBlockingDialog(String msg) {

	}
}
