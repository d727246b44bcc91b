/*
 * Runs the recording screen end to end under Robolectric, with shadows standing in for the device:
 * a microphone that yields a paced sine tone, a GL upload hook that records each texture's centre
 * pixel, and a camera that posts preview frames through the SurfaceTexture's native callback.
 * setUp grants permissions, reports 2 GiB of free memory, adds one back camera and pass-through
 * AVC and AAC encoders, so a recording really writes a file. open builds the activity from a
 * home-screen Intent, idles, fires surfaceCreated on the camera surface's callbacks and idles
 * again; tests then click views, advance the main looper with real sleeps so background threads
 * move on, and poll with waitFor. Tests that need the network start a local AppServer, point
 * ServerBase at it and clear it in finally.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.opengl.GLUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.camera.RecordMode;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.GifRecordButton;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZPermissionDenyFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.overlay.PreferenceKeys;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AAVideoEditingActivityTest.StereoMic.class, AAVideoEditingActivityTest.TextureUploads.class,
        AAVideoEditingActivityTest.FramingCamera.class})
public class AAVideoEditingActivityTest {

    /**
     * The device's microphone: 44.1 kHz stereo 16-bit at its real pace, a quiet tone. (The
     * default shadow sizes stereo buffers as if mono, so AudioRecord refuses them.)
     */
    @Implements(AudioRecord.class)
    public static class StereoMic {
        /**
         * A fixed minimum of 4096 whatever the rate, channel count or format, so the stereo buffer
         * the app asks for passes the size check.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Success lets the recording go on to reads.
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            // Each sample is 1000 times sin(i / 20), a quiet tone well inside the 16-bit range of
            // ±32767.
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (1000 * Math.sin(i / 20.0));
            }
            try {
                // Sleeps as long as the samples last at 44100 frames a second times 2 channels:
                // 4096 samples give 4096 * 1000 / 88200 = 46 ms after integer division.
                Thread.sleep(size * 1000L / (44100 * 2));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the reading thread can still see it.
                Thread.currentThread().interrupt();
            }
            // Reports the whole request as read.
            return size;
        }
    }

    /** The device's GL driver takes each texture's image; the centre colour of each is kept. */
    @Implements(GLUtils.class)
    public static class TextureUploads {
        /**
         * Synchronized because it is written by whatever thread uploads textures while the test
         * thread reads and clears it.
         */
        static final List<Integer> colours = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The centre pixel of each uploaded bitmap: a 64 x 64 image gives pixel (32, 32).
            colours.add(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    /**
     * The device's camera: once its preview starts it hands a frame to the preview texture, as
     * the camera's driver does through the texture's native callback (unless a test holds the
     * frames back to hand one on itself).
     */
    @Implements(Camera.class)
    public static class FramingCamera extends ShadowCamera {
        /**
         * The last texture any camera was handed; static so the tests and deliverFrame can reach
         * it, and a new one shows that the preview was given a new surface.
         */
        static SurfaceTexture preview;
        /**
         * Reset to true in setUp; the theme test sets it false to decide itself when a frame
         * arrives.
         */
        static boolean frameOnStart = true;

        @Implementation
        protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
            preview = surfaceTexture;
        }

        @Override
        @Implementation
        protected void startPreview() {
            // Keeps ShadowCamera's own preview state before a frame is posted.
            super.startPreview();
            if (frameOnStart) {
                deliverFrame();
            }
        }

        /** A new picture in the preview texture, told as the device tells it. */
        static void deliverFrame() {
            // SurfaceTexture's native event method is private, so it is reached by reflection; any
            // reflection failure fails the test as an AssertionError.
            try {
                Method frame = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                frame.setAccessible(true);
                frame.invoke(null, new WeakReference<>(preview));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    // The Robolectric application, taken fresh in setUp for each test.
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test, so the frame switch is set back for each one.
        FramingCamera.frameOnStart = true;
        // Tests that need a denial call denyPermissions on top of these grants.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2,147,483,648 bytes, 2 GiB free.
        memory.availMem = 2L << 30;
        // MemoryAnalyser asks the application context the app keeps.
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A single back-facing camera at id 0.
        ShadowCamera.addCameraInfo(0, back);
        // Input and output buffers of 64 * 1024 bytes each, and the lambda copies every input
        // buffer straight into the output, so encoding passes bytes through unchanged.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        // The same pass-through config serves both the video and audio encoders.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
    }

    /** The Intent the home screen's record (no library), edit (library) or GIF button builds. */
    private Intent home(boolean gif, boolean library) {
        // gif and library set the gif_mode and key_show_library extras; the touch point, parent
        // context and the slideshow and save flags are always the same.
        return new Intent(app, AAVideoEditingActivity.class).putExtra("xvalue", 540f).putExtra("yvalue", 1500f)
                .putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", gif).putExtra("key_show_library", library)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
    }

    // A plain record start, with GIF mode off.
    private AAVideoEditingActivity open(boolean library) throws InterruptedException {
        return open(home(false, library));
    }

    private AAVideoEditingActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the 500 ms idle lets posted and background work
        // settle.
        AAVideoEditingActivity activity = Robolectric.buildActivity(AAVideoEditingActivity.class, intent).setup().get();
        idle(500);
        SurfaceView surface = activity.findViewById(R.id.cameraSurfaceView);
        // Robolectric surfaces are not created by themselves, so every registered callback is told
        // the surface exists, standing in for the system.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(500);
        return activity;
    }

    private static void idle(long ms) throws InterruptedException {
        // Real 50 ms sleeps alternate with 50 ms of looper time, so threads running in real time
        // and main looper delays move on together; 500 ms makes ten rounds and 120 ms makes three
        // (150 ms in all).
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** A finger's tap at a point of the view (shares of its width and height), given to the view. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float px = view.getWidth() * x;
        float py = view.getHeight() * y;
        // DOWN and UP at the same point 50 ms apart, sent to the view itself: a 1000 x 400 view
        // tapped at .3 and .6 gets (300, 240).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        // Runs the handlers the tap posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, given to the window: whatever lies on top gets it. */
    public static void tapScreen(android.app.Activity activity, View view) {
        int[] at = new int[2];
        // Window coordinates of the view's top-left corner, plus half its size, give the centre
        // the window is tapped at.
        view.getLocationInWindow(at);
        float px = at[0] + view.getWidth() / 2f;
        float py = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the activity, so hit-testing starts at the window's root rather than at the
        // view.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 200 rounds of a 50 ms sleep and 500 ms of looper time, about 10 s real and 100 s
        // looper; on timeout it returns quietly, so the caller's assertion reports the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void opensStraightToTheCameraAndARecordingOpensThePlayer() throws Exception {
        AAVideoEditingActivity activity = open(false);
        // Without the library extra, the library overlay stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.library_holder).getVisibility());

        // The first click starts recording, which then runs for about 1.2 s.
        activity.findViewById(R.id.record_button).performClick();
        idle(1200);
        // Pausing holds the timer.
        activity.findViewById(R.id.pause_resume_record).performClick();
        TextView timer = activity.findViewById(R.id.toolbar_title);
        // The timer text shown at the moment of pausing must stay the same through 1.5 s of pause.
        CharSequence held = timer.getText();
        idle(1500);
        assertEquals(held, timer.getText());
        // Resumes, then the record button stops the recording.
        activity.findViewById(R.id.pause_resume_record).performClick();
        idle(300);
        activity.findViewById(R.id.record_button).performClick();

        // A one-element array, because the lambda can't assign a local; each poll takes the next
        // started activity until one appears.
        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(player[0]);
        assertEquals(IntermediatePlayer.class.getName(), player[0].getComponent().getClassName());
        assertFalse(player[0].getBooleanExtra("gif_mode", true));
        // The player gets a length of at least 1 and a non-empty file at media_path, written by
        // the pass-through encoders.
        assertTrue(player[0].getIntExtra("RECORDED_VIDEO_LENGTH", 0) >= 1);
        assertTrue(new File(player[0].getStringExtra("media_path")).length() > 0);
    }

    @Test
    public void aPreviewSurfaceMadeAgainGetsTheCameraPreviewWhileTheCameraStaysOpen() throws Exception {
        AAVideoEditingActivity activity = open(false);
        SurfaceView surface = activity.findViewById(R.id.cameraSurfaceView);
        // The first preview shows before its surface goes.
        waitFor(() -> ((ColorDrawable) surface.getBackground()).getColor() == 0);
        // The texture the camera was given for the first surface.
        SurfaceTexture first = FramingCamera.preview;
        assertNotNull(first);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // Each callback hears the surface go and come back, in that order.
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        // The camera must be handed a new texture while it stays open.
        waitFor(() -> FramingCamera.preview != first);
        assertNotSame(first, FramingCamera.preview);
    }

    @Test
    public void opensWithTheLibraryOverlayWhenAsked() throws Exception {
        // With the library extra set, the overlay shows and hosts a LibraryFragment.
        AAVideoEditingActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_holder).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.library_holder) instanceof LibraryFragment);
    }

    @Test
    public void theLibrarysRecommendedTabFillsFromTheServersList() throws Exception {
        // A local server stands in for the app's backend; ServerBase is cleared and the server
        // stopped in finally, so later tests never point at a stopped server.
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        try {
            AAVideoEditingActivity activity = open(true);
            RecyclerView recommended = activity.findViewById(R.id.library_recommended_view);
            // The recommended list is empty until its tab is picked.
            assertEquals(0, recommended.getAdapter().getItemCount());

            activity.findViewById(R.id.library_tab_recommended).performClick();
            Intent sync;
            // Skips started services until one carries a receiverTag extra; one such intent must
            // be queued.
            do {
                sync = shadowOf(app).getNextStartedService();
            } while (!sync.hasExtra("receiverTag"));
            // Robolectric doesn't run IntentServices itself, so the service is built and
            // handleIntent runs that intent on the test thread.
            Robolectric.buildIntentService(StartupService.class, sync).create().handleIntent();
            idle(100);
            // The three entries in the server's list fill the recommended tab.
            assertEquals(3, recommended.getAdapter().getItemCount());
            // A video whose thumbnail can't be made is asked for once, not again on each rebind.
            idle(1000);
            List<String> asked = new ArrayList<>();
            // Every .mp4 request is counted, and any repeat fails the test: three videos, each
            // asked for exactly once.
            for (String request : server.getRequests()) {
                if (request.endsWith(".mp4")) {
                    assertFalse(request + " asked again", asked.contains(request));
                    asked.add(request);
                }
            }
            assertEquals(3, asked.size());
        } finally {
            ServerBase.set(null);
            server.stop();
        }
    }

    @Test
    public void aLockedThemeShowsTheCallToActionAndBlocksRecording() throws Exception {
        AAVideoEditingActivity activity = open(false);
        // Selecting flavour 402 shows the purchase call to action.
        activity.onSelectingFlavour(FilterListFactory.createFilterItem(402));
        View cta = activity.findViewById(R.id.record_purchase_cta);
        assertEquals(View.VISIBLE, cta.getVisibility());

        // A record tap with the call to action showing doesn't start recording, so the pause
        // button never shows.
        activity.findViewById(R.id.record_button).performClick();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.pause_resume_record).getVisibility());

        // The call to action opens the store panel on the recording screen.
        cta.performClick();
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_store_holder).getVisibility());
    }

    @Test
    public void deniedPermissionsShowThePanel() throws Exception {
        // Camera denied, so open's permission request lists the camera first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AAVideoEditingActivity activity = open(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // Answers request code 12 with a denial; -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(12, asked, new int[]{-1});
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_permission_view).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.recording_permission_view)
                instanceof DZPermissionDenyFragment);
    }

    @Test
    public void aResolutionTapBeforeTheCameraOpensDoesNothing() throws Exception {
        // With the camera denied it never opens, so the resolution text must not change on a tap.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AAVideoEditingActivity activity = open(false);
        TextView resolution = activity.findViewById(R.id.resolution);
        String shown = resolution.getText().toString();
        resolution.performClick();
        assertEquals(shown, resolution.getText().toString());
    }

    @Test
    public void gifModeStopsByItselfAtTheGifLength() throws Exception {
        AAVideoEditingActivity activity = open(false);
        RecordModeSwitch modes = activity.findViewById(R.id.record_mode_switch);
        // The switch's second child is GIF mode.
        modes.getChildAt(1).performClick();
        assertEquals(RecordMode.RECORD_MODE_GIF, modes.getCurrentRecordMode());
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);

        // One tap starts recording, then waitFor polls until the recorder stops without a second
        // tap.
        activity.findViewById(R.id.gif_record_button).performClick();
        assertTrue(camera.isRecording());
        waitFor(() -> !camera.isRecording());
        // Stopped without a second tap, no longer than a GIF may be.
        assertTrue(camera.getRecordedSeconds() <= GifRecordButton.MAX_DURATION_MS / 1000);
        // The encoder threads finish the file after the recorder has stopped.
        File gif = new File(camera.getFilePath());
        // Up to 200 rounds of 50 ms, about 10 s, for the finished file to get its bytes.
        for (int i = 0; i < 200 && gif.length() == 0; i++) {
            idle(50);
        }
        assertTrue(gif.length() > 0);
    }

    @Test
    public void theMusicScreensChoiceGoesIntoTheFlavour() throws Exception {
        AAVideoEditingActivity activity = open(false);
        // The music button starts the music screen for a result, naming record as its owner.
        activity.findViewById(R.id.music_button).performClick();
        ShadowActivity.IntentForResult music = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AAMusicSelectionActivity.class.getName(), music.intent.getComponent().getClassName());
        assertEquals("record", music.intent.getStringExtra("OWNER_ACTIVITY"));

        // The extras a music pick sends back: the track's path, a seek value and a start position.
        Intent chosen = new Intent().putExtra("FLAVOUR_AUDIO_PATH", "/sdcard/Music/song.m4a")
                .putExtra("SEEK_VALUE", 70).putExtra("track_start_position", 3);
        // Returned under the request code the activity itself used, so it takes the result as its
        // music pick.
        activity.onActivityResult(music.requestCode, android.app.Activity.RESULT_OK, chosen);
        assertEquals("/sdcard/Music/song.m4a", AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
        assertEquals(3, AADazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
        // The mark showing that music was chosen appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_music_history_mark).getVisibility());
    }

    @Test
    public void aThemeNotDownloadedYetIsFetchedUnpackedAppliedAndDrawnWhileTheCameraRuns() throws Exception {
        // A local server supplies the theme pack; it and ServerBase are reset in finally.
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        // Effects read the downloaded packs, as the home screen leaves it (the welcome camera turns on bundled ones).
        AppPrefs.setEnabled(false);
        // Frames are held back, so the camera's next picture arrives only after the theme is
        // applied.
        FramingCamera.frameOnStart = false;
        try {
            AAVideoEditingActivity activity = open(false);
            activity.findViewById(R.id.theme_icon).performClick();
            GridView grid = activity.findViewById(R.id.live_preview_grid);
            // The grid gets no real layout under Robolectric; measuring and laying it out at 1080
            // x 4000 makes its cells exist as children.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 4000);
            // Original, then the themes 401 to 411: Christmas (408) is the ninth cell.
            grid.getChildAt(8).performClick();
            // An image file the unpacked pack is expected to leave in the themes folder.
            File snow = new File(AssetLoader.getThemesPath(), "gl_snowfall1.png");
            // The preference named after the theme turns true once its download is done.
            waitFor(() -> AppPrefs.getBoolean("Christmas"));
            assertTrue(server.getRequests().contains("cdn.example/On_Demand/Themes/Christmas.zip"));
            assertTrue(snow.isFile());
            Bitmap packImage = BitmapFactory.decodeFile(snow.getPath());
            // The pack image's colour, looked for among the textures uploaded after the theme is
            // applied.
            int packColour = packImage.getPixel(0, 0);

            // Cleared so that only uploads after the second pick count.
            TextureUploads.colours.clear();
            // Laid out again, so the ninth cell is a current child before the second tap.
            grid.layout(0, 0, 1080, 4000);
            grid.getChildAt(8).performClick();
            // The second pick applies flavour 408.
            assertEquals(408, AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID"));
            waitFor(() -> TextureUploads.colours.contains(packColour));
            assertTrue(TextureUploads.colours.contains(packColour));

            // The camera's next picture is drawn through the theme and shown: the preview's cover goes.
            SurfaceView surface = activity.findViewById(R.id.cameraSurfaceView);
            // Before any frame is drawn, the preview is covered by a colour other than 0.
            assertNotEquals(0, ((ColorDrawable) surface.getBackground()).getColor());
            // One frame, which must be drawn through the theme and clear the cover.
            FramingCamera.deliverFrame();
            waitFor(() -> ((ColorDrawable) surface.getBackground()).getColor() == 0);
            assertEquals(0, ((ColorDrawable) surface.getBackground()).getColor());
        } finally {
            ServerBase.set(null);
            server.stop();
        }
    }

    @Test
    public void aNewUsersCoachMarkShowsOverTheScreenAndOnceTappedRecordTakesATap() throws Exception {
        AAVideoEditingActivity activity = open(false);
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);
        View record = activity.findViewById(R.id.record_button);
        // Five seconds of looper time for the coach mark to appear.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        PopupWindow mark = shadowOf(app).getLatestPopupWindow();
        assertTrue(mark.isShowing());
        assertEquals(app.getString(R.string.coach_mark_first), ((TextView) mark.getContentView()).getText().toString());
        // Until the coach mark has gone, the screen takes no tap.
        tapScreen(activity, record);
        assertFalse(camera.isRecording());

        // Tapping the mark's text dismisses it; the same tap then starts recording.
        mark.getContentView().performClick();
        assertFalse(mark.isShowing());
        tapScreen(activity, record);
        idle(300);
        assertTrue(camera.isRecording());
    }

    @Test
    public void afterNoTipsNoCoachMarkShowsAndRecordTakesATapAtOnce() throws Exception {
        // Onboarding is switched off in the app's preferences before the screen opens.
        AppUtils.getPreferences(app).edit().putBoolean(PreferenceKeys.SHOW_ONBOARDING, false).apply();
        AAVideoEditingActivity activity = open(false);
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);
        tapScreen(activity, activity.findViewById(R.id.record_button));
        idle(300);
        assertTrue(camera.isRecording());
        // Six seconds of looper time, and still no popup was ever shown.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void aSaveReportsNoErrorThenOrLaterAndTheNextRecordingKeepsRunning() throws Exception {
        AAVideoEditingActivity activity = open(false);
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);
        View record = activity.findViewById(R.id.record_button);
        // About 1.2 s of recording, then stopped, which opens the player.
        record.performClick();
        idle(1200);
        record.performClick();
        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(IntermediatePlayer.class.getName(), player[0].getComponent().getClassName());

        // The next recording starts at once and outlives the first file's late report (8 s).
        record.performClick();
        idle(500);
        // Nine seconds of looper time, past the first file's late report at 8 s.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        long recorded = camera.getRecordedTime();
        idle(500);
        // The recorded time still grows afterwards, and no recording error toast was shown.
        assertTrue(camera.getRecordedTime() > recorded);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_recording_error)));
    }

    @Test
    public void theFirstFxPickApplies() throws Exception {
        // The effect bar was left closed; a tap on its handle opens it.
        ActivityLayoutHelper.getInstance(app).setInstantActionOpen(false);
        AAVideoEditingActivity activity = open(false);
        // A tap in the centre of the effect bar's handle.
        tap(activity.findViewById(R.id.toggle_parent_potrait), .5f, .5f);
        idle(500);
        RecyclerView strip = activity.findViewById(R.id.video_filter_options);
        assertTrue(strip.isShown());
        // The first cell's tag holds its filter's map, whose FILTER_ID must match the active
        // filter's after the tap.
        View first = strip.getChildAt(0);
        first.performClick();
        idle(100);
        HashMap<String, Object> picked = (HashMap<String, Object>) first.getTag();
        assertEquals(picked.get("FILTER_ID"), AADazzleApplication.getActiveVideoFilter().get("FILTER_ID"));
    }

    @Test
    public void theGifButtonRecordsAGifAndOpensTheGifEditor() throws Exception {
        // GIF mode with the library showing; the library is closed first so the GIF button can be
        // reached.
        AAVideoEditingActivity activity = open(home(true, true));
        activity.findViewById(R.id.library_close).performClick();
        idle(300);
        View gifButton = activity.findViewById(R.id.gif_record_button);
        assertEquals(View.VISIBLE, gifButton.getVisibility());
        gifButton.performClick();
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);
        // The GIF recording stops by itself.
        waitFor(() -> !camera.isRecording());
        // The device reads the clip's length from the file the recorder writes.
        ShadowMediaMetadataRetriever.addMetadata(camera.getFilePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        Intent[] editor = new Intent[1];
        waitFor(() -> (editor[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(AAEditActivity.class.getName(), editor[0].getComponent().getClassName());
        // The editor opens with key_player_mode 2, and the movie's first clip is the recorded
        // file.
        assertEquals(2, editor[0].getIntExtra("key_player_mode", 0));
        assertEquals(camera.getFilePath(), AADazzleApplication.getMovie().getSources().get(0).path);
    }

    @Test
    public void aTabletShowsTheWheelWithItsNamesAndTabsAloneAndAPickOnItApplies() throws Exception {
        // A width of 820dp and a height of 1180dp make Robolectric pick the tablet layouts.
        RuntimeEnvironment.setQualifiers("w820dp-h1180dp");
        ActivityLayoutHelper.getInstance(app).setInstantActionOpen(false);
        AAVideoEditingActivity activity = open(false);
        tap(activity.findViewById(R.id.toggle_parent_potrait), .5f, .5f);
        idle(500);
        View wheel = activity.findViewById(R.id.wheel_view);
        assertTrue(wheel.isShown());
        // The wheel's FX / AUDIO tabs are the only ones: the strip's tabs and list don't show.
        assertFalse(activity.findViewById(R.id.ia_selection_view).isShown());
        assertFalse(activity.findViewById(R.id.video_filter_options).isShown());
        // The wheel writes the names the strip shows.
        List<String> words = new ArrayList<>();
        // A Canvas subclass collects each drawText string instead of drawing; the bitmap is the
        // wheel's size, so the wheel must already be laid out with a non-zero size.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                words.add(text);
            }
        });
        assertTrue(words.toString(), words.contains("Line Art") && words.contains("Frame Cycle"));
        // The middle of the second item slot (the first is left empty), under the FX / AUDIO band.
        tap(wheel, .3f, .6f);
        assertNotNull(AADazzleApplication.getActiveVideoFilter());
    }

    @Test
    public void onATabletATunePickedInTheMusicScreenComesBackToTheCamera() throws Exception {
        RuntimeEnvironment.setQualifiers("w820dp-h1180dp");
        AAVideoEditingActivity activity = open(false);
        activity.findViewById(R.id.music_button).performClick();
        ShadowActivity.IntentForResult music = shadowOf(activity).getNextStartedActivityForResult();
        // The music screen is built from the very intent the recording screen sent.
        AAMusicSelectionActivity screen = Robolectric.buildActivity(AAMusicSelectionActivity.class, music.intent).setup().get();
        RecyclerView tunes = screen.findViewById(R.id.music_list_recycler);
        // Laid out at 1080 x 6000 so view holders exist for the adapter positions.
        tunes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        tunes.layout(0, 0, 1080, 6000);
        // The first bundled tune (after the no-music card and the header).
        tunes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        screen.findViewById(R.id.music_done).performClick();
        // The result the done button sets carries the picked tune's path, an .mp3.
        Intent tune = shadowOf(screen).getResultIntent();
        assertTrue(tune.getStringExtra("FLAVOUR_AUDIO_PATH").endsWith(".mp3"));

        // Delivered as the result of the original request, as the platform would hand it back.
        shadowOf(activity).receiveResult(music.intent, android.app.Activity.RESULT_OK, tune);
        idle(300);
        // The recording screen stays open and takes the tune as its flavour's audio.
        assertFalse(activity.isFinishing());
        assertEquals(tune.getStringExtra("FLAVOUR_AUDIO_PATH"), AADazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
    }

    @Test
    public void theResolutionShowsFromTheStart() throws Exception {
        AAVideoEditingActivity activity = open(false);
        CameraRecorderFragment camera = (CameraRecorderFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.video_preview);
        TextView resolution = activity.findViewById(R.id.resolution);
        // The resolution label shows the camera's height as text: a height of 720 shows "720".
        assertEquals(String.valueOf(camera.getCameraHeight()), resolution.getText().toString());
    }

    /** Two videos in the device's media store, each 3 s long. */
    private String[] twoVideos() throws Exception {
        TestMediaStore.install();
        File folder = new File(app.getFilesDir(), "DCIM");
        folder.mkdirs();
        String[] paths = new String[2];
        // Seconds since the epoch; clip i is added at now - i, so clip0 is the newest.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 2; i++) {
            File video = new File(folder, "clip" + i + ".mp4");
            // Empty files; their 3000 ms length comes from the retriever's metadata and from the
            // duration column.
            new FileOutputStream(video).close();
            paths[i] = video.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(paths[i], MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ContentValues values = new ContentValues();
            // Media store ids 1 and 2.
            values.put("_id", i + 1);
            values.put("_data", paths[i]);
            values.put("date_added", now - i);
            values.put("duration", 3000L);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Clears the selection and count from earlier use, so picks start from none.
        AADazzleApplication.clearSelectedMedias(false);
        AADazzleApplication.setLibraryCount(0);
        return paths;
    }

    /** Taps the library's cards at the given positions, once its media are listed. */
    private void pick(AAVideoEditingActivity activity, int... positions) throws Exception {
        RecyclerView list = activity.findViewById(R.id.library_recycler_view);
        // More than two items means the header and both cards are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        idle(100);
        // A finger taps cards that are drawn: a list refresh not laid out yet ignores taps.
        waitFor(() -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
        for (int position : positions) {
            // Positions are adapter positions, tapped in the order given.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    @Test
    public void theEditPathsDoneOpensTheEditorWithThePickedClipsOnTheMovie() throws Exception {
        String[] videos = twoVideos();
        AAVideoEditingActivity activity = open(home(false, true));
        // Newest first: a section header, then the two cards; the older one is picked first.
        pick(activity, 2, 1);
        // Done opens the editor with both clips and hides the library fragment.
        activity.findViewById(R.id.library_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AAEditActivity.class.getName(), editor.getComponent().getClassName());
        List<MediaSource> clips = AADazzleApplication.getMovie().getSources();
        assertEquals(2, clips.size());
        assertEquals(videos[1], clips.get(0).path);
        assertEquals(videos[0], clips.get(1).path);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.library_holder).isHidden());
    }

    @Test
    public void theEditorsAddClipPutsTheTappedClipAfterItsClipsAndGoesBack() throws Exception {
        String[] videos = twoVideos();
        MoviePlayer movie = AADazzleApplication.getMovie();
        // The movie starts with clip1 alone, at index 0.
        movie.reset();
        movie.addSource(new MediaSource(videos[1], 3000000L), 0);
        // update_movie with the library open is the editor's add-clip route.
        Intent addClip = new Intent(app, AAVideoEditingActivity.class).putExtra("key_show_library", true)
                .putExtra("update_movie", true).putExtra("parent_context", "library_screen");
        AAVideoEditingActivity activity = open(addClip);
        // Card 1 is clip0, the newest, which must be appended after clip1.
        pick(activity, 1);

        assertEquals(2, movie.getSources().size());
        assertEquals(videos[0], movie.getSources().get(1).path);
        // The screen finishes and goes back without starting any other activity.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
