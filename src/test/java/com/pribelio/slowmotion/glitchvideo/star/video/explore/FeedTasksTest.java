/*
 * Exercises the feed AsyncTasks against a local AppServer, started for each test and set as the
 * base URL through ServerBase. Each task's boolean result goes to a callback that appends to
 * results; finish waits for the background work and then runs the main looper, so the callback has
 * run before the asserts. The asserts then read the server's stored feed JSON and its request log.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FeedTasksTest {
    /**
     * The host key under which the server stores this feed and logs its requests.
     */
    private static final String FEED_HOST = "api.videoapp.example";
    private AppServer server;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        // The base URL is cleared before the server stops, so no later test reaches a dead server.
        ServerBase.set(null);
        server.stop();
    }

    private void finish(AsyncTask<String, Void, Boolean> task) throws Exception {
        // get blocks until the background work ends; the idle then lets the result reach its
        // callback on the main looper.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteRemovesTheVideoFromTheFeed() throws Exception {
        finish(new DeleteVideoTask(success -> results.add(success)).execute("m1001"));
        // A second delete of the same id reports false, because the video is already gone.
        finish(new DeleteVideoTask(success -> results.add(success)).execute("m1001"));

        assertEquals(List.of(true, false), results);
        JSONArray videos = server.getFeed(FEED_HOST).getJSONArray("videos");
        assertEquals(1, videos.length());
        assertEquals("m1002", videos.getJSONObject(0).getString("mediaid"));
        // The request log holds the exact path and query the delete sent.
        assertTrue(server.getRequests().contains(FEED_HOST + "/feed/getdeletevideo.php?mediaid=m1001"));
    }

    @Test
    public void flagMarksTheVideoAndUnknownVideoFails() throws Exception {
        finish(new FlagVideoTask(success -> results.add(success)).execute("m1002"));
        // An unknown id yields false without changing the flag on the known video.
        finish(new FlagVideoTask(success -> results.add(success)).execute("nope"));

        assertEquals(List.of(true, false), results);
        // m1002 is the second entry in the feed's videos array, so its flag is read at index 1.
        assertEquals(1, server.getFeed(FEED_HOST).getJSONArray("videos").getJSONObject(1).getInt("flag"));
    }

    @Test
    public void updateStoresANameWithSpacesAndAmpersandWhole() throws Exception {
        String link = "https://cloud.videoeditor.example/glitch/users/u1.jpg?v=2&size=large";
        // This task has no callback, so its result comes straight from get; the name and the link
        // both contain "&", which must reach the server whole rather than split the query.
        assertTrue(new UpdateUserDpTask().execute("Ana & Bo", link, "u1").get());

        JSONObject user = server.getFeed(FEED_HOST).getJSONArray("users").getJSONObject(0);
        assertEquals("Ana & Bo", user.getString("name"));
        assertEquals(link, user.getString("dp"));
    }

    @Test
    public void offlineTaskReportsFailure() throws Exception {
        // With the server stopped before the task runs, the task must still report false.
        server.stop();
        finish(new DeleteVideoTask(success -> results.add(success)).execute("m1001"));
        assertEquals(List.of(false), results);
    }
}
