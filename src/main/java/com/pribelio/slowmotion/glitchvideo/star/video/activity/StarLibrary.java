package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.SlideshowProTrialFragment;

/**
 * Offers the pro plan with its free trial (the pro-trial paywall) on a screen of its own. Starting
 * the trial or closing the paywall ends the screen.
 */
public class StarLibrary extends AppCompatActivity implements SlideshowProTrialFragment.IButtonActionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_library);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.star_library_container, new SlideshowProTrialFragment())
                    .commit();
        }
    }

    @Override
    public void onStartTrial() {
        finish();
    }

    @Override
    public void onTrialCancel() {
        finish();
    }
}
