package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;

import java.util.List;

/**
 * Plays the clip queued on the app's shared movie, looping (the GIF preview after a GIF
 * recording). "key_player_mode" 2 is the GIF player.
 */
public class AAEditActivity extends AppCompatActivity {

    public enum GIF_EDIT_MODE {
        GIF_PREVIEW,
        GIF_SELECTOR
    }

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mVideoView = (VideoView) findViewById(R.id.player_video_view);
        MoviePlayer movie = AADazzleApplication.getMovie();
        List<MediaSource> sources = movie != null ? movie.getSources() : null;
        if (sources != null && !sources.isEmpty()) {
            mVideoView.setVideoPath(sources.get(0).path);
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
    protected void onResume() {
        super.onResume();
        mVideoView.start();
    }
}
