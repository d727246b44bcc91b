/*
 * Checks theme pack downloads end to end against a local HTTP server: a DownloadManager is pointed
 * at the server, a theme downloader runs while the test pumps the main looper, and the outcome is
 * read from the listener events and from the files and marks left behind. The server answers any
 * path with the same small zip, but it labels only /Chaplin.zip as application/zip, so any other
 * pack arrives with the wrong content type.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManagerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
    private HttpServer server;
    /**
     * Listener events in arrival order, as "start", "complete" or "error <code>", filled by the
     * download helper and read by the assertions.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startPackServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("Chaplin/frame_001.png"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        final byte[] body = zip.toByteArray();
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/Chaplin.zip");
            exchange.getResponseHeaders().set("Content-Type", known ? "application/zip" : "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopPackServer() {
        server.stop(0);
    }

    private DownloadManager manager() {
        DownloadManager manager = DownloadManagerFactory.create();
        // Points the manager at this test's server; the port is known only once the server has
        // been created.
        manager.setBasePath("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return manager;
    }

    private void download(DownloadRequest request) throws InterruptedException {
        request.setListener(new DownloadRequest.Listener() {
            public void onStart() { events.add("start"); }
            public void onProgress(int percent) { }
            public void onComplete() { events.add("complete"); }
            public void onError(int code, int requestId) { events.add("error " + code); }
        });
        request.start();
        // Polls up to 500 times at 10 ms, stopping at completion or at any error, and idles the
        // main looper on each pass so that callbacks posted there are delivered.
        for (int i = 0; i < 500 && !events.contains("complete") && events.stream().noneMatch(e -> e.startsWith("error")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void themePackIsDownloadedUnpackedAndMarked() throws Exception {
        DownloadManager manager = manager();
        assertFalse(manager.isThemeDownloaded(ThemeType.VZChaplinTheme));

        download(manager.createThemeDownloader(ThemeType.VZChaplinTheme));

        // The pack's single entry lands flat in the files directory's Themes folder with its three
        // bytes, the zip is removed, and the original theme counts as downloaded as well.
        assertEquals("complete", events.get(events.size() - 1));
        File themes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Themes");
        assertEquals(3, Files.readAllBytes(new File(themes, "frame_001.png").toPath()).length);
        assertFalse(new File(themes, "Chaplin.zip").exists());
        assertTrue(manager.isThemeDownloaded(ThemeType.VZChaplinTheme));
        assertTrue(manager.isThemeDownloaded(ThemeType.VZOriginalTheme));
    }

    @Test
    public void aPackServedAsAnotherTypeFailsAndStaysUnmarked() throws Exception {
        DownloadManager manager = manager();

        download(manager.createThemeDownloader(ThemeType.VZSciFiTheme));

        // The text/html label makes the download fail with code -2, and the theme stays unmarked.
        assertEquals("error -2", events.get(events.size() - 1));
        assertFalse(manager.isThemeDownloaded(ThemeType.VZSciFiTheme));
    }
}
