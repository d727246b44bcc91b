/*
 * Hosts the onboarding camera fragment and decides which of its layouts it shows. The fragment is
 * reused after a recreation, wired to this activity on each create, and told on each resume to
 * show the current layout. That layout starts as the camera and becomes the player once
 * onCameraDeclined is called. The fragment asks this activity to open and close the camera through
 * its callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.WelcomeScreenCameraFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;

/**
 * Welcome screen: hosts the onboarding camera page, which shows the front camera (or a sample
 * video once the camera is declined) with four themes to try.
 */
public class WelcomeScreen extends AppCompatActivity implements WelcomeScreenCameraFragment.WelcomeScreenCameraCallback {
    private WelcomeScreenCameraFragment mCameraFragment;
    private WelcomeScreenCameraFragment.LayoutType mLayoutType = WelcomeScreenCameraFragment.LayoutType.CAMERA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // After a recreation the fragment manager has already restored the fragment, so looking it
        // up first keeps a second copy from being added.
        mCameraFragment = (WelcomeScreenCameraFragment) getSupportFragmentManager().findFragmentById(R.id.welcome_container);
        if (mCameraFragment == null) {
            mCameraFragment = WelcomeScreenCameraFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.welcome_container, mCameraFragment).commit();
        }
        mCameraFragment.setCameraCallback(this);
        mCameraFragment.setActiveScreen(true);
        mCameraFragment.setIsFragmentActive(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the add committed in onCreate now, so the fragment is attached before showLayout.
        getSupportFragmentManager().executePendingTransactions();
        mCameraFragment.showLayout(mLayoutType);
    }

    /**
     * The camera was declined: the page shows the sample video from now on.
     */
    public void onCameraDeclined() {
        mLayoutType = WelcomeScreenCameraFragment.LayoutType.PLAYER;
    }

    @Override
    public void openCamera(CameraRecorderFragment camera) {
        camera.initCamera();
    }

    @Override
    public void closeCamera(CameraRecorderFragment camera) {
        if (camera != null) {
            camera.pauseCamera();
        }
    }
}
