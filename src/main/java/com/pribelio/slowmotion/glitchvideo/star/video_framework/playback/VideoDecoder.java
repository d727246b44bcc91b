/*
 * A listener for the video side: it is asked for each decoded buffer whether to render it, and
 * told when it was rendered, released, failed or progressed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;

/**
 * Events of the video side of playback.
 */
interface VideoDecoder {

    interface Listener {
        void onVideoDecoderReleased();

        boolean shouldRenderFrame(MediaCodec.BufferInfo bufferInfo);

        void onFrameRendered(MediaCodec.BufferInfo bufferInfo);

        void onError(String message);

        void onProgress(int bufferPosition, int totalSize, int streamType);
    }
}
