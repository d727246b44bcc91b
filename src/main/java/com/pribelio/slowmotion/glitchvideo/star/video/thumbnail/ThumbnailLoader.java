package com.pribelio.slowmotion.glitchvideo.star.video.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.LruCache;

/**
 * Frames for the timeline strips, made from the video at the item's time the first time they
 * are asked for and then kept, scaled to the strip's tile width.
 */
public class ThumbnailLoader {

    private static final int CACHE_BYTES = 8 * 1024 * 1024;

    private final int tileWidth;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private boolean released;

    public ThumbnailLoader(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    /**
     * The frame for a ThumbnailItem's source, or null when the video gives none.
     */
    public Bitmap getBitmap(String source) {
        if (released || source == null) {
            return null;
        }
        Bitmap bitmap = cache.get(source);
        if (bitmap == null) {
            bitmap = extract(source);
            if (bitmap != null) {
                cache.put(source, bitmap);
            }
        }
        return bitmap;
    }

    public void clearCache() {
        cache.evictAll();
    }

    public void release() {
        released = true;
        clearCache();
    }

    private Bitmap extract(String source) {
        int at = source.lastIndexOf('@');
        if (at < 0) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.substring(0, at));
            Bitmap frame = retriever.getFrameAtTime(Long.parseLong(source.substring(at + 1)),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null || frame.getWidth() <= tileWidth) {
                return frame;
            }
            int height = Math.max(1, frame.getHeight() * tileWidth / frame.getWidth());
            return Bitmap.createScaledBitmap(frame, tileWidth, height, true);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
