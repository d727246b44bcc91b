/*
 * Streams a URL resolved through ServerBase into a ".part" file beside the target, then renames it
 * into place, so the target path gets the file only once it is complete. configure and prepare
 * must come before start, which hands the work to the DownloadUtils executor. Every listener call
 * is posted to the main looper and skipped when no listener is set. Progress is posted only when
 * the whole percentage changes, and an interrupt of the worker thread between reads ends the
 * download as cancelled.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (a tune) to its path on the download threads. The listener hears, on the
 * main thread: onStarted, onAdvanced with the percentage, then onCompleted when the file is in
 * place (its preference key is then set, which marks it downloaded) or onFailed with an error
 * status when it failed (the partial file is deleted).
 */
public class DownloadRequest {

    public interface Listener {
        void onStarted(int id);

        void onAdvanced(int progress, int id);

        void onCompleted(int id);

        void onFailed(int status, int id);
    }

    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_FILE = -2;
    public static final int ERROR_CANCELLED = -4;

    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    private long size;
    private String path;
    private String prefKey;
    private int id;
    private Listener listener;
    /**
     * Set by prepare; start is a no-op until then.
     */
    private boolean prepared;

    public void configure(String url, long size, String path, String prefKey, int id) {
        this.url = url;
        this.size = size;
        this.path = path;
        this.prefKey = prefKey;
        this.id = id;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Makes the target folder; start does nothing until this has run.
     */
    public void prepare() {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        prepared = true;
    }

    public void start() {
        if (!prepared) {
            return;
        }
        DownloadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
    }

    private void download() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStarted(id);
            }
        });
        File target = new File(path);
        // The ".part" name keeps a half-written file off the target path.
        File partial = new File(path + ".part");
        HttpURLConnection connection = null;
        // 0 means success so far; setting an error constant below also stops the rename.
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.resolve(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status = ERROR_NETWORK;
            } else {
                // The server's length is used when it reports one; otherwise the size passed to
                // configure marks 100%.
                long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(partial);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Starts at -1 so the first chunk always posts, even at 0%.
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked only after a read returns, so a read that is waiting for data
                        // goes on until data comes or the read timeout passes.
                        if (Thread.currentThread().isInterrupted()) {
                            status = ERROR_CANCELLED;
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // Example: total 2,000,000 and done 500,000 give 25; the value is capped
                        // at 100 when more bytes arrive than expected, and is 0 when no total is
                        // known.
                        final int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onAdvanced(percent, id);
                                }
                            });
                        }
                    }
                } finally {
                    // The streams are closed before the rename, even when the copy throws.
                    in.close();
                    out.close();
                }
                // A cancelled copy is never renamed; a rename that fails counts as a file error.
                if (status == 0 && !partial.renameTo(target)) {
                    status = ERROR_FILE;
                }
            }
        } catch (IOException e) {
            // Any I/O failure, such as a timeout or a partial file that cannot be opened, is
            // reported as a network error.
            status = ERROR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status == 0) {
            // The preference is written before onCompleted is posted, so the key is set by the
            // time the listener hears of it.
            AppPrefs.putBoolean(prefKey, true);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(id);
                }
            });
        } else {
            // Only the partial file is deleted; anything already at the target path is left as it
            // was.
            partial.delete();
            final int error = status;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(error, id);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
