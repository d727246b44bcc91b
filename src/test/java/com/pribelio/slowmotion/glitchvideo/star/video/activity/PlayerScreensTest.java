package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The player opened after a video recording (the GIF editor is AAEditActivityTest's). */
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
}
