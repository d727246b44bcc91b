/*
 * Checks the music download path end to end. A local HTTP server returns 20,000 zero bytes for one
 * mp3 path and 404 for any other path. ServerBase points downloads at that server, and a
 * DownloadQueue runs one task per track built by Mp3TaskFactory. The good track is expected to be
 * saved at full size and marked downloaded. The bad one is expected to be reported failed with no
 * file left behind, and the finished id is no longer queued. tearDown clears ServerBase, then
 * stops the server.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TuneDownloadTest {

    private HttpServer server;

    @After
    public void tearDown() {
        ServerBase.set(null);
        // stop(0) closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Gson fills a MusicTrack from JSON holding only id, size, folder and url. Only the last path
     * segment of the url differs between the two tracks.
     */
    private static MusicTrack track(int id, String file) {
        return new Gson().fromJson("{\"id\": " + id + ", \"size\": 20000, \"folder\": \"Chill\", \"url\":"
                + " \"https://cloud.videoeditor.example/glitch/music/chill/" + file + "\"}", MusicTrack.class);
    }

    @Test
    public void queuedTunesAreSavedAndMarkedOrReportedAsFailed() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when ServerBase is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The test expects the track url to reach the server with its scheme dropped, as a
                // path under ServerBase. Only slow_tide.mp3 is found; every other path gets a 404.
                boolean found = exchange.getRequestURI().getPath()
                        .equals("/cloud.videoeditor.example/glitch/music/chill/slow_tide.mp3");
                // A length of 20,000 fixes the body size for the found file. A length of -1 tells
                // HttpServer there is no body for the 404.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? 20000 : -1);
                OutputStream out = exchange.getResponseBody();
                if (found) {
                    out.write(new byte[20000]);
                }
                // Closing the response body completes the exchange, in both the found and the
                // not-found cases.
                out.close();
            }
        });
        server.start();
        ServerBase.set("http://127.0.0.1:" + server.getAddress().getPort());

        final ArrayList<String> events = new ArrayList<>();
        // Only the two end events are recorded, because the test waits for exactly two of them.
        DownloadQueue queue = new DownloadQueue(new DownloadQueue.QueueListener() {
            @Override
            public void onStarted(int id) {
            }

            @Override
            public void onFailed(int status, int id) {
                events.add("failed " + id);
            }

            @Override
            public void onAdvanced(int id) {
            }

            @Override
            public void onCompleted(int id) {
                events.add("done " + id);
            }
        });
        Mp3TaskFactory factory = new Mp3TaskFactory();
        MusicTrack good = track(101, "slow_tide.mp3");
        MusicTrack bad = track(102, "missing.mp3");
        queue.enqueue(factory.createTask(good), good.getId());
        queue.enqueue(factory.createTask(bad), bad.getId());
        queue.startAll();
        // The loop waits up to 500 × 10 ms, about 5 s, for both end events, idling the main looper
        // so queued callbacks are delivered.
        for (int i = 0; i < 500 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(events.contains("done 101"));
        assertTrue(events.contains("failed 102"));
        // The saved file's length matches the 20,000 bytes the server sent.
        assertEquals(20000, new File(Mp3TaskFactory.getMp3Path(good)).length());
        assertTrue(factory.isDownloaded(good));
        assertFalse(factory.isDownloaded(bad));
        // The failed download is expected to leave no file at its mp3 path.
        assertFalse(new File(Mp3TaskFactory.getMp3Path(bad)).exists());
        // A completed id is expected to leave the queue.
        assertFalse(queue.isQueued(101));
    }
}
