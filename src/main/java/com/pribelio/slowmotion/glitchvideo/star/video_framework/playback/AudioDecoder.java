package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaFormat;

/**
 * Events of the audio side of playback.
 */
interface AudioDecoder {

    interface Listener {
        void onAudioFailed();

        void onPlaybackStopped();

        void onAudioDecoderReleased(int streamIndex);

        void flushAudio();

        void resetPlayback();

        void onStreamStart();

        void onOutputFormatChanged(MediaFormat mediaFormat);

        void onSampleDecoded(byte[] data, int offset, int size, long presentationTimeUs, int flags);

        void onError(String message);

        void onProgress(int bufferPosition, int totalSize, int streamType);
    }
}
