package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.AnalyticsCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.CustomFrameLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.FilterAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.OnSwipeTouchListener;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LivePreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ProgressbarFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadHandler;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.record.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SelectorDrawables;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exceptions.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.media.MediaFormats;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import java.util.ArrayList;
import java.util.HashMap;

public class AAVideoEditingActivity
        extends AppCompatActivity
        implements View.OnClickListener,
        StoreHelper.IUIStoreCallback,
        FilterModeListener,
        AnalyticsCallback,
        CustomFrameLayout.CustomFrameLayoutListener,
        InstantActionSelectionView.SelectionListener,
        ProgressbarFragment.DZProgressbarCallback,
        LibraryListener, DownloadItem.ThumbnailListener, DownloadHandler.DownloadCallback,FilterListener
{

    private LivePreviewFragment mThemeFilterGrid;

    int mFilterApplied = 0;
    int mThemeApplied = 0;

    Button mPurchaseCTA;

    private FilterAdapter mIAAdapter;


    private LinearLayout mFilterRootLayout;

    private View mNobActiveLandscape, mNobHiddenLandscape, mTopRootLayout;
    private RelativeLayout mRecordLayout;
    private ImageButton mPauseResumeRecording, mRecordButton, mMusicButton, mFlashPortrait,
            mFlipCam, mThemeFilterIcon;
    private TextView mResolution, mToolbarText;
    private GifRecordButton mGifRecordButton;
    private ImageButton mGridIcon;
    private RecordModeSwitch mRecordModeSwitch;
    private int mPresetIndex = 0;
    private boolean mInstantActionOpen;
    private FrameLayout mFilterPortraitParent, mFilterLandscapeParent;
    private ImageView mFilterFlavourIndicator;
    private View mFilterFlavourIndicatorClick;
    private View mDrawerIcon, mDrawerIconLandscape;
    private View nobHidden, nobActive;
    private View mRecordBlinkView;
    private View mRecordTimeLayout;
    private RelativeLayout mToolbarLandscape;
    private View mStoreHolder;

    private Toolbar mToolbar;
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    private com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment mStorePopUpFragment;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private int mRecordedVideoLength;
    private String mLastVideoPath;
    private ArrayList<com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset> mSupportedPresets;
    private View mMusicHistoryMark, mThemeHistoryMark;
    private int mMusicApplied;
    private View mSwapFadeLayout;
    private LibraryConfig mLibraryConfig;

    private CustomFrameLayout mRootView;

    private void launchPlayer() {
        // Without a recorded path nothing is launched and no transition is applied.
        if (mLastVideoPath != null)
        {

            Intent intent = null;
            // GIF recordings go to the edit activity through the shared application player, not
            // through intent extras.
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                intent = new Intent(AAVideoEditingActivity.this, AAEditActivity.class);
                intent.putExtra("key_player_mode", 2);

                AADazzleApplication.setGifEditMode(AAEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);

                MediaSource mediaSource = new MediaSource(mLastVideoPath, MediaFormats.getMediaType(mLastVideoPath));
                MoviePlayer mMovie = AADazzleApplication.getMovie();
                // The shared player is reset, set to loop, and loaded before startActivity, so the
                // edit screen finds the recorded clip already queued as source 0.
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

            // This must follow startActivity so the fade applies to the transition just started.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    private void togglePreset() {
        // The index advances and wraps even when the recorder is not yet initialized, so a tap
        // before initialization still moves to the next preset. With 3 presets, index 2 wraps to
        // 0. An empty preset list makes the modulo throw ArithmeticException.
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();
        if (!mLiveVideoCaptureFragment.isInitialized()) {
            return;
        }
        // If the preset is rejected, the advanced index is kept and the exception is only printed.
        try {
            mLiveVideoCaptureFragment.setRecordingPreset(mSupportedPresets.get(mPresetIndex));
        } catch (InitException e) {
            e.printStackTrace();
        }
    }

    private void createLiveVideoEditing() {
        //Preview
        mLiveVideoCaptureFragment = new CameraRecorderFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment already sits in the preview container. The commit is
        // asynchronous, so the recorder fragment is not attached when this returns.
        fragmentTransaction.replace(R.id.video_preview, mLiveVideoCaptureFragment);
        fragmentTransaction.commit();
    }

    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This has the same replace-and-async-commit behaviour for the right pane grid.
        fragmentTransaction.replace(R.id.right_pane, mThemeFilterGrid);
        fragmentTransaction.commit();
    }

    private void setupToolbar(boolean isToReplaceToolbar) {

        if (isToReplaceToolbar) {
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            // The blink view and title are rebound to the visible toolbar, so later updates reach
            // it and not the hidden one.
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


    private void setLandscapeRotation() {
        // Angle 0 rotates the landscape title to 270 degrees and any other angle to 90, so the
        // text runs along the side toolbar in the right direction.
        if (AADazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90);
        }
    }


    private void setRecordLayoutOrientation(boolean isToReplaceToolbar) {
        // Rotate the record controls to follow the device angle
        int angle = AADazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(angle);
        mFilterFlavourIndicator.setRotation(angle);
        mPauseResumeRecording.setRotation(angle);

        // From Lollipop on, these icons animate to the new angle. Older versions jump straight to
        // it.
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

        // In GIF mode only the rotations above apply; drawer and border visibility are left
        // untouched.
        if (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
            // The borders are looked up each time and may be absent from the current layout, so
            // nothing here runs unless both exist.
            if (border1 != null && border2 != null) {
                if (isToReplaceToolbar) {
                    mDrawerIcon.setVisibility(View.GONE);
                    border1.setVisibility(View.GONE);
                    border2.setVisibility(View.GONE);
                } else {
                    mDrawerIcon.setVisibility(View.VISIBLE);
                    border1.setVisibility(View.GONE);
                    // The portrait filter bar is shown again only if it was open before the
                    // orientation change.
                    if (mInstantActionOpen) {
                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                    }
                    mRecordLayout.setBackgroundColor(AppUtils.getColor(this, R.color.record_layout_color));
                }
            }
        }
    }

    private void decideInstantActionVisibility() {
        boolean showInstantActionBar = ActivityLayoutHelper.getInstance(this).shouldShowInstantAction();
        // Device angles 0 and 1 use the landscape variants. Every other angle uses the portrait
        // ones.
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

    public void hideInstantEffectBar() {


        // The portrait bar is placed at an absolute offset below its resting place. Drawer height
        // 40, bar height 56 and padding 8 would give Y = 104. Because the Y is absolute, repeated
        // calls leave it in the same place.
        float verticalMovement = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(verticalMovement);
        float toolbar_height = getResources().getDimension(R.dimen.instant_action_bar_height);
        FrameLayout v = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
        // The pivot is the measured bottom edge, so the drawer icon scales from its base. Before
        // the first layout pass the measured height is 0.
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

    private void hideInstantEffectBarLandscape() {
        // A negative bar height places the landscape bar above its container.
        float toolbar_height = -getResources().getDimension(R.dimen.instant_action_bar_height);

        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0);
        mFilterLandscapeParent.setY(toolbar_height);
        FrameLayout v = (FrameLayout) findViewById(R.id.toggle_parent);

        // The toggle moves relative to its current Y, so every call shifts it up by another bar
        // height. Unlike the portrait path, this is not repeatable without a matching show.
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

    private void setResolutionGridOptionLayout() {
        // Rotate the resolution and grid options to follow the device angle
        int angle = AADazzleApplication.getDeviceAngleIndegree();

        mResolution.setRotation(angle);
        mGridIcon.setRotation(angle);
    }

    private void setupViews() {

        mTopRootLayout = findViewById(R.id.top_root_layout);
        // mTopRootLayout is assigned before the action bar setup and before the touch listeners
        // that use it.
        setupActionBar();

        // A failure setting up the resolution label is swallowed, so the remaining views are still
        // bound.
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
        mMusicHistoryMark = (View) findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = (View) findViewById(R.id.theme_history_mark);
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
        mRootView.setScaleDetector(new ScaleListener());

        // Both filter bars start hidden and fully transparent. The show and hide methods fade and
        // move them from this state.
        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);


        mFilterLandscapeParent = (FrameLayout) findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout) findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);

        createLiveVideoEditing();// create live video editing layout

        setupAdapter();

        // The fade-in is posted so it runs after the view is attached and laid out.
        mTopRootLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mTopRootLayout.animate().alpha(1).setDuration(150).start();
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
        // One popup fragment is created here and reused, with new arguments, on every CTA tap.
        mStorePopUpFragment = new StorePopupFragment();
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The CTA tag carries the locked item's details as a HashMap. With no tag the tap
                // does nothing.
                if (mPurchaseCTA.getTag() != null) {
                    int mPurchaseId = -1;
                    HashMap<String, Object> params = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    Bundle bundle = new Bundle();

                    // Theme items carry FLAVOUR_ID; effect items carry FILTER_ID and FILTER_NAME
                    // instead.
                    if (params.containsKey("FLAVOUR_ID")) {

                        // Flavour 400 takes its purchase id from FILTER_VIDEO_EFFECT rather than
                        // from the flavour id. A missing key unboxes null and throws
                        // NullPointerException.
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
                    // The holder is made visible before the popup is placed into it by id.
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

    private void setonTouchlistenerForRecordlayout() {

        // On the portrait toggle, vertical swipes open or close the instant effect bar, a tap
        // toggles it, and horizontal swipes are ignored.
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
                closeOrOpenFilteRLayout();
            }
        });


        // On the top area only vertical swipes act; taps and horizontal swipes are ignored.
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

    @Override
    public void onPurchase(StoreProduct product) {
        // A missing ad flag counts as not watched.
        boolean hasSeenAd = AppUtils.getPrefs(getApplicationContext()).getBoolean("did_watch_ad", false);
        // The active flavour's purchase state is updated before the adapter is told about the
        // product, so the redraw reflects both.
        updateActiveFlavourPurchase();
        mIAAdapter.onProductPurchased(product, hasSeenAd);
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        // A consumed product only needs the list and the grid redrawn.
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

}
