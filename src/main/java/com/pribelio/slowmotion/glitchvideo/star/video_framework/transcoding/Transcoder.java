package com.pribelio.slowmotion.glitchvideo.star.video_framework.transcoding;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ErrorCode;

/**
 * Turns one media file into another (the reverse of a clip).
 */
public interface Transcoder {

    void start(String mediaPath, String savePath);

    void cancel();

    void setListener(ResultListener listener);

    interface ResultListener {
        void onResult(ErrorCode code);

        void onProgress(int percent);
    }
}
