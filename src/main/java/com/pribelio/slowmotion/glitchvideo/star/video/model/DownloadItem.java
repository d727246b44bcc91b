package com.pribelio.slowmotion.glitchvideo.star.video.model;

import android.graphics.Bitmap;

/**
 * A thumbnail fetched for a list row: the callbacks of ThumbnailLoader.
 */
public class DownloadItem {

    public interface ThumbnailListener {
        /**
         * On the main thread. The bitmap is null when none could be made; tag is the number the
         * request was made with (a row position or a media id).
         */
        void onThumbnailReceived(Bitmap bitmap, String source, int tag);
    }
}
