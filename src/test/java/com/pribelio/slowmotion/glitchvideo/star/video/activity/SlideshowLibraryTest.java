/*
 * Drives the slideshow media picker from start to finish under Robolectric, using rows written
 * into the media store and a bound movie-maker service. Before each test, setUp installs the test
 * media store, grants the image and video read permissions, reports plenty of free memory and
 * binds the service. It then resets the application's selection and library count so the test
 * starts with nothing picked. Each test fills the store through add, opens the picker with the
 * home screen's slideshow extras and checks the RecyclerView's cards, badges and tabs. The clip
 * test also checks what the service received.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The media library as the home screen's slideshow button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowLibraryTest {

    /**
     * A fresh temporary folder per test holds the empty media files that the store rows point at,
     * and JUnit deletes it when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private VZMovieMakerService service;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2 × 2^30 = 2,147,483,648 bytes, so the shadowed ActivityManager reports 2
        // GiB of available memory.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        service = Robolectric.setupService(VZMovieMakerService.class);
        // Any bindService call for the service's component now receives this instance's binder, so
        // the picker and the test share one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
        AADazzleApplication.clearSelectedMedias(false);
        AADazzleApplication.setLibraryCount(0);
        // The MediaStore date_added column is in seconds, so this is the current time in seconds
        // less 60. The tests stamp photos at now, now - 10 and now - 20, all within the last 80
        // seconds.
        now = System.currentTimeMillis() / 1000 - 60;
    }

    /**
     * Creates an empty file so the row's _data path exists on disk, then inserts a row with the
     * given id, path and date_added. The duration column is written only when it is non-null: the
     * photo rows pass null and the clip passes its length.
     */
    private void add(android.net.Uri table, String name, int id, long date, Long duration) throws Exception {
        File file = new File(folder.getRoot(), name);
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getAbsolutePath());
        values.put("date_added", date);
        if (duration != null) {
            values.put("duration", duration);
        }
        app.getContentResolver().insert(table, values);
    }

    /** Opens the slideshow picker with the extras AAMainActivity's slideshow button gives it. */
    private RecyclerView openLibrary() throws Exception {
        Intent start = new Intent(app, AASlideshowActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("key_show_recommended_tab", false).putExtra("key_show_library", true)
                .putExtra("is_slideshow", true).putExtra("outro_logo", false).putExtra("save_selections", true);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the library is awaited.
        AASlideshowActivity picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup().get();
        // The picker adds the library 100 ms after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        RecyclerView list = picker.findViewById(R.id.library_recycler_view);
        // Polls for up to 100 rounds of 50 ms real sleep, about 5 s, so background loading can
        // finish, and each idle runs what that loading posted to the main looper. The loop stops
        // once the adapter exists and has at least one item; the list is returned even if it never
        // fills.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }


    /**
     * Reads the order badge of the card at the given child index, so it only works for children
     * that are currently laid out.
     */
    private static String badge(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.select_count)).getText().toString();
    }

    /** Three photos of today picked in turn, then the first one unpicked: the others move up one. */
    @Test
    public void pickingAndUnpickingShowsEachCardsOrderNumber() throws Exception {
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", 1, now, null);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.jpg", 2, now - 10, null);
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.jpg", 3, now - 20, null);
        RecyclerView list = openLibrary();
        // Three photos give four children, one more than the photos, with the cards at children 1
        // to 3 as the clicks below assume.
        assertEquals(4, list.getChildCount());

        for (int row = 1; row <= 3; row++) {
            list.getChildAt(row).performClick();
            // Each click's posted work runs before the next click, so the badges are handed out in
            // click order: 1, 2, 3.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1 2 3", badge(list, 1) + " " + badge(list, 2) + " " + badge(list, 3));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the first card unpicked its badge is empty, so the joined string is "" + " " + "1"
        // + " " + "2" = " 1 2".
        assertEquals(" 1 2", badge(list, 1) + " " + badge(list, 2) + " " + badge(list, 3));
    }

    /** A 3 s clip's card reads 0:03, and the slideshow still gets its 3000 ms when it is picked. */
    @Test
    public void aClipsCardReadsAsATime() throws Exception {
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", 1, now, 3000L);
        RecyclerView list = openLibrary();

        // 3000 ms is 3 s, shown as minutes:seconds, so the card reads 0:03.
        assertEquals("0:03", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());
        list.getChildAt(1).performClick();
        // No looper idle follows the click, so the test expects the picked item to reach the
        // service during the click itself.
        assertEquals(3000, service.getMediaItems().get(0).getDuration());
    }

    /** A new Intent to the open picker shows the library it asks for: here, on its albums tab. */
    @Test
    public void aNewIntentShowsTheLibraryItAsksFor() throws Exception {
        // Uses the same extras as openLibrary, repeated here because this test needs the
        // ActivityController in order to deliver a new Intent.
        Intent start = new Intent(app, AASlideshowActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("key_show_recommended_tab", false).putExtra("key_show_library", true)
                .putExtra("is_slideshow", true).putExtra("outro_logo", false).putExtra("save_selections", true);
        ActivityController<AASlideshowActivity> picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // Without key_library_tab_id the picker does not open on the albums tab.
        assertFalse(picker.get().findViewById(R.id.library_tab_albums).isSelected());

        // new Intent(start) copies the original extras, so only the added tab id differs; the
        // value 1 asks for the albums tab.
        picker.newIntent(new Intent(start).putExtra("key_library_tab_id", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.get().findViewById(R.id.library_tab_albums).isSelected());
    }
}
