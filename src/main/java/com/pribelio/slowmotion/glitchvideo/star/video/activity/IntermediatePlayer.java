package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;

/**
 * Plays a recording right after it was saved ("media_path"), looping. A store card shown over it
 * resumes the playback once dismissed.
 */
public class IntermediatePlayer extends AppCompatActivity implements StorePopupFragment.CardDismissListener {
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mVideoView = (VideoView) findViewById(R.id.player_video_view);
        String path = getIntent().getStringExtra("media_path");
        if (path != null) {
            mVideoView.setVideoPath(path);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onCardDismiss() {
        mVideoView.start();
    }
}
