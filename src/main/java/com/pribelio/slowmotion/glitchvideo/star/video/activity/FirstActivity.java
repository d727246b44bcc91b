package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.zenredex.lucian.firebase_log.ActionFirebaseLogs;
import com.zenredex.lucian.init.ConfigFlurry;
import com.zenredex.lucian.init.LeoVirgo;

/**
 * Splash screen, the launcher. It logs the start, fetches the ad config and lets LeoVirgo show
 * the start ad, which then hands on to the home screen.
 */
public class FirstActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        ActionFirebaseLogs.actionSplash(this, 1);
        ConfigFlurry.getInfoTypeBanner(this);
        if (LeoVirgo.isNetworkConnected(this)) {
            ActionFirebaseLogs.actionSplash(this, 3);
        } else {
            ActionFirebaseLogs.actionSplash(this, 2);
        }
        LeoVirgo.init(this);
    }
}
