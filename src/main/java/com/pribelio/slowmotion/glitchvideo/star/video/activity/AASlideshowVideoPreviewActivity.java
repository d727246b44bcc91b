/*
 * Shows one video preview: it reads the media path, transition name and slideshow-preview flag
 * from the launching intent and passes them on unchanged as arguments to a DZVideoPreviewFragment
 * placed in the container. Phones are locked to portrait, while tablets keep any orientation. Back
 * finishes with fade animations.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZVideoPreviewFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class AASlideshowVideoPreviewActivity extends AppCompatActivity {

    private String mVideoPath;
    private FrameLayout mContainer;
    private String mTransitionName;
    private boolean isSlideshowPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dzslideshow_video_preview);
        if (!AppUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mContainer = (FrameLayout) findViewById(R.id.container);
        validateIntent();
        // Added only on a fresh create, because after recreation the fragment manager restores the
        // existing fragment and a second one would stack on top.
        if (savedInstanceState == null) {
            loadFragment();
        }
    }


    private void validateIntent() {
        Intent intent = getIntent();
        // Without extras the fields stay null and false, and the fragment receives a null path.
        if (intent.getExtras() != null) {
            mVideoPath = intent.getStringExtra("media_path");
            mTransitionName = intent.getStringExtra("TRANSITION_NAME");
            isSlideshowPreview = intent.getBooleanExtra("is_slideshow_preview", false);
        }
    }

    private void loadFragment() {
        DZVideoPreviewFragment fragment = new DZVideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_path", mVideoPath);
        bundle.putString("TRANSITION_NAME", mTransitionName);
        bundle.putBoolean("is_slideshow_preview", isSlideshowPreview);
        fragment.setArguments(bundle);
        // commitNow adds the fragment at once, so it is attached before onCreate returns.
        getSupportFragmentManager().beginTransaction().add(mContainer.getId(), fragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
    }
}
