/*
 * Drives the library adapter, the gallery adapter and the media change watcher against
 * MediaStoreRows. That provider answers the images external URI from one static cursor and every
 * other URI from the other. Each row's path names a real empty file under a temporary folder, so
 * folder grouping and .nomedia checks operate on real directories. Loading completes
 * asynchronously. waitFor polls a one-element array, set by the completion listener, while idling
 * the main looper.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaLoadersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * These cursors are static because Robolectric instantiates MediaStoreRows itself and cannot
     * be handed them. setUp replaces both cursors before every test.
     */
    static MatrixCursor images;
    static MatrixCursor videos;

    /** The device's media store, answering from the rows a test puts in. */
    public static class MediaStoreRows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI other than the images external URI is answered with the video rows.
            MatrixCursor rows = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? images : videos;
            rows.setNotificationUri(getContext().getContentResolver(), uri);
            return rows;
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
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private String file(String relative) throws Exception {
        File f = new File(temp.getRoot(), relative);
        // The parent directories are created first so nested relative paths work. createNewFile
        // leaves a zero-length file.
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getAbsolutePath();
    }

    @Before
    public void setUp() throws Exception {
        // DATE_ADDED is in seconds, hence the division by 1000. Subtracting 60 puts every row a
        // minute or more in the past, so all rows fall on today.
        long now = System.currentTimeMillis() / 1000 - 60;
        images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA});
        images.addRow(new Object[]{1, now, file("dcim/camera/a.jpg")});
        images.addRow(new Object[]{2, now - 100, file("dcim/camera/b.png")});
        // The gif is expected to be left out of the library.
        images.addRow(new Object[]{3, now, file("dcim/camera/c.gif")});
        images.addRow(new Object[]{4, now - 200, file("download/d.jpeg")});
        videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
        videos.addRow(new Object[]{5, now - 50, file("dcim/camera/e.mp4"), 4000L});
        // A zero duration marks a video the loaders are expected to skip.
        videos.addRow(new Object[]{6, now, file("dcim/camera/broken.mp4"), 0L});
        // The provider is registered under the "media" authority so that resolver queries on
        // MediaStore URIs reach MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    private static void waitFor(Object[] result) throws InterruptedException {
        // Polls at most 500 times at 10 ms each, about 5 s. Afterwards the caller's assertions
        // decide whether the load finished.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The library once it has loaded the given media. */
    private static LibraryAdapter loadLibrary(AppUtils.FileLoadCallback media) throws InterruptedException {
        final LibraryAdapter library = new LibraryAdapter();
        // A one-element array lets the anonymous listener hand a result to this method. It stays
        // null until loading completes.
        final Object[] done = {null};
        library.loadFiles(media, new FileLoadingListener() {
            @Override
            public void onFileLoadingCompletion() {
                done[0] = true;
            }
        });
        waitFor(done);
        return library;
    }

    @Test
    public void librarySplitsMediaIntoFoldersWithSections() throws Exception {
        LibraryAdapter library = loadLibrary(AppUtils.FileLoadCallback.ALL);

        // Two folders come back: camera and download.
        assertEquals(2, library.getCount());
        MediaFolder camera = (MediaFolder) library.getItem(0);
        assertEquals("camera", camera.name);
        // a.jpg, b.png and e.mp4; the gif and the zero-length video are left out
        assertEquals(3, camera.getTotalCount());
        // The first album is "Today" because every row is dated within the last few minutes.
        assertEquals("Today", camera.albums.get(0).getTitle());
        assertEquals("download", ((MediaFolder) library.getItem(1)).name);
    }

    @Test
    public void libraryLeavesOutFoldersMarkedNoMedia() throws Exception {
        // f.jpg sits in a folder that also holds a .nomedia file. The test expects that folder to
        // be dropped, so only camera and download remain.
        images.addRow(new Object[]{7, System.currentTimeMillis() / 1000, file("private/f.jpg")});
        file("private/.nomedia");
        LibraryAdapter library = loadLibrary(AppUtils.FileLoadCallback.IMAGE);

        assertEquals(2, library.getCount());
        assertEquals("camera", ((MediaFolder) library.getItem(0)).name);
        assertEquals("download", ((MediaFolder) library.getItem(1)).name);
    }

    @Test
    public void watcherRaisesTheChangeFlagAtMostOncePerInterval() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MediaChangeWatcher watcher = new MediaChangeWatcher(resolver);
        watcher.register();
        // No change notification has arrived yet, so the flag starts out false.
        assertFalse(watcher.consumeChanged());

        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // consumeChanged reports a change once and then resets, so the second call returns false.
        assertTrue(watcher.consumeChanged());
        assertFalse(watcher.consumeChanged());

        // A second change this soon after the first falls inside the interval and does not raise
        // the flag again.
        resolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(watcher.consumeChanged());
        watcher.unregister();
    }

    @Test
    public void galleryHoldsEveryVideoInOneFolder() throws Exception {
        final SingleItemAdapter gallery = new SingleItemAdapter();
        final Object[] done = {null};
        gallery.loadFiles(AppUtils.FileLoadCallback.VIDEO, new FileLoadingListener() {
            @Override
            public void onFileLoadingCompletion() {
                done[0] = true;
            }
        });
        waitFor(done);

        MediaFolder all = (MediaFolder) gallery.getItem(0);
        assertNotNull(all);
        assertEquals("Gallery", all.name);
        // Only e.mp4 is counted, because broken.mp4 has zero duration.
        assertEquals(1, all.getTotalCount());
        // The stored duration of 4000 ms is expected to be formatted as "0:04".
        assertEquals("0:04", all.albums.get(0).getAllItems().get(0).getDuration());
    }
}
