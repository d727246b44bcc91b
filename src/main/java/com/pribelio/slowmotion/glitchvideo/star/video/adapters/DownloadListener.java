/*
 * Callbacks a list adapter uses to start a download for a row, check that row's download state,
 * and cancel a download by its id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

public interface DownloadListener {
    void onStartDownload(DownloadRequest request, int position);
    boolean isDownloading(int pos);
    boolean isActiveDownload(int pos);
    void cancelDownload(int downloadId);
}
