/*
 * Follows the slideshow path end to end with the movie maker service bound in-process. The home
 * screen's slideshow handler starts the picker, the picker lists media from a test media store,
 * picked items go to the service, the make-movie screen encodes them, and the movie screen plays,
 * closes or deletes the result. setUp registers a pass-through AVC encoder and hands this
 * service's binder to each bind to its component, so the tests can read the service's items and
 * state. MediaRows is registered under the media store authority only for the delete step; it
 * answers the lookup of the movie's path and records the deleted Uri.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideshowFlowTest {

    /** The media store: the movie's row has id 42. */
    public static class MediaRows extends ContentProvider {
        /**
         * Set by the test to the movie's path; a query whose first argument equals it gets the
         * single row.
         */
        String path;
        /**
         * The last Uri passed to delete, read by the test; null until a delete arrives.
         */
        Uri deleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID});
            // Null arguments, or a first argument other than path, give an empty cursor.
            if (args != null && args[0].equals(path)) {
                cursor.addRow(new Object[]{42});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted = uri;
            // Reports one row removed for any Uri.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private VZMovieMakerService service;

    @Before
    public void setUp() {
        // Input and output buffers are 640 * 360 * 3 / 2 = 345600 bytes, one 640x360 frame: a
        // 230400-byte luma plane followed by the chroma planes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                640 * 360 * 3 / 2, 640 * 360 * 3 / 2, (in, out) -> out.put(in)));
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(VZMovieMakerService.class);
        // Any bind to the service component receives this instance's binder, so the screens use
        // the same service object the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
    }

    /** A file put into the media store: a photo drawn in one colour, or a video. */
    private String addToStore(Uri table, String name, int id, long date, Long duration, int color) throws Exception {
        // The file always holds an 80x60 PNG, even under a video name; a video's frames come from
        // ShadowMediaMetadataRetriever instead.
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getPath());
        values.put("date_added", date);
        // Duration is null for photos, which leaves the column empty in the row.
        values.put("duration", duration);
        app.getContentResolver().insert(table, values);
        // The returned path is the key ShadowMediaMetadataRetriever frames are registered under.
        return file.getPath();
    }

    /** Luma (BT.601) of a colour, as an H.264 encoder takes it. */
    private static int luma(int color) {
        // + binds tighter than >>, so the sum including the 128 rounding term is shifted. Red
        // (255, 0, 0) gives (16830 + 128) >> 8 = 66, plus 16 = 82; blue gives (6375 + 128) >> 8 =
        // 25, plus 16 = 41.
        return (66 * Color.red(color) + 129 * Color.green(color) + 25 * Color.blue(color) + 128 >> 8) + 16;
    }

    private static int thumbnailCentre(RecyclerView list, int position) {
        // Needs the holder laid out and its thumbnail set as a BitmapDrawable; anything else fails
        // here.
        ImageView thumbnail = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail_img);
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The centre pixel, e.g. (40, 30) of an 80x60 bitmap, avoids any border or rounding at the
        // edges.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * Twenty rounds of a 50 ms real sleep and 100 ms of looper time, two seconds of looper time in
     * all, so background loading and encoding can post back.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private AASlideshowActivity openPicker() throws Exception {
        // The licence check stops the home screen in onCreate, so its slideshow button's handler
        // builds the Intent on the screen before creation.
        AAMainActivity home = Robolectric.buildActivity(AAMainActivity.class).get();
        // presentActivity is private; reflection calls it with a throwaway view as the clicked
        // button.
        Method present = AAMainActivity.class.getDeclaredMethod("presentActivity", View.class);
        present.setAccessible(true);
        present.invoke(home, new View(home));
        Intent start = shadowOf(home).getNextStartedActivity();
        // Built from the captured Intent and set up, then idled so the media lists load.
        AASlideshowActivity picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup().get();
        idle();
        return picker;
    }

    @Test
    public void aDeviceLowOnMemoryIsToldAndThePickerCloses() throws Exception {
        AASlideshowActivity picker = openPicker();
        // This test sets no memory info, unlike the next one, and expects the picker to show its
        // dialog during setup.
        AlertDialog lowMemory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lowMemory.isShowing());
        lowMemory.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the click's effects before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mediaPickedFromTheStoreBecomeAMovieInPickOrderThatCanBeDeleted() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 GiB; with it no dialog should appear, which is checked after the picker
        // opens.
        memory.availMem = 2L << 30;
        // MemoryAnalyser asks the application context the app keeps.
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        TestMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Seconds, as date_added holds. The red photo is newest, the video 10 s older and the blue
        // photo 20 s older, which sets the list order.
        long now = System.currentTimeMillis() / 1000;
        addToStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "red.png", 1, now, null, Color.RED);
        String clip = addToStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 2, now - 10, 3000L, 0);
        int[] videoColors = {Color.GREEN, Color.YELLOW, Color.CYAN};
        for (int second = 0; second < 3; second++) {
            Bitmap picture = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            picture.eraseColor(videoColors[second]);
            // Frames at 0, 1 and 2 seconds, given in microseconds, are green, yellow and cyan: one
            // for each second of the 3000 ms clip.
            ShadowMediaMetadataRetriever.addFrame(clip, second * 1000000L, picture);
        }
        addToStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "blue.png", 3, now - 20, null, Color.BLUE);
        AASlideshowActivity picker = openPicker();
        // No dialog means the memory set above was enough.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(service.isReleased());

        RecyclerView list = picker.findViewById(R.id.library_recycler_view);
        // EXACTLY specs so every row has a place and a bound view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Newest first under "Today": red photo, video, blue photo. Picked blue, red, video.
        assertEquals(4, list.getAdapter().getItemCount());
        // With the heading at position 0, position 3 is blue, 1 is red and 2 is the video.
        int[] picks = {3, 1, 2};
        for (int position : picks) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Each click adds one item to the service at once, before any idling.
        assertEquals(3, service.getMediaItems().size());
        idle();
        // Laid out again so holders rebind with the thumbnails loaded while idling.
        list.layout(0, 0, 1080, 4000);
        assertEquals(Color.RED, thumbnailCentre(list, 1));
        assertEquals(Color.BLUE, thumbnailCentre(list, 3));
        picker.findViewById(R.id.library_done).performClick();
        Intent make = shadowOf(picker).getNextStartedActivity();
        assertEquals(AAMakeMovieActivity.class.getName(), make.getComponent().getClassName());

        AAMakeMovieActivity maker = Robolectric.buildActivity(AAMakeMovieActivity.class, make).setup().get();
        Intent movie = null;
        // Up to twenty idle rounds for encoding to finish and the maker to start the movie screen;
        // still null after all of them fails assertNotNull.
        for (int i = 0; i < 20 && movie == null; i++) {
            idle();
            movie = shadowOf(maker).getNextStartedActivity();
        }
        assertNotNull(movie);
        String path = movie.getStringExtra("media_path");
        // The device's encoder hands each frame on as it is: 15 frames a second, two seconds a
        // photo, the video's picture of each second for its three seconds.
        byte[] frames = Files.readAllBytes(new File(path).toPath());
        int frameSize = 640 * 360 * 3 / 2;
        // 105 frames in all: 30 for each photo and 45 for the video.
        assertEquals(30 + 30 + 45, frames.length / frameSize);
        int[] expected = {Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.CYAN};
        // Blue starts at frame 0 and red at 30, then the video's seconds start at 60, 75 and 90,
        // 15 frames apart.
        int[] firstFrames = {0, 30, 60, 75, 90};
        for (int i = 0; i < expected.length; i++) {
            // Offset of pixel (320, 180) in the luma plane: 180 * 640 + 320 = 115520 bytes into
            // the frame.
            int centre = firstFrames[i] * frameSize + 180 * 640 + 320;
            // The byte is read unsigned and must lie within 2 of the expected luma.
            assertEquals(luma(expected[i]), frames[centre] & 0xff, 2);
        }

        AASlideshowMovieActivity screen = Robolectric.buildActivity(AASlideshowMovieActivity.class, movie).setup().get();
        VideoView video = screen.findViewById(R.id.movie_view);
        assertEquals(path, shadowOf(video).getVideoPath());

        // Registered only now, after the movie exists, so the delete step's lookup reaches it with
        // path set.
        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        media.path = path;
        idle();
        screen.findViewById(R.id.movie_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(path).exists());
        // The deleted Uri is the video table Uri with 42 appended, the id the query returned for
        // this path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 42), media.deleted);
        // Deleting starts the picker again and finishes the movie screen.
        assertEquals(AASlideshowActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeLeavesTheMovieAndReturns() throws Exception {
        // An empty file in the temporary folder is enough for the screen; no movie is made in this
        // test.
        Intent movie = new Intent(app, AASlideshowMovieActivity.class).putExtra("media_path", tmp.newFile("m.mp4").getPath());
        AASlideshowMovieActivity screen = Robolectric.buildActivity(AASlideshowMovieActivity.class, movie).setup().get();
        idle();
        screen.findViewById(R.id.movie_close).performClick();
        idle();
        assertTrue(screen.isFinishing());
        // After close, the service is back in editing state and the static slideStyle reads
        // RIGHT_TO_LEFT.
        assertEquals(VZMovieMakerService.STATE_EDITING, service.getState());
        assertEquals(AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT, AAMakeMovieActivity.slideStyle);
    }
}
