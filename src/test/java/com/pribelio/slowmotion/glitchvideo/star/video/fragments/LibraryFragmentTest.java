/*
 * Robolectric tests for LibraryFragment hosted in a bare activity that logs every LibraryListener
 * call. Before each test, three files go into the media store: a photo and a video from a minute
 * ago and a photo with a fixed old timestamp, and the static selection state is cleared.
 * startLibrary attaches the fragment synchronously, and waitForRows polls the main looper until
 * the adapter has rows, then lays the list out so rows are children. The tests cover date
 * sections, selection and deselection, preview, the permission prompt, reloading, the selection
 * limit, and a recommended grid whose recycled cells must not keep another video's selection mark.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Stands where the camera or slideshow screen holds the library. */
    public static class Host extends FragmentActivity implements LibraryListener {
        /**
         * Each listener call appends one line here, in call order, for the tests to compare.
         */
        final List<String> events = new ArrayList<>();
        /**
         * A generated id gives the fragment transaction a container to replace.
         */
        final int containerId = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout holder = new FrameLayout(this);
            holder.setId(containerId);
            setContentView(holder);
        }

        public void onDonePressed() { events.add("done"); }
        public void onLibraryFragmentClosed() { events.add("closed"); }
        public void onSelectingMedia(MediaItem item) { events.add("select " + item.getPath()); }
        public void onDeselectingMedia(String path, MediaItem.MediaType type) { events.add("deselect " + path); }
    }

    private TestMediaStore store;
    private String today;
    private String video;
    private String old;

    @Before
    public void putMediaInTheStore() throws Exception {
        store = TestMediaStore.install();
        // Both read permissions start granted; the albums test revokes the video one itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File camera = folder.newFolder("DCIM", "Camera");
        // date_added counts seconds, so the millisecond clock is divided by 1000; the photo is
        // dated one minute back.
        long now = System.currentTimeMillis() / 1000 - 60;
        today = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "today.jpg"), 1, now, null);
        // The video is ten seconds older than the photo, which puts it after the photo in the
        // Today section; it is the only row given a duration.
        video = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(camera, "clip.mp4"), 2, now - 10, 3000L);
        // Its fixed timestamp puts this photo in the "2020" section checked below.
        old = add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(camera, "old.jpg"), 3, 1585000000L, null);
        // Selection and library count are static application state that outlives a test, so each
        // test starts with them empty.
        AADazzleApplication.clearSelectedMedias(false);
        AADazzleApplication.setLibraryCount(0);
    }

    private String add(android.net.Uri uri, File file, int id, long date, Long duration) throws Exception {
        // An empty file is created so the inserted path points at something that exists.
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", file.getAbsolutePath());
        values.put("date_added", date);
        if (duration != null) {
            values.put("duration", duration);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
        return file.getAbsolutePath();
    }

    /**
     * commitNow attaches the fragment before returning, so its recycler view can be found at once.
     */
    private RecyclerView startLibrary(Host host, Bundle extras) {
        LibraryFragment fragment = new LibraryFragment();
        fragment.setConfig(LibraryConfig.create(extras));
        fragment.setLibraryActionListener(host);
        host.getSupportFragmentManager().beginTransaction()
                .replace(host.containerId, fragment).commitNow();
        return host.findViewById(R.id.library_recycler_view);
    }

    private void waitForRows(RecyclerView list) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, running the main looper each time
        // until rows are loaded.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A 1080x4000 layout is tall enough that every row becomes a child, so child indices match
        // adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private List<String> sectionTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only section headers carry an expand button; cards are skipped.
            if (row.findViewById(R.id.expandButton) != null) {
                titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsStoreMediaInDateSectionsAndReportsSelection() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("parent_context", "main_screen");
        extras.putBoolean("is_slideshow", true);
        extras.putBoolean("key_show_recommended_tab", false);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = startLibrary(host, extras);
        waitForRows(list);

        // Today's photo and video, then the 2020 photo: two section headers and three cards.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Today", sectionTitles(list).get(0));
        assertEquals("2020", sectionTitles(list).get(1));

        // Child 0 is the Today header, so child 1 is the first card, today's photo.
        View firstCard = list.getChildAt(1);
        firstCard.performClick();
        assertEquals(1, AADazzleApplication.getSelectedMedias().size());
        assertEquals(today, AADazzleApplication.getSelectedMedias().get(0));
        assertEquals("select " + today, host.events.get(0));
        // One selected item enables the done button.
        assertTrue(host.findViewById(R.id.library_done).isEnabled());

        // Clicking the same card again deselects it and reports the deselection.
        list.getChildAt(1).performClick();
        assertTrue(AADazzleApplication.getSelectedMedias().isEmpty());
        assertEquals("deselect " + today, host.events.get(1));

        // The preview button opens the item in the preview screen.
        list.getChildAt(2).findViewById(R.id.btnExpandItem).performClick();
        assertEquals(video, shadowOf(host).getNextStartedActivity().getStringExtra("media_path"));

        host.findViewById(R.id.library_done).performClick();
        host.findViewById(R.id.library_close).performClick();
        // Done fires first, then close; only the last event is checked.
        assertEquals("closed", host.events.get(host.events.size() - 1));
    }

    @Test
    public void albumsTabGroupsByFolderAndAsksForPermissionFirst() throws Exception {
        // With video access denied, the fragment shows its permission layout and asks with request
        // code 11.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        Bundle extras = new Bundle();
        extras.putBoolean("is_slideshow", true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = startLibrary(host, extras);
        assertEquals(View.VISIBLE, host.findViewById(R.id.library_permission_layout).getVisibility());
        assertEquals(11, shadowOf(host).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        LibraryFragment fragment = (LibraryFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The result is delivered with empty arrays after the grant, so only the request code and
        // the now-granted permission carry information.
        fragment.onRequestPermissionsResult(11, new String[0], new int[0]);
        host.findViewById(R.id.library_tab_albums).performClick();
        waitForRows(list);
        assertEquals(View.GONE, host.findViewById(R.id.library_permission_layout).getVisibility());
        // One folder: its header and, collapsed, one cover card.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void openingOnTheRecommendedTabShowsNoSpinner() throws Exception {
        Bundle extras = new Bundle();
        // Tab id 2 opens the recommended tab straight away.
        extras.putInt("key_library_tab_id", 2);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        startLibrary(host, extras);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, host.findViewById(R.id.library_recommended_view).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.library_progress).getVisibility());
    }

    @Test
    public void comingBackAfterTheStoreChangedLoadsTheMediaAgain() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("is_slideshow", true);
        // The controller is kept so the activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<Host> controller =
                Robolectric.buildActivity(Host.class).setup();
        RecyclerView list = startLibrary(controller.get(), extras);
        waitForRows(list);
        assertEquals(5, list.getAdapter().getItemCount());

        // A fourth item, dated now, goes into the same camera folder.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(new File(today).getParentFile(), "new.png"),
                4, System.currentTimeMillis() / 1000, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming is what makes the fragment load the changed store again.
        controller.pause().resume();
        // Dropping the adapter makes waitForRows wait for the reloaded rows instead of returning
        // on the old five.
        list.setAdapter(null);
        waitForRows(list);
        // Still two sections, now with four cards: 2 + 4 = 6.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aFullSelectionShowsTheLimitInsteadOfSelecting() throws Exception {
        Bundle extras = new Bundle();
        extras.putBoolean("is_slideshow", true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = startLibrary(host, extras);
        waitForRows(list);
        // Setting the count to the device maximum makes the next pick exceed the limit.
        AADazzleApplication.setLibraryCount(DeviceUtils.getMaxSelection(host));

        list.getChildAt(1).performClick();
        assertTrue(AADazzleApplication.getSelectedMedias().isEmpty());
        assertEquals(DeviceUtils.getMaxSelectionMessage(host), ShadowToast.getTextOfLatestToast());
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void aRecommendedPickScrolledAwayLeavesNoMarkOnTheCellThatShowsAnotherVideo() throws Exception {
        StringBuilder json = new StringBuilder("[");
        // Sixty recommended videos, v0 to v59, are enough to fill more cells than fit on screen.
        for (int i = 0; i < 60; i++) {
            json.append(i == 0 ? "" : ",").append("{\"fileName\":\"v").append(i)
                    .append(".mp4\",\"path\":\"/recommended/v").append(i).append(".mp4\",\"duration\":\"00:05\"}");
        }
        ActivityLayoutHelper.getInstance(RuntimeEnvironment.getApplication()).setRecommendedList(json + "]");
        Bundle extras = new Bundle();
        extras.putBoolean("key_show_recommended_tab", true);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        startLibrary(host, extras);
        host.findViewById(R.id.library_tab_recommended).performClick();
        RecyclerView grid = host.findViewById(R.id.library_recommended_view);
        // An 800-high grid shows only the first rows, so scrolling recycles cells onto other
        // videos.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);
        grid.getChildAt(0).findViewById(R.id.card_base).performClick();
        assertEquals("select /recommended/v0.mp4", host.events.get(0));

        // After scrolling 4000 down, the visible cells show later videos, none of them picked, so
        // none may show the border.
        grid.scrollBy(0, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.thumbnail_border).getVisibility());
        }
        grid.scrollBy(0, -4000);
        // Scrolling back brings v0 into view again, and its border must return.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.thumbnail_border).getVisibility());
    }
}
