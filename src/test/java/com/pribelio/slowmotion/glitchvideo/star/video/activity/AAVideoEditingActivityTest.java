package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AAVideoEditingActivityTest.StereoMic.class)
public class AAVideoEditingActivityTest {

    /**
     * The device's microphone: 44.1 kHz stereo 16-bit at its real pace, a quiet tone. (The
     * default shadow sizes stereo buffers as if mono, so AudioRecord refuses them.)
     */
    @Implements(AudioRecord.class)
    public static class StereoMic {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (1000 * Math.sin(i / 20.0));
            }
            try {
                Thread.sleep(size * 1000L / (44100 * 2));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30;
        // MemoryAnalyser asks the application context the app keeps.
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    private AAVideoEditingActivity open(boolean library) throws InterruptedException {
        Intent intent = new Intent(app, AAVideoEditingActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", library)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
        AAVideoEditingActivity activity = Robolectric.buildActivity(AAVideoEditingActivity.class, intent).setup().get();
        idle(500);
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.cameraSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(500);
        return activity;
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void opensStraightToTheCameraAndARecordingOpensThePlayer() throws Exception {
        AAVideoEditingActivity activity = open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.library_holder).getVisibility());

        activity.findViewById(R.id.record_button).performClick();
        idle(1200);
        // Pausing holds the timer.
        activity.findViewById(R.id.pause_resume_record).performClick();
        TextView timer = (TextView) activity.findViewById(R.id.toolbar_title);
        CharSequence held = timer.getText();
        idle(1500);
        assertEquals(held, timer.getText());
        activity.findViewById(R.id.pause_resume_record).performClick();
        idle(300);
        activity.findViewById(R.id.record_button).performClick();

        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(player[0]);
        assertEquals(IntermediatePlayer.class.getName(), player[0].getComponent().getClassName());
        assertFalse(player[0].getBooleanExtra("gif_mode", true));
        assertTrue(player[0].getIntExtra("RECORDED_VIDEO_LENGTH", 0) >= 1);
        assertTrue(new File(player[0].getStringExtra("media_path")).length() > 0);
    }

    @Test
    public void opensWithTheLibraryOverlayWhenAsked() throws Exception {
        AAVideoEditingActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_holder).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.library_holder) instanceof LibraryFragment);
    }

    @Test
    public void theLibrarysRecommendedTabFillsFromTheServersList() throws Exception {
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        try {
            AAVideoEditingActivity activity = open(true);
            RecyclerView recommended = (RecyclerView) activity.findViewById(R.id.library_recommended_view);
            assertEquals(0, recommended.getAdapter().getItemCount());

            activity.findViewById(R.id.library_tab_recommended).performClick();
            Intent sync;
            do {
                sync = shadowOf(app).getNextStartedService();
            } while (!sync.hasExtra("receiverTag"));
            Robolectric.buildIntentService(StartupService.class, sync).create().handleIntent();
            idle(100);
            assertEquals(3, recommended.getAdapter().getItemCount());
        } finally {
            ServerBase.set(null);
            server.stop();
        }
    }

    @Test
    public void aLockedThemeShowsTheCallToActionAndBlocksRecording() throws Exception {
        AAVideoEditingActivity activity = open(false);
        activity.onSelectingFlavour(FilterListFactory.createFilterItem(402));
        View cta = activity.findViewById(R.id.record_purchase_cta);
        assertEquals(View.VISIBLE, cta.getVisibility());

        activity.findViewById(R.id.record_button).performClick();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.pause_resume_record).getVisibility());

        cta.performClick();
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_store_holder).getVisibility());
    }

    @Test
    public void deniedPermissionsShowThePanel() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AAVideoEditingActivity activity = open(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        activity.onRequestPermissionsResult(12, asked, new int[]{-1});
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_permission_view).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.recording_permission_view)
                instanceof DZPermissionDenyFragment);
    }

    @Test
    public void gifModeStopsByItselfAtTheGifLength() throws Exception {
        AAVideoEditingActivity activity = open(false);
        RecordModeSwitch modes = (RecordModeSwitch) activity.findViewById(R.id.record_mode_switch);
        modes.getChildAt(1).performClick();
        assertEquals(RecordMode.RECORD_MODE_GIF, modes.getCurrentRecordMode());
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);

        activity.findViewById(R.id.gif_record_button).performClick();
        idle(1000);
        assertTrue(camera.isRecording());
        waitFor(() -> !camera.isRecording());
        // Stopped without a second tap, no longer than a GIF may be.
        assertTrue(camera.getRecordedSeconds() <= GifRecordButton.MAX_DURATION_MS / 1000);
        // The encoder threads finish the file after the recorder has stopped.
        File gif = new File(camera.getFilePath());
        for (int i = 0; i < 200 && gif.length() == 0; i++) {
            idle(50);
        }
        assertTrue(gif.length() > 0);
    }

    @Test
    public void theMusicScreensChoiceGoesIntoTheFlavour() throws Exception {
        AAVideoEditingActivity activity = open(false);
        activity.findViewById(R.id.music_button).performClick();
        ShadowActivity.IntentForResult music = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AAMusicSelectionActivity.class.getName(), music.intent.getComponent().getClassName());
        assertEquals("record", music.intent.getStringExtra("OWNER_ACTIVITY"));

        Intent chosen = new Intent().putExtra("FLAVOUR_AUDIO_PATH", "/sdcard/Music/song.m4a")
                .putExtra("SEEK_VALUE", 70).putExtra("track_start_position", 3);
        activity.onActivityResult(music.requestCode, android.app.Activity.RESULT_OK, chosen);
        assertEquals("/sdcard/Music/song.m4a", AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
        assertEquals(3, AADazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_music_history_mark).getVisibility());
    }
}
