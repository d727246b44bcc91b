package com.pribelio.slowmotion.glitchvideo.star.video_framework.download;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.DownloadProvider;

/**
 * Gives the pack download manager: a new one, or the one the app shares.
 */
public class DownloadManagerFactory {
    private static DownloadManager instance;

    public static DownloadManager create() {
        return new DownloadProvider();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
