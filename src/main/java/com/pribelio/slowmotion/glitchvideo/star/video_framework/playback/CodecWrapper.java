package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.globaldelight.multimedia.playback.MoviePlayer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one video track into a Surface. The listener decides for each decoded frame whether it
 * is shown (onFrameAvailable) and hears about each frame after it is released (onOutput).
 */
public class CodecWrapper {
    private static final long TIMEOUT_US = 10000;
    /** Tries without output after which a position decode gives up. */
    private static final int MAX_IDLE_TRIES = 200;
    /** A request this far past the last decoded frame seeks instead of decoding forward. */
    private static final long SEEK_AHEAD_US = 2000000;

    public interface CodecListener {
        void onFormatChanged(int width, int height, int rotation);

        boolean onFrameAvailable(MediaCodec.BufferInfo info);

        void onOutput(MediaCodec.BufferInfo info);

        void onStarted();

        void onStopped();

        void onError(String message);

        void onEndOfStream();
    }

    private final MediaSource.Track track;
    private final MoviePlayer movie;
    private final Surface surface;
    private final CodecListener listener;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private boolean inputDone;
    private boolean outputDone;
    private volatile boolean stopped;
    private long lastDecodedUs = -1;

    CodecWrapper(MediaSource.Track track, MoviePlayer movie, Surface surface, CodecListener listener) {
        this.track = track;
        this.movie = movie;
        this.surface = surface;
        this.listener = listener;
    }

    void prepare() throws IOException {
        extractor = track.open();
        MediaFormat format = track.format;
        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, surface, null, 0);
        decoder.start();
        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        listener.onFormatChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
        listener.onStarted();
    }

    /**
     * Shows the first frame at or after timeUs. With first set, the frame is shown even if the
     * listener would hold it back.
     */
    void decodeAt(long timeUs, boolean first) {
        if (first || lastDecodedUs < 0 || timeUs < lastDecodedUs || timeUs - lastDecodedUs > SEEK_AHEAD_US) {
            seekTo(timeUs);
        }
        int idleTries = 0;
        while (!stopped && !outputDone && idleTries < MAX_IDLE_TRIES) {
            // The extractor thread is woken by interrupts; its flags say why, so a pending
            // interrupt must not cut the codec's waits short here.
            Thread.interrupted();
            feedInput();
            int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index < 0) {
                idleTries++;
                continue;
            }
            boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean reached = info.presentationTimeUs >= timeUs || end;
            decoder.releaseOutputBuffer(index, reached && info.size > 0);
            lastDecodedUs = info.presentationTimeUs;
            outputDone = end;
            if (reached) {
                listener.onOutput(info);
                return;
            }
        }
    }

    /** Decodes the next frame and shows it if the listener agrees; true at the end of stream. */
    boolean decodeFrame() {
        if (outputDone) {
            return true;
        }
        Thread.interrupted();
        feedInput();
        int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = decoder.getOutputFormat();
            if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                int rotation = track.format.containsKey(MediaFormat.KEY_ROTATION) ? track.format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                listener.onFormatChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
            }
            return false;
        }
        if (index < 0) {
            return false;
        }
        boolean render = info.size > 0 && listener.onFrameAvailable(info);
        decoder.releaseOutputBuffer(index, render);
        lastDecodedUs = info.presentationTimeUs;
        if (render) {
            listener.onOutput(info);
        }
        outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        return outputDone;
    }

    void seekTo(long timeUs) {
        long clamped = Math.max(0, Math.min(timeUs, movie.getDuration()));
        extractor.seekTo(clamped, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        flush();
    }

    void flush() {
        try {
            decoder.flush();
        } catch (IllegalStateException e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
        inputDone = false;
        outputDone = false;
        lastDecodedUs = -1;
    }

    /** A request before the last decoded frame needs the decoder flushed first. */
    boolean needsFlush(long timeUs) {
        return lastDecodedUs >= 0 && timeUs < lastDecodedUs;
    }

    void allowPositionDecodes() {
        stopped = false;
    }

    void stopPositionDecodes() {
        stopped = true;
    }

    void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
            }
            decoder.release();
            decoder = null;
            listener.onStopped();
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    private void feedInput() {
        if (!inputDone) {
            inputDone = queueSample(decoder, extractor, TIMEOUT_US);
        }
    }

    /**
     * Moves the extractor's next sample into the codec; true once the end of the stream has been
     * queued (false also when no input buffer was free).
     */
    public static boolean queueSample(MediaCodec codec, MediaExtractor extractor, long timeoutUs) {
        int index = codec.dequeueInputBuffer(timeoutUs);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        int size = extractor.readSampleData(buffer, 0);
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
        extractor.advance();
        return false;
    }
}
