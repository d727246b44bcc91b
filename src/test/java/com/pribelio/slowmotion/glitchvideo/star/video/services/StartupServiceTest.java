/*
 * Runs StartupService.onHandleIntent directly against a local AppServer and checks what each
 * intent extra makes it fetch and store through ActivityLayoutHelper. setUp points ServerBase at
 * the server, builds the service and clears the stored recommended version. After that, a later
 * value of 4 can only come from a fetch in the same test. run() handles one intent and then drains
 * the main looper, so posted results and receiver callbacks land before the asserts.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartupServiceTest {
    private AppServer server;
    private StartupService service;
    private ActivityLayoutHelper helper;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        service = Robolectric.buildIntentService(StartupService.class).create().get();
        // The helper comes from getInstance, so the version cleared below is the same stored value
        // the service writes to.
        helper = ActivityLayoutHelper.getInstance(service);
        helper.setRecommendedVersion(null);
    }

    @After
    public void tearDown() {
        // Resets the global server base and stops the server, undoing setUp.
        ServerBase.set(null);
        server.stop();
    }

    private void run(Intent intent) {
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAppStartsTheSyncWhenItLaunches() {
        // Starting the app is what started the service; this test takes that recorded intent and
        // runs it by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StartupService.class.getName(), started.getComponent().getClassName());
        run(started);
        assertEquals("4", helper.getRecommendedVersion());
        // The server's request log must show the cloud config query.
        assertTrue(server.getRequests().contains("android.videoeditor.example/api_2_0.php?query=cloud_config"));
    }

    @Test
    public void recommendedVideosAreStoredAndTheReceiverIsTold() throws Exception {
        final Bundle[] reply = new Bundle[1];
        // The handler is on the main looper, so the callback runs when run() idles it.
        CustomResultReceiver receiver = new CustomResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setListener((code, data) -> reply[0] = data);

        run(new Intent().putExtra("key_init_recomdded_video_update", true).putExtra("receiverTag", receiver));

        assertEquals("4", helper.getRecommendedVersion());
        // loadRecommendedList reads back the list the fetch stored: three entries, with the
        // server's first file at the front.
        assertEquals(3, service.loadRecommendedList().size());
        assertEquals("neon_street.mp4", service.loadRecommendedList().get(0).getFileName());
        assertNotNull(reply[0]);
        assertTrue(reply[0].getBoolean("serverupdate_videos"));
    }

    @Test
    public void musicKeysAndEachGenreAreStored() throws Exception {
        run(new Intent().putExtra("key_init_music_update", true).putExtra("key_init_keys_update", true)
                .putExtra("key_init_genre_list_update", new String[]{"chill", "rock"}));
        // Genre fetches go on after onHandleIntent returns. The loop waits up to 100 × 20 ms,
        // about 2 s, for the rock entry, and the chill entry is only checked after it.
        for (int i = 0; i < 100 && helper.getString("genre_tracks_rock") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("LOCAL-STAND-IN-ACCESS", helper.getString("music_access_key"));
        assertTrue(helper.getString("genre_tracks_chill").contains("Slow Tide"));
        assertTrue(helper.getString("genre_tracks_rock").contains("Feedback Loop"));
        // The cloud path is stored as well, and the music list request below was made under that
        // path.
        assertEquals("https://cloud.videoeditor.example/glitch/", helper.getCloudPath());
        assertTrue(server.getRequests().contains("cloud.videoeditor.example/glitch/music/music_list.json"));
    }

    @Test
    public void aGenreTheServerLacksDoesNotStopTheNextGenres() throws Exception {
        // Clearing the stored rock tracks makes the poll below wait for a fresh write from this
        // run.
        helper.setGenreTracks("rock", null);
        run(new Intent().putExtra("key_init_music_update", true)
                .putExtra("key_init_genre_list_update", new String[]{"jazz", "rock"}));
        for (int i = 0; i < 100 && helper.getString("genre_tracks_rock") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(helper.getString("genre_tracks_rock").contains("Feedback Loop"));
    }

    @Test
    public void serverTimeAndFreebiesConfigAreStoredAndOfflineStoresNothing() throws Exception {
        run(new Intent().putExtra("key_update_system_time", true).putExtra("key_init_freebies_reward_config", true));
        assertEquals("en", new JSONObject(helper.getString("freebies_reward_config")).getString("language"));
        // Mode 0 is MODE_PRIVATE; the server time offset lands in its own preferences file.
        assertTrue(service.getSharedPreferences("system_time", 0).contains("server_time_offset"));

        // With the server down, a recommended-video fetch fails and must leave the preset version
        // 3 in place.
        server.stop();
        helper.setRecommendedVersion("3");
        run(new Intent().putExtra("key_init_recomdded_video_update", true));
        assertEquals("3", helper.getRecommendedVersion());
    }
}
