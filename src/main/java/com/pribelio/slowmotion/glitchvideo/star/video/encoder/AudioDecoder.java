package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.media.MediaFormat;

/**
 * Audio decoding as seen by its user.
 */
public interface AudioDecoder {

    interface Callback {
        void onFormatChanged(MediaFormat format);

        /** One buffer of 16-bit stereo PCM at 44.1 kHz: bufferSize bytes, samples frames. */
        void onAudioData(byte[] audioData, int bufferSize, int samples, long presentationTimeUs, int size);

        void onReady();

        void onTick(int currentTimeMs);

        /** The file has ended; the user may seek back to loop it. */
        void rewind();
    }
}
