/*
 * Checks the welcome screen's first page: a camera fragment that opens the front camera, and a row
 * of theme buttons of which at most one is selected. setUp registers a single front-facing camera,
 * builds the activity and runs its main looper before taking the page fragment from
 * welcome_container. The second test fakes a decodable sample clip and expects that refusing the
 * camera replaces it with a video player.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.WelcomeScreenCameraFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {
    private WelcomeScreen activity;
    private Fragment page;

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is the only registered camera, and it faces the front.
        ShadowCamera.addCameraInfo(0, front);
        activity = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.welcome_container);
    }

    /**
     * Returns the background colour of a view; the cast requires that background to be a plain
     * ColorDrawable, or it throws ClassCastException.
     */
    private int background(int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensTheFrontCameraAndATapOnAThemeSelectsIt() {
        assertTrue(page instanceof WelcomeScreenCameraFragment);
        CameraRecorderFragment camera = (CameraRecorderFragment) page.getChildFragmentManager()
                .findFragmentById(R.id.cameraViewContainer);
        assertTrue(camera.isCameraOpen());
        assertTrue(camera.isFrontCamera());

        // Accent pink marks the selected theme's label.
        int selected = activity.getResources().getColor(R.color.app_accent_pink);
        activity.findViewById(R.id.chaplinButton).performClick();
        assertEquals(selected, background(R.id.welcome_chaplin_text));
        activity.findViewById(R.id.hauntedButton).performClick();
        assertEquals(selected, background(R.id.welcome_haunted_text));
        // Selecting the second theme removes the first one's highlight, so only one theme is
        // selected at a time.
        assertTrue(selected != background(R.id.welcome_chaplin_text));
        // A second tap on the active theme turns it off.
        activity.findViewById(R.id.hauntedButton).performClick();
        assertTrue(selected != background(R.id.welcome_haunted_text));
    }

    @Test
    public void decliningTheCameraPlaysTheSampleVideo() {
        // The device can decode the sample clip.
        File sample = new File(AppUtils.getBaseDirectory(), "Temp/temp2.mp4");
        // The extractor reports one 320 × 240 AVC video track with 64 bytes of sample data at the
        // sample clip's path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(sample.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[64]);
        // The decoder copies each input buffer straight to its output, which lets the player run
        // on the fake track.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> out.put(in)));
        activity.findViewById(R.id.deny_permission_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the camera container holds a VideoPlayerFragment instead of the camera
        // fragment.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.cameraViewContainer)
                instanceof VideoPlayerFragment);
        // The sample clip is copied out for the player, also on a first run with no app folder yet.
        assertTrue(sample.length() > 0);
    }
}
