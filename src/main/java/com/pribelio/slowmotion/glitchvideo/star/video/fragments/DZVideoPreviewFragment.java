/*
 * Inflates a VideoView and configures it from the fragment arguments. Playback starts once the
 * player is prepared. Clicks toggle between pausing and playing, and the lifecycle pauses playback
 * in onPause and stops it in onDestroyView.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Plays one video full screen (arguments media_path, TRANSITION_NAME, is_slideshow_preview); a
 * tap pauses or resumes it. A slideshow preview loops.
 */
public class DZVideoPreviewFragment extends Fragment {

    private VideoView mVideoView;
    private String mVideoPath;
    private boolean mIsSlideshowPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.preview_video_view);
        Bundle args = getArguments();
        if (args != null) {
            mVideoPath = args.getString("media_path");
            mIsSlideshowPreview = args.getBoolean("is_slideshow_preview", false);
            // The transition name is set here so that a shared-element transition can match this
            // view.
            ViewCompat.setTransitionName(mVideoView, args.getString("TRANSITION_NAME"));
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the MediaPlayer, which is reachable only once it is
                // prepared. Only slideshow previews loop.
                mp.setLooping(mIsSlideshowPreview);
                mVideoView.start();
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        // Without a path the view is never prepared, so it stays blank.
        if (mVideoPath != null) {
            mVideoView.setVideoPath(mVideoPath);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here keeps the video from playing in the background. Playback resumes only when
        // the user taps the view.
        mVideoView.pause();
    }

    @Override
    public void onDestroyView() {
        // stopPlayback releases the player, which is tied to the view being destroyed.
        mVideoView.stopPlayback();
        super.onDestroyView();
    }
}
