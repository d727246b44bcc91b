/*
 * Checks the slideshow preview screen, which plays the file named by its media_path extra in a
 * VideoView. One test fires the prepared callback by hand, expects playback to start, and then
 * expects back to finish the activity. The other recreates the activity and expects its container
 * to hold a single player on the same path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SlideshowPreviewTest {

    @Test
    public void previewPlaysTheGivenFileAndBackCloses() {
        Intent intent = new Intent().putExtra("media_path", "/sdcard/Movies/slideshow.mp4")
                .putExtra("is_slideshow_preview", true);
        ActivityController<AASlideshowVideoPreviewActivity> controller =
                Robolectric.buildActivity(AASlideshowVideoPreviewActivity.class, intent).setup();
        AASlideshowVideoPreviewActivity activity = controller.get();

        VideoView video = activity.findViewById(R.id.preview_video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("/sdcard/Movies/slideshow.mp4", shadow.getVideoPath());
        // The shadow only records the prepared listener, so the test calls it to simulate the
        // media player becoming ready.
        shadow.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedPreviewKeepsOnePlayer() {
        Intent intent = new Intent().putExtra("media_path", "/sdcard/Movies/slideshow.mp4");
        ActivityController<AASlideshowVideoPreviewActivity> controller =
                Robolectric.buildActivity(AASlideshowVideoPreviewActivity.class, intent).setup();
        // recreate destroys the activity and builds a new one from the same Intent and its saved
        // state.
        controller.recreate();

        ViewGroup container = controller.get().findViewById(R.id.container);
        // One child means the recreated activity did not add a second VideoView next to the first.
        assertEquals(1, container.getChildCount());
        assertEquals("/sdcard/Movies/slideshow.mp4",
                shadowOf((VideoView) container.findViewById(R.id.preview_video_view)).getVideoPath());
    }
}
