package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Shown instead of the home screen once the app has expired. It only says so.
 */
public class AAExpiryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expiry);
    }
}
