package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.SlideshowProTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;

/**
 * Makes the slideshow movie from the media picked in AASlideshowActivity, showing the progress,
 * then opens the movie screen.
 */
public class AAMakeMovieActivity extends AppCompatActivity implements SlideshowProTrialFragment.IButtonActionListener,
        VZMovieMakerService.MovieListener {

    private static final String TAG = "DZMakeMovieActivity";

    /** The direction the next screen slides in from. */
    public enum SlideStyle {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }

    public static SlideStyle slideStyle = SlideStyle.RIGHT_TO_LEFT;

    private VZMovieMakerService mService;
    private ProgressBar mProgress;
    private TextView mStatus;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VZMovieMakerService.MovieServiceBinder) service).getService(TAG);
            mService.makeMovie(AAMakeMovieActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_movie);
        mProgress = (ProgressBar) findViewById(R.id.make_movie_progress);
        mStatus = (TextView) findViewById(R.id.make_movie_status);
        mProgress.setMax(100);
        mBound = true;
        VZMovieMakerService.bind(this, mConnection);
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mService != null) {
            mService.stopProcessing();
            mService.setState(VZMovieMakerService.STATE_PICKING);
        }
        finish();
        if (slideStyle == SlideStyle.RIGHT_TO_LEFT) {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    public void onMovieProgress(int percent) {
        mProgress.setProgress(percent);
    }

    @Override
    public void onMovieReady(String path) {
        mProgress.setProgress(100);
        Intent intent = new Intent(this, AASlideshowMovieActivity.class);
        intent.putExtra("media_path", path);
        startActivity(intent);
        finish();
        if (slideStyle == SlideStyle.RIGHT_TO_LEFT) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    @Override
    public void onMovieFailed(String message) {
        mStatus.setText(R.string.movie_failed);
        Toast.makeText(this, R.string.movie_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrial() {
        if (mService != null) {
            mService.makeMovie(this);
        }
    }

    @Override
    public void onTrialCancel() {
        onBackPressed();
    }
}
