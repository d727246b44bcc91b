/*
 * Makes thumbnails on a two-thread pool shared by every loader, caches them by key and posts each
 * result to the listener on the main thread. All get/load calls go through request: a cache hit
 * returns at once; otherwise, unless the key failed before or is already pending, it queues work
 * and returns null, and the listener later gets the bitmap, or null, with the caller's tag. Work
 * whose key cancelAll took out of the pending set is dropped before it reaches the cache or the
 * listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Makes thumbnails off the main thread for images and videos on the device and for images at a
 * URL, keeps them in a memory cache and hands each one to the listener on the main thread.
 * A get/load call returns the cached bitmap, or null after starting the work.
 */
public class ThumbnailLoader {

    private static final int DEFAULT_WIDTH = 256;
    private static final int CACHE_BYTES = 16 * 1024 * 1024;

    private final DownloadItem.ThumbnailListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * sizeOf in bytes makes the 16 MiB limit a byte budget rather than an entry count; at four
     * bytes per pixel a 256 by 192 thumbnail takes 196,608 bytes, so about 85 fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Failed work adds both the plain source and the exact key, so isMissing(path) is true even
     * when the request used a path@timestamp key.
     */
    private final Set<String> missing = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    private final ArrayList<Future<?>> tasks = new ArrayList<>();
    // one small pool for every list; its threads do not keep the process alive
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ThumbnailLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile boolean destroyed;
    /**
     * Volatile because worker threads read it while sampling and scaling; a new width applies to
     * work not yet run, not to thumbnails already cached.
     */
    private volatile int thumbnailWidth = DEFAULT_WIDTH;

    public ThumbnailLoader(DownloadItem.ThumbnailListener listener) {
        this.listener = listener;
    }

    public void setThumbnailWidth(int width) {
        if (width > 0) {
            thumbnailWidth = width;
        }
    }

    /**
     * A URL, an image file or a video file, told apart by the scheme and the extension.
     */
    public Bitmap getThumbnail(String source) {
        if (source == null) {
            return null;
        }
        String lower = source.toLowerCase(Locale.US);
        // Only these three extensions count as video, and never for a URL; anything else is
        // decoded as an image, with tag 0.
        boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
        return request(source, source, !lower.startsWith("http") && video, 0);
    }

    public Bitmap getImageThumbnail(String path, int id) {
        return request(path, path, false, id);
    }

    public Bitmap getVideoThumbnail(String path, int id) {
        return request(path, path, true, id);
    }

    /**
     * The timestamp is part of the cache key, so a file changed since gets a new thumbnail.
     */
    public Bitmap loadImageThumbnail(String path, long timestamp, int position) {
        return request(path + "@" + timestamp, path, false, position);
    }

    public Bitmap loadVideoThumbnail(String path, long timestamp, int position) {
        return request(path + "@" + timestamp, path, true, position);
    }

    /**
     * True once making a thumbnail for the path has failed.
     */
    public boolean isMissing(String path) {
        return missing.contains(path);
    }

    /**
     * Drops the work not finished yet; nothing more reaches the listener for it.
     */
    public void cancelAll() {
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
        pending.clear();
    }

    public void clearCache() {
        cache.evictAll();
        missing.clear();
    }

    public void destroy() {
        destroyed = true;
        cancelAll();
        clearCache();
    }

    private Bitmap request(final String key, final String source, final boolean video, final int tag) {
        if (source == null) {
            return null;
        }
        Bitmap cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        // A failed source is not asked for again until clearCache.
        if (destroyed || missing.contains(key) || !pending.add(key)) {
            return null;
        }
        // Holds the task's own Future. Submit and add happen under the tasks lock, and the work's
        // removal at its end takes the same lock, so self[0] is always set before it is read.
        final Future<?>[] self = new Future<?>[1];
        Runnable work = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = make(source, video);
                // cancelAll interrupts the thread and clears pending; either sign means the result
                // is thrown away, neither cached nor marked missing.
                if (Thread.currentThread().isInterrupted() || !pending.contains(key)) {
                    return;
                }
                if (bitmap != null) {
                    cache.put(key, bitmap);
                    missing.remove(source);
                } else {
                    missing.add(source);
                    missing.add(key);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing from pending on the main thread means the listener is called
                        // once per request, and a cancelAll between posting and running still
                        // suppresses the call, though the bitmap stays cached.
                        if (pending.remove(key)) {
                            listener.onThumbnailReceived(bitmap, source, tag);
                        }
                    }
                });
                synchronized (tasks) {
                    tasks.remove(self[0]);
                }
            }
        };
        synchronized (tasks) {
            self[0] = executor.submit(work);
            tasks.add(self[0]);
        }
        return null;
    }

    private Bitmap make(String source, boolean video) {
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                byte[] data = HttpClient.getBytes(source);
                return scale(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
            if (!new File(source).isFile()) {
                return null;
            }
            if (video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source);
                    return scale(retriever.getFrameAtTime());
                } finally {
                    retriever.release();
                }
            }
            // The first decode reads only the size. inSampleSize doubles while the halved width
            // stays at least thumbnailWidth: for 4000 pixels wide and width 256 it goes 2, 4, 8
            // and stops since 4000/16 = 250, so the image decodes 500 wide and scale shrinks it.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= thumbnailWidth) {
                options.inSampleSize *= 2;
            }
            return scale(BitmapFactory.decodeFile(source, options));
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap scale(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= thumbnailWidth) {
            return bitmap;
        }
        // Keeps the aspect ratio in integer math: 500 by 375 becomes 256 by 375*256/500 = 192; the
        // max keeps a very wide image from getting height 0.
        int height = Math.max(1, bitmap.getHeight() * thumbnailWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, height, true);
        // The original is recycled only when a new bitmap was made, so the returned one is never
        // recycled.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
