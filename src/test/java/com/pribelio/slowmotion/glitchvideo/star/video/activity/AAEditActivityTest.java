/*
 * Drives the editor (AAEditActivity) and the camera screen (AAVideoEditingActivity) under
 * Robolectric. Custom shadows capture bitmaps uploaded as GL textures and give MediaExtractor
 * samples 40 ms apart. clipOnDevice registers a playable two-second clip for a path. editClips
 * puts such clips on the shared movie and opens the editor, while recordGif goes through the
 * camera screen and opens the editor with the Intent it starts. Players and thumbnail loaders run
 * off the main thread, so idle() alternates real sleeps with advancing the main looper. The tests
 * cover the GIF range and its looping, caption colour and style, cut rows, reordering and deleting
 * clips, and adding a clip from the library.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.opengl.GLUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.TextColorAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.RecordModeSwitch;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.trim.TrimSelection;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.media.MediaFormats;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.CameraRecorderFragment;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;

import org.junit.After;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AAVideoEditingActivityTest.StereoMic.class, AAEditActivityTest.TimedFrames.class, AAEditActivityTest.Gpu.class})
public class AAEditActivityTest {
    // Bytes per sample: a track of FRAME * 50 bytes holds 50 samples, and a read position divided
    // by FRAME gives the sample index.
    private static final int FRAME = 16;

    /** The device's GPU: keeps each picture uploaded into a texture. */
    @Implements(GLUtils.class)
    public static class Gpu {
        /**
         * A CopyOnWriteArrayList, because uploads can arrive off the test thread while the test
         * reads. Each bitmap is copied so later changes to the uploaded one do not alter what was
         * kept.
         */
        static final List<Bitmap> textures = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            textures.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }

        /**
         * Throws IndexOutOfBoundsException if nothing has been uploaded since the list was last
         * cleared.
         */
        static Bitmap last() {
            return textures.get(textures.size() - 1);
        }
    }

    /** The device's demuxer: a sample every 40 ms, and seeks that go back. */
    @Implements(MediaExtractor.class)
    public static class TimedFrames extends ShadowMediaExtractor {
        /**
         * Reads ShadowMediaExtractor's private per-track array of byte read positions by
         * reflection. The array is changed in place, so seekTo moves the read position.
         */
        private int[] read() {
            return ReflectionHelpers.getField(this, "trackSampleReadPositions");
        }

        private int track() {
            return ReflectionHelpers.getField(this, "selectedTrackIndex");
        }

        @Implementation
        protected long getSampleTime() {
            // The sample index times 40 000 µs. For example, a read position of 48 is sample 3,
            // which gives 120 000 µs.
            return read()[track()] / FRAME * 40000L;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Integer division truncates to a sample boundary: 130 000 µs gives sample 3 and
            // position 48. The mode argument is ignored.
            read()[track()] = (int) (timeUs / 40000) * FRAME;
        }
    }

    @Before
    public void forgetEarlierDialogs() {
        // A dialog an earlier test left open belongs to that test's main looper, which is gone.
        ReflectionHelpers.setStaticField(DialogUtils.class, "alertDialog", null);
        ReflectionHelpers.setStaticField(DialogUtils.class, "progressDialog", null);
    }

    @After
    public void tearDown() {
        // These shadows keep their clips and codecs in static state, so clearing it stops one
        // test's media from reaching the next.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    private static void idle(long ms) throws InterruptedException {
        // Time runs in 50 ms steps, so idle(100) is two steps and idle(120) rounds up to three.
        // Each step sleeps 50 ms of real time for background threads and advances the main
        // looper's clock by 50 ms.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The device: a 2 s H.264 clip of 50 frames at the path, in one colour, with a pass-through
     * decoder; its frames are known at the times of the GIF strip's tiles and of a cut row's
     * (240 px of 40 px tiles).
     */
    private static void clipOnDevice(String path, int color) {
        // The retriever reports a duration of 2000 ms, matching the 50 samples of 40 ms on the
        // track.
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        for (int count : new int[]{AppUtils.getTimelineFrameCount(RuntimeEnvironment.getApplication()), 6}) {
            for (int i = 0; i < count; i++) {
                Bitmap frame = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
                frame.eraseColor(color);
                // Frame i of n sits at i * 2 000 000 / n µs. With n = 6 the frames sit at 0, 333
                // 333 and 666 666 µs and so on, one for each 40 px tile of a 240 px row.
                ShadowMediaMetadataRetriever.addFrame(source, i * 2000000L / count, frame);
            }
        }
        // A 64×48 AVC track of 50 samples, each FRAME bytes.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48), new byte[FRAME * 50]);
        // The decoder copies each input buffer into its output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
    }

    /** A clip put on the shared movie as the camera puts it there. */
    private static void addClip(int color) throws Exception {
        MoviePlayer movie = AADazzleApplication.getMovie();
        String path = File.createTempFile("VID_", ".mp4").getPath();
        clipOnDevice(path, color);
        // Inserting at index getSources().size() appends, so clips keep the order in which they
        // were added.
        movie.addSource(new MediaSource(path, MediaFormats.getMediaType(path)), movie.getSources().size());
    }

    /** The editor in video mode, as the camera opens it with the clips picked in its library. */
    private AAEditActivity editClips() throws Exception {
        return editClips(Color.RED, Color.BLUE);
    }

    /** The editor with a clip of each colour, in order. */
    private AAEditActivity editClips(int... colors) throws Exception {
        // The movie belongs to AADazzleApplication and is shared between tests, so it is emptied
        // first.
        AADazzleApplication.getMovie().reset();
        for (int color : colors) {
            addClip(color);
        }
        AAEditActivity editor = Robolectric.buildActivity(AAEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AAEditActivity.class)).setup().get();
        idle(100);
        return editor;
    }

    // Returns null if that adapter position is not laid out.
    private static RecyclerView.ViewHolder row(AAEditActivity editor, int position) {
        return ((RecyclerView) editor.findViewById(R.id.cut_timeline)).findViewHolderForAdapterPosition(position);
    }

    /** The colour of the first frame on a clip's row. */
    private static int rowColor(AAEditActivity editor, int position) {
        ViewGroup tiles = (ViewGroup) row(editor, position).itemView.findViewById(R.id.thumbnail_container);
        // Every frame of a clip has one colour, so pixel (0,0) of the first tile identifies the
        // clip.
        return ((BitmapDrawable) ((ImageView) tiles.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** What the camera screen needs of the device: its permissions, memory, a back camera and the encoders. */
    private static Application cameraDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 GiB of available memory.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Both encoders copy input to output, with 64 KiB buffer sizes.
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);
        return app;
    }

    /** Records a GIF on the camera screen and opens the editor with the Intent the camera starts. */
    private AAEditActivity recordGif() throws Exception {
        Application app = cameraDevice();
        // The extras of a camera opened from the main screen with the library hidden.
        Intent intent = new Intent(app, AAVideoEditingActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", false)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
        AAVideoEditingActivity camera = Robolectric.buildActivity(AAVideoEditingActivity.class, intent).setup().get();
        idle(300);
        SurfaceView surface = camera.findViewById(R.id.cameraSurfaceView);
        // Robolectric creates no surface on its own, so each registered callback is told the
        // surface now exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(300);
        ((RecordModeSwitch) camera.findViewById(R.id.record_mode_switch)).getChildAt(1).performClick();
        // The mode switch's second child is clicked before the GIF record button.
        camera.findViewById(R.id.gif_record_button).performClick();
        idle(100);
        // A red clip is registered at the file the recorder fragment writes to, so the editor
        // finds frames when it reads the recording.
        clipOnDevice(((CameraRecorderFragment) camera.getSupportFragmentManager().findFragmentById(R.id.video_preview)).getFilePath(), Color.RED);
        Intent editor = null;
        // Polls for up to 300 rounds of 50 ms until the camera starts the editor.
        for (int i = 0; i < 300 && editor == null; i++) {
            idle(50);
            editor = shadowOf(camera).getNextStartedActivity();
        }
        assertNotNull(editor);
        AAEditActivity activity = Robolectric.buildActivity(AAEditActivity.class, editor).setup().get();
        // The display hands the player its surface.
        TextureView picture = (TextureView) activity.getSupportFragmentManager().findFragmentById(R.id.edit_player).getView();
        // The surface is handed over at 64×48, the track's size.
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(1), 64, 48);
        idle(200);
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at view-local coordinates with meta state 0, recycled once it has
        // been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // Draws the view in software into a bitmap of the view's size, so the strip's pixels can be
    // read.
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void afterAGifRecordingTheSelectorPicksARangeOnTheFrameStripAndLoopsInIt() throws Exception {
        AAEditActivity editor = recordGif();
        editor.findViewById(R.id.gif_trim).performClick();
        idle(100);

        RecyclerView strip = editor.findViewById(R.id.gif_timeline);
        // The strip has one tile for each timeline frame that clipOnDevice registered.
        assertEquals(AppUtils.getTimelineFrameCount(editor), strip.getAdapter().getItemCount());
        ImageView tile = (ImageView) strip.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(Color.RED, ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0));

        // The end edge is dragged two steps to the left.
        ViewGroup holder = editor.findViewById(R.id.gif_timeline_holder);
        // The child at index 1 of the holder takes the touches for the range edges.
        View overlay = holder.getChildAt(1);
        // The step duration is multiplied by 1000 to give µs. stepPx scales it to the strip's 2 s:
        // a 1000 px overlay with a 100 ms step gives 50 px, so two steps are 100 px.
        long step = TrimSelection.getInstance().getStepDuration() * 1000;
        float stepPx = overlay.getWidth() * step / 2000000f;
        // Pressing at width - 1 grabs the end edge, and moving left by two steps pulls the end
        // back by 2 * step.
        touch(overlay, MotionEvent.ACTION_DOWN, overlay.getWidth() - 1, 10);
        touch(overlay, MotionEvent.ACTION_MOVE, overlay.getWidth() - 1 - 2 * stepPx, 10);
        touch(overlay, MotionEvent.ACTION_UP, overlay.getWidth() - 1 - 2 * stepPx, 10);
        assertEquals(0, TrimSelection.getInstance().getStartTime());
        assertEquals(2000000 - 2 * step, TrimSelection.getInstance().getEndTime());
        Bitmap shown = draw(holder);
        assertEquals(Color.RED, shown.getPixel(10, 32));
        // Past the range's end the strip is dimmed.
        assertEquals(0xFF7F0000, shown.getPixel(holder.getWidth() - 10, 32));

        // The GIF plays to the range's end and goes back to its start: no frame shown lies past
        // the range's end by more than a frame and the range check's interval.
        VideoPlayerFragment player = (VideoPlayerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.edit_player);
        // end is in ms. Over 400 ticks of 10 ms, about 4 s, a drop of more than 500 ms below the
        // furthest position counts as a wrap. Each position must stay under end + 80: with end =
        // 1800, up to 1879 ms passes.
        long end = (2000000 - 2 * step) / 1000;
        long furthest = 0;
        int wraps = 0;
        for (int i = 0; i < 400; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            long position = player.getPositionMs();
            if (position < furthest - 500) {
                wraps++;
                furthest = position;
            } else {
                furthest = Math.max(furthest, position);
            }
            assertTrue(position + " ms is past the range", position < end + 80);
        }
        // At least two wraps must happen within the roughly 4 s watched.
        assertTrue(wraps >= 2);
    }

    @Test
    public void aCaptionColourAndStylePickedShowOnTheGif() throws Exception {
        AAEditActivity editor = recordGif();
        ((EditText) editor.findViewById(R.id.gif_caption_text)).setText("GIF");
        RecyclerView colors = editor.findViewById(R.id.gif_text_colors);
        ViewGroup styles = editor.findViewById(R.id.gif_text_styles);
        // The third entry of R.array.f, matching the third swatch clicked below.
        int pink = editor.getResources().getIntArray(R.array.f)[2];

        // Clearing the list makes last() return only an upload made after the click.
        Gpu.textures.clear();
        colors.getChildAt(2).findViewById(R.id.view).performClick();
        idle(200);
        // The pick is saved under TextColorAdapter.KEY_COLOR_INDEX. The default of -1 would show
        // that nothing was saved.
        assertEquals(2, AppUtils.getPreferences(editor).getInt(TextColorAdapter.KEY_COLOR_INDEX, -1));
        assertTrue(shows(Gpu.last(), pink));

        // A style brings its own colour (white for the first two) and font.
        styles.getChildAt(0).performClick();
        idle(200);
        Bitmap impact = Gpu.last();
        // After the first style the caption has white pixels and no pink ones.
        assertTrue(shows(impact, Color.WHITE) && !shows(impact, pink));
        styles.getChildAt(1).performClick();
        idle(200);
        // The first two styles both draw in white, so the bitmaps can differ only by font. sameAs
        // compares pixels.
        assertFalse(impact.sameAs(Gpu.last()));
    }

    @Test
    public void theTimelineShowsEachClipOfTheMovieWithItsName() throws Exception {
        AAEditActivity editor = editClips();
        assertEquals(Color.RED, rowColor(editor, 0));
        assertEquals(Color.BLUE, rowColor(editor, 1));
        RecyclerView names = editor.findViewById(R.id.clip_names);
        // Clip names count from 1, so position 1 shows "Clip 2".
        assertEquals("Clip 2", ((TextView) names.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clip_name)).getText().toString());
    }

    @Test
    public void aCutSegmentMadeBetweenTwoTapsIsKept() throws Exception {
        AAEditActivity editor = editClips();
        View header = row(editor, 0).itemView.findViewById(R.id.cut_header);
        View cut = row(editor, 0).itemView.findViewById(R.id.cut_button);
        View delete = row(editor, 0).itemView.findViewById(R.id.delete_button);
        // A tap opens a cut at the clip's start; the header is dragged 120 px on and tapped again.
        touch(header, MotionEvent.ACTION_DOWN, 0, 10);
        touch(header, MotionEvent.ACTION_UP, 0, 10);
        touch(header, MotionEvent.ACTION_DOWN, 0, 10);
        Thread.sleep(250);
        // At 240 px for the 2 s clip, 120 px is 1 s of the clip.
        touch(header, MotionEvent.ACTION_MOVE, 124, 10);
        touch(header, MotionEvent.ACTION_UP, 124, 10);
        assertEquals(View.VISIBLE, cut.getVisibility());
        touch(header, MotionEvent.ACTION_DOWN, 124, 10);
        touch(header, MotionEvent.ACTION_UP, 124, 10);

        // Back inside the cut, the header offers to delete it.
        touch(header, MotionEvent.ACTION_DOWN, 124, 10);
        // Dragging back to x 60, inside the cut that spans x 0 to 124, swaps the cut button for
        // the delete button.
        touch(header, MotionEvent.ACTION_MOVE, 60, 10);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, cut.getVisibility());
    }

    @Test
    public void clipsAreSwappedByDragAndOneIsRemovedAfterASwipe() throws Exception {
        AAEditActivity editor = editClips();
        RecyclerView timeline = editor.findViewById(R.id.cut_timeline);
        String second = AADazzleApplication.getMovie().getSources().get(1).path;
        // A vertical drag on the first row, from y 40 to 140 in 20 px steps, moves it below the
        // second row. Afterwards the former second clip is first on the movie.
        touch(timeline, MotionEvent.ACTION_DOWN, 100, 40);
        for (int y = 60; y <= 140; y += 20) {
            touch(timeline, MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(timeline, MotionEvent.ACTION_UP, 100, 140);
        idle(500);
        assertEquals(second, AADazzleApplication.getMovie().getSources().get(0).path);
        assertEquals(Color.BLUE, rowColor(editor, 0));

        // A swipe to the right uncovers the row's delete button.
        touch(timeline, MotionEvent.ACTION_DOWN, 60, 120);
        for (int x = 80; x <= 260; x += 30) {
            touch(timeline, MotionEvent.ACTION_MOVE, x, 120);
        }
        touch(timeline, MotionEvent.ACTION_UP, 260, 120);
        idle(800);
        View slid = row(editor, 1).itemView.findViewById(R.id.parent_main);
        assertEquals(0.3f * slid.getWidth(), slid.getTranslationX(), 1);
        row(editor, 1).itemView.findViewById(R.id.delete_clip_left).performClick();
        idle(300);
        assertEquals(1, AADazzleApplication.getMovie().getSources().size());
        assertEquals(second, AADazzleApplication.getMovie().getSources().get(0).path);
        // The timeline adapter holds one more row than the movie has clips.
        assertEquals(2, timeline.getAdapter().getItemCount());
    }

    @Test
    public void afterTheFirstOfThreeClipsIsRemovedATapOnTheLastRowPicksTheLastClip() throws Exception {
        AAEditActivity editor = editClips(Color.RED, Color.GREEN, Color.BLUE);
        RecyclerView timeline = editor.findViewById(R.id.cut_timeline);
        // The swipe at y 40 is on row 0, the red clip. Once it is deleted, the blue clip moves up
        // to row 1.
        touch(timeline, MotionEvent.ACTION_DOWN, 60, 40);
        for (int x = 80; x <= 260; x += 30) {
            touch(timeline, MotionEvent.ACTION_MOVE, x, 40);
        }
        touch(timeline, MotionEvent.ACTION_UP, 260, 40);
        idle(800);
        row(editor, 0).itemView.findViewById(R.id.delete_clip_left).performClick();
        idle(300);
        assertEquals(Color.BLUE, rowColor(editor, 1));

        // The tapped row is picked: it shows the cut header.
        row(editor, 1).itemView.findViewById(R.id.parent_container).performClick();
        idle(300);
        assertEquals(View.VISIBLE, row(editor, 1).itemView.findViewById(R.id.cut_header).getVisibility());
        assertEquals(View.GONE, row(editor, 0).itemView.findViewById(R.id.cut_header).getVisibility());
    }

    /** A clip of the device in its media store, added the given seconds ago. */
    private static void clipInStore(Application app, int id, int color, long age) throws Exception {
        // date_added is in seconds since the epoch minus age, so age 0 is the newest.
        String path = File.createTempFile("VID_", ".mp4").getPath();
        clipOnDevice(path, color);
        ContentValues video = new ContentValues();
        video.put("_id", id);
        video.put("_data", path);
        video.put("date_added", System.currentTimeMillis() / 1000 - age);
        video.put("duration", 2000L);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    /** The camera screen started with the Intent, once its library lists its cards (newest first). */
    private static AAVideoEditingActivity library(Intent intent) throws Exception {
        AAVideoEditingActivity library = Robolectric.buildActivity(AAVideoEditingActivity.class, intent).setup().get();
        RecyclerView cards = null;
        // Polls for up to 100 rounds of 50 ms until the library's RecyclerView exists and its
        // adapter lists at least two cards.
        for (int i = 0; i < 100 && (cards == null || cards.getAdapter() == null || cards.getAdapter().getItemCount() < 2); i++) {
            idle(50);
            cards = library.findViewById(R.id.library_recycler_view);
        }
        idle(100);
        return library;
    }

    private static View card(AAVideoEditingActivity library, int position) {
        return ((RecyclerView) library.findViewById(R.id.library_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addClipOpensTheCameraLibraryWithNoPicksAndTheSameEditorGetsTheTappedClip() throws Exception {
        Application app = cameraDevice();
        TestMediaStore.install();
        clipInStore(app, 1, Color.GREEN, 0);
        clipInStore(app, 2, Color.RED, 1);
        // Sorted newest first, cards 1, 2 and 3 hold the green, red and blue clips.
        clipInStore(app, 3, Color.BLUE, 2);
        AADazzleApplication.clearSelectedMedias(true);
        // Static selection state from earlier tests is cleared, so the first library starts with
        // no picks.
        AADazzleApplication.setLibraryCount(0);
        // The home screen's edit path: two clips picked in the camera's library, then Done.
        AAVideoEditingActivity home = library(new Intent(app, AAVideoEditingActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", true)
                .putExtra("is_slideshow", false).putExtra("save_selections", false));
        // Cards 2 and 3 put red then blue on the movie.
        card(home, 2).performClick();
        card(home, 3).performClick();
        home.findViewById(R.id.library_done).performClick();
        AAEditActivity editor = Robolectric.buildActivity(AAEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(100);

        row(editor, 2).itemView.findViewById(R.id.item).performClick();
        // Row 2 is the row after the two clips. Its item starts the camera screen for a result.
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AAVideoEditingActivity.class.getName(), camera.intent.getComponent().getClassName());
        AAVideoEditingActivity library = library(camera.intent);
        // None of the earlier picks shows, so Done has nothing to take.
        assertEquals("", ((TextView) library.findViewById(R.id.library_selection_count)).getText().toString());
        assertFalse(library.findViewById(R.id.library_done).isEnabled());
        assertFalse(card(library, 2).findViewById(R.id.select_count).isShown());

        // A tap on a card puts it on the movie and goes back to the same editor.
        shadowOf(library).clearNextStartedActivities();
        card(library, 1).performClick();
        assertTrue(library.isFinishing());
        assertNull(shadowOf(library).getNextStartedActivity());
        // The result comes back as RESULT_CANCELED with no data, yet the editor shows the new
        // clip, which the tap put on the shared movie.
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        idle(300);
        // Three clips plus the extra row make four rows: red, then blue, then green.
        assertEquals(4, ((RecyclerView) editor.findViewById(R.id.cut_timeline)).getAdapter().getItemCount());
        assertEquals(Color.RED, rowColor(editor, 0));
        assertEquals(Color.GREEN, rowColor(editor, 2));
        RecyclerView names = editor.findViewById(R.id.clip_names);
        assertEquals("Clip 3", ((TextView) names.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.clip_name)).getText().toString());
    }

    // Scans pixels column by column for an exact ARGB match and returns at the first hit.
    private static boolean shows(Bitmap caption, int color) {
        for (int x = 0; x < caption.getWidth(); x++) {
            for (int y = 0; y < caption.getHeight(); y++) {
                if (caption.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }
}
