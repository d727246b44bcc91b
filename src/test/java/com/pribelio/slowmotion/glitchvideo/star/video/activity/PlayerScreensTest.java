package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The GIF preview opened after a GIF recording (the video player: video_framework.player.IntermediatePlayerTest). */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @Test
    public void gifPreviewPlaysTheSharedMoviesClip() throws Exception {
        File clip = File.createTempFile("GIF_", ".mp4");
        MoviePlayer movie = new MoviePlayer();
        movie.addSource(new MediaSource(clip.getPath(), 1000L), 0);
        AADazzleApplication.setMovie(movie);
        AAEditActivity preview = Robolectric.buildActivity(AAEditActivity.class,
                new Intent().putExtra("key_player_mode", 2)).setup().get();
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.player_video_view));
        assertEquals(clip.getPath(), video.getVideoPath());
    }
}
