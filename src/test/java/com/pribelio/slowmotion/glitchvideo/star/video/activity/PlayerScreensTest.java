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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The players opened after a recording: the video player and the GIF preview. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @Test
    public void afterRecordingPlayerPlaysTheRecording() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntermediatePlayer.class)
                .putExtra("media_path", "/sdcard/GlitchVideo/Videos/VID_1.mp4");
        IntermediatePlayer player = Robolectric.buildActivity(IntermediatePlayer.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player_video_view));
        assertEquals("/sdcard/GlitchVideo/Videos/VID_1.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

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
