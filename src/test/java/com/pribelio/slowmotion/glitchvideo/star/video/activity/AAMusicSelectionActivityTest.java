/*
 * Robolectric tests of the music picker. They cover the back button, the bundled and genre lists,
 * downloading and returning a genre track, stopping a preview on recreation, the premium purchase
 * gate, and device-music search in slideshow mode. setUp initialises AppPrefs and clears the
 * AudioPlayer and MediaAssetManager singletons; the @After method clears the server base and stops
 * a local AppServer if a test started one. The list helper lays rows out in a 1080x6000 area so
 * every row is bound, and playable registers a 30 s source so the shadow player can play it.
 * Outcomes are read from the result intent the screen sets.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AAMusicSelectionActivityTest {

    /**
     * Used only in the premium test's genre JSON.
     */
    private static final String TRACK_URL = "https://cloud.videoeditor.example/glitch/music/rock/feedback_loop.mp3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless the download test starts a server; stopServer checks for that.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first so the static AppPrefs reads and writes in these tests have an initialised
        // store.
        new AppPrefs().init(app);
        // The preview player and the bundled-tune store keep the context or folder they were first
        // made with; each test has its own.
        for (Class<?> singleton : new Class<?>[]{AudioPlayer.class, MediaAssetManager.class}) {
            // Same reflection as in the movie-screen test: the field must be static and named
            // "instance".
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        // Clears the base URL before stopping, so no later request aims at the stopped server.
        ServerBase.set(null);
        if (server != null) {
            server.stop();
        }
    }

    private AAMusicSelectionActivity start() {
        // A seek value of 70 is passed in; the download test expects the same 70 in the result.
        Intent intent = new Intent(app, AAMusicSelectionActivity.class)
                .putExtra("SEEK_VALUE", 70).putExtra("OWNER_ACTIVITY", "record");
        return Robolectric.buildActivity(AAMusicSelectionActivity.class, intent).setup().get();
    }

    private static RecyclerView list(AAMusicSelectionActivity activity) {
        RecyclerView list = activity.findViewById(R.id.music_list_recycler);
        // The 6000 px height lets all twelve rows of the download test bind at once; a shorter
        // list leaves far rows unbound, and row() then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // must lay out with list() first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void playable(String path) {
        // Registers a duration of 30000 ms and a preparation delay of 0, so the shadow player can
        // prepare and play this file at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(path))), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @Test
    public void backKeepsTheOldMusic() {
        AAMusicSelectionActivity activity = start();
        activity.findViewById(R.id.music_back).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // music_old set to true tells the caller to keep its previous music.
        assertTrue(result.getBooleanExtra("music_old", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsTunesAndGenresDownloadsATrackFromTheServerAndReturnsIt() throws Exception {
        server = new AppServer();
        server.start();
        // The app's requests go to the local server from here on.
        ServerBase.set(server.getBaseUrl());
        // Rock is stored with an empty list, so the update below asks only for the genres not
        // stored, Chill and HipHop.
        ActivityLayoutHelper.getInstance(app).setGenreTracks("Rock", "[]");

        AAMusicSelectionActivity activity = start();
        // The tunes of the genres not stored yet are asked of the start-up service.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The update request is taken as the most recently started service.
        Intent update = started.get(started.size() - 1);
        assertEquals(Arrays.asList("Chill", "HipHop"),
                Arrays.asList(update.getStringArrayExtra("key_init_genre_list_update")));
        // Runs the intent service's handler directly instead of waiting for a real service start.
        Robolectric.buildIntentService(StartupService.class, update).create().handleIntent();
        // Polls up to 100 times at 20 ms, about 2 s, until HipHop is stored, the last genre
        // requested, idling the main looper each round so posted work runs.
        for (int i = 0; i < 100 && ActivityLayoutHelper.getInstance(app).getGenreTracks("HipHop") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView list = list(activity);
        // No-music card, header, the eight bundled tunes, two rows of genre cards.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Skate Board", ((TextView) row(list, 2).findViewById(R.id.music_title)).getText().toString());
        String bundled = activity.getFilesDir() + "/Viztunes/skate_board_music.mp3";
        // Opening the screen copies the bundled tune into the files directory's Viztunes folder,
        // where the preview plays it from.
        assertTrue(new File(bundled).exists());
        playable(bundled);
        row(list, 2).findViewById(R.id.card_view).performClick();
        assertTrue(AudioPlayer.getInstance(activity).isPlaying());

        list = list(activity);
        // Row 10 is the first row of genre cards; its first card is Chill.
        TextView chill = row(list, 10).findViewById(R.id.music_first_genre_name);
        assertEquals("Chill", chill.getText().toString());
        // Opening a genre replaces the list with its tracks, so the list is laid out again and row
        // 0 is the first track.
        row(list, 10).findViewById(R.id.music_first_genre_holder).performClick();
        list = list(activity);
        assertEquals("Slow Tide", ((TextView) row(list, 0).findViewById(R.id.music_genre_item_title)).getText().toString());
        View status = row(list, 0).findViewById(R.id.music_genre_item_status);
        // A visible status marks a track not downloaded yet.
        assertEquals(View.VISIBLE, status.getVisibility());

        row(list, 0).findViewById(R.id.music_genre_item_card_view).performClick();
        // The download lands under the genre folder, named by the track id, 101.
        File target = new File(AssetLoader.getViztunesDownloadPath() + "Chill/101.mp3");
        // The Viztunes_101 flag marks the download complete; polls up to 100 times at 50 ms, about
        // 5 s.
        for (int i = 0; i < 100 && !AppPrefs.getBoolean("Viztunes_101"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs UI updates posted after the flag was set.
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in's tune: a three-second MP3 tone.
        assertArrayEquals(Files.readAllBytes(new File("stubs/appserver/data/cloud.videoeditor.example/glitch/music/chill/slow_tide.mp3").toPath()),
                Files.readAllBytes(target.toPath()));
        list = list(activity);
        // The status hides once the file is stored.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.music_genre_item_status).getVisibility());

        playable(target.getPath());
        // With the file present, a tap previews it instead of downloading again.
        row(list, 0).findViewById(R.id.music_genre_item_card_view).performClick();
        assertTrue(AudioPlayer.getInstance(activity).isPlaying());
        activity.findViewById(R.id.music_done).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the downloaded file's path, the original seek value and music_old
        // false.
        assertEquals(target.getPath(), result.getStringExtra("FLAVOUR_AUDIO_PATH"));
        assertEquals(70, result.getIntExtra("SEEK_VALUE", -1));
        assertFalse(result.getBooleanExtra("music_old", true));
    }

    @Test
    public void aPreviewStopsWhenARotationRebuildsTheScreen() {
        // No seek value here; this test checks only playback.
        Intent intent = new Intent(app, AAMusicSelectionActivity.class).putExtra("OWNER_ACTIVITY", "record");
        ActivityController<AAMusicSelectionActivity> screen = Robolectric.buildActivity(AAMusicSelectionActivity.class, intent).setup();
        playable(screen.get().getFilesDir() + "/Viztunes/skate_board_music.mp3");
        row(list(screen.get()), 2).findViewById(R.id.card_view).performClick();
        assertTrue(AudioPlayer.getInstance(app).isPlaying());
        // recreate destroys and rebuilds the activity; the player singleton outlives it, so the
        // check sees the same instance the preview used.
        screen.recreate();
        assertFalse(AudioPlayer.getInstance(app).isPlaying());
    }

    @Test
    public void premiumTrackStaysUnpickedUntilBought() {
        // One premium Rock track, id 302, is preset.
        ActivityLayoutHelper.getInstance(app).setGenreTracks("Rock", "[{\"id\": 302, \"title\": \"Heavy\","
                + " \"description\": \"Rock\", \"duration\": 5000, \"url\": \"" + TRACK_URL + "\","
                + " \"folder\": \"Rock\", \"premium\": true}]");
        // Setting Viztunes_302, the flag the download test waits on, still leaves the status
        // visible, so premium alone keeps the track locked.
        AppPrefs.putBoolean("Viztunes_302", true);
        AAMusicSelectionActivity activity = start();
        // Row 11, the second row of genre cards, opens the genre preset above.
        row(list(activity), 11).findViewById(R.id.music_first_genre_holder).performClick();
        View card = row(list(activity), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.music_genre_item_status).getVisibility());

        card.findViewById(R.id.music_genre_item_card_view).performClick();
        // Tapping the locked track shows the purchase panel, and done then leaves the screen open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.music_purchase_layout).getVisibility());
        activity.findViewById(R.id.music_done).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void slideshowPicksDeviceMusicAfterPreviewingIt() throws Exception {
        // Must come before the insert so the audio row lands in the store the screen queries.
        TestMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File song = folder.newFile("song.mp3");
        ContentValues values = new ContentValues();
        // The _data column points at a real temporary file, which later becomes the returned path.
        values.put("_id", 7);
        values.put("title", "My Song");
        values.put("artist", "Me");
        values.put("duration", 42000L);
        values.put("_data", song.getPath());
        values.put("date_added", 1L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(app, AAMusicSelectionActivity.class).putExtra("OWNER_ACTIVITY", "slideshow");
        AAMusicSelectionActivity activity = Robolectric.buildActivity(AAMusicSelectionActivity.class, intent).setup().get();
        // Switches the list to device music; with one inserted song it has exactly one row.
        activity.findViewById(R.id.music_tab_my_music).performClick();
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("My Song", ((TextView) row(list, 0).findViewById(R.id.music_title)).getText().toString());
        ((EditText) activity.findViewById(R.id.music_search)).setText("nothing like it");
        // Idling applies the filter; a query that matches nothing empties the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.music_search)).setText("song");
        shadowOf(Looper.getMainLooper()).idle();
        // The list is laid out again because the filtered rows are new views.
        list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        playable(song.getPath());
        // The playback button only previews; the card tap below selects the song, and done returns
        // its path.
        row(list, 0).findViewById(R.id.music_playback).performClick();
        assertTrue(AudioPlayer.getInstance(activity).isPlaying());
        row(list(activity), 0).findViewById(R.id.card_view).performClick();
        activity.findViewById(R.id.music_done).performClick();
        assertEquals(song.getPath(), shadowOf(activity).getResultIntent().getStringExtra("FLAVOUR_AUDIO_PATH"));
    }

    @Test
    public void slideshowShowsNoMusicAgainOnceTheSearchIsCleared() {
        TestMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Intent intent = new Intent(app, AAMusicSelectionActivity.class).putExtra("OWNER_ACTIVITY", "slideshow");
        AAMusicSelectionActivity activity = Robolectric.buildActivity(AAMusicSelectionActivity.class, intent).setup().get();
        activity.findViewById(R.id.music_tab_my_music).performClick();
        EditText search = activity.findViewById(R.id.music_search);
        // Both edits happen before a single idle, so only the cleared search takes effect.
        search.setText("song");
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(activity);
        // An empty device list shows one row with the no-music text.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.no_music_text),
                ((TextView) row(list, 0).findViewById(R.id.music_title)).getText().toString());
    }
}
