package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.VideoView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideshowFlowTest {

    /** The media store: the movie's row has id 42. */
    public static class MediaRows extends ContentProvider {
        String path;
        Uri deleted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID});
            if (args != null && args[0].equals(path)) {
                cursor.addRow(new Object[]{42});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            deleted = uri;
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
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                640 * 360 * 3 / 2, 640 * 360 * 3 / 2, (in, out) -> out.put(in)));
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(VZMovieMakerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
    }

    private MediaItem photo(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new MediaItem(file.getPath(), MediaItem.MediaType.IMAGE, 0, 0, 1, false);
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private AASlideshowActivity openPicker() throws InterruptedException {
        Intent start = new Intent(app, AASlideshowActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("key_show_library", true).putExtra("is_slideshow", true).putExtra("save_selections", true);
        AASlideshowActivity picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup().get();
        idle();
        return picker;
    }

    @Test
    public void aDeviceLowOnMemoryIsToldAndThePickerCloses() throws Exception {
        AASlideshowActivity picker = openPicker();
        AlertDialog lowMemory = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(lowMemory.isShowing());
        lowMemory.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickedMediaBecomeAMovieThatCanBeDeleted() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30;
        // MemoryAnalyser asks the application context the app keeps.
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        AASlideshowActivity picker = openPicker();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(service.isReleased());

        picker.onSelectingMedia(photo("a.png", Color.RED));
        picker.onSelectingMedia(photo("b.png", Color.BLUE));
        assertEquals(2, service.getMediaItems().size());
        picker.onDonePressed();
        Intent make = shadowOf(picker).getNextStartedActivity();
        assertEquals(AAMakeMovieActivity.class.getName(), make.getComponent().getClassName());

        AAMakeMovieActivity maker = Robolectric.buildActivity(AAMakeMovieActivity.class, make).setup().get();
        Intent movie = null;
        for (int i = 0; i < 20 && movie == null; i++) {
            idle();
            movie = shadowOf(maker).getNextStartedActivity();
        }
        assertNotNull(movie);
        String path = movie.getStringExtra("media_path");
        assertTrue(new File(path).length() > 0);

        AASlideshowMovieActivity screen = Robolectric.buildActivity(AASlideshowMovieActivity.class, movie).setup().get();
        VideoView video = (VideoView) screen.findViewById(R.id.movie_view);
        assertEquals(path, shadowOf(video).getVideoPath());

        MediaRows media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        media.path = path;
        idle();
        screen.findViewById(R.id.movie_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(path).exists());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 42), media.deleted);
        assertEquals(AASlideshowActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeLeavesTheMovieAndReturns() throws Exception {
        Intent movie = new Intent(app, AASlideshowMovieActivity.class).putExtra("media_path", tmp.newFile("m.mp4").getPath());
        AASlideshowMovieActivity screen = Robolectric.buildActivity(AASlideshowMovieActivity.class, movie).setup().get();
        idle();
        screen.findViewById(R.id.movie_close).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(VZMovieMakerService.STATE_EDITING, service.getState());
        assertEquals(AAMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT, AAMakeMovieActivity.slideStyle);
    }
}
