package com.pribelio.slowmotion.glitchvideo.star.video_framework.download;

/**
 * One on-demand pack download.
 */
public interface DownloadRequest {

    void setListener(Listener listener);

    void start();

    void cancel();

    interface Listener {
        void onStart();

        void onProgress(int percent);

        void onComplete();

        /** code -1 = unpacking failed, -2 = download failed, -4 = cancelled. */
        void onError(int code, int requestId);
    }
}
