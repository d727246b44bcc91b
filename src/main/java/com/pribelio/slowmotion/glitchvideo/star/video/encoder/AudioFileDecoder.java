/*
 * Decodes an audio file into fixed-size PCM buffers. setDataSource must run first: it opens the
 * extractor and starts a MediaCodec decoder for the first audio track. Each decodeNext call then
 * feeds compressed samples in and drains decoded output. It converts each output buffer to stereo
 * 44.1 kHz and appends it to a growing pending array, until one bufferSize slice can be handed to
 * the callback. seekTo and release reset this shared state, and release also lets later calls
 * return at once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback.CodecWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the audio track of a file into fixed-size buffers of 16-bit stereo PCM at 44.1 kHz
 * (mono is doubled, other rates are resampled), one buffer per decodeNext() call that fills one.
 */
public class AudioFileDecoder implements AudioDecoder {
    /**
     * Each queue and dequeue waits at most 10 ms, so one pass of the loop never blocks long.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int RATE = 44100;

    private final Callback callback;
    private int bufferSize;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int channels = 2;
    private int rate = RATE;
    /**
     * Holds decoded bytes not yet handed out; only the first pendingLength bytes are meaningful.
     */
    private byte[] pending = new byte[0];
    private int pendingLength;
    private long pendingPtsUs;
    private boolean inputDone;

    public AudioFileDecoder(Callback callback, int bufferSize) {
        this.callback = callback;
        // A zero or negative size falls back to 4096 bytes, which is 1024 stereo 16-bit frames.
        this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
    }

    /**
     * Only the first track whose MIME type starts with "audio/" is used. Missing channel or rate
     * keys default to stereo and 44.1 kHz. The callback hears onFormatChanged, then onReady,
     * before this method returns.
     */
    public void setDataSource(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getPath());
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 2;
                rate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : RATE;
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(format, null, null, 0);
                codec.start();
                callback.onFormatChanged(format);
                callback.onReady();
                return;
            }
        }
        throw new IOException("no audio track in " + file);
    }

    /** Moves to the given time in milliseconds. */
    public void seekTo(long timeMs) {
        if (extractor == null) {
            return;
        }
        extractor.seekTo(timeMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec.flush();
        inputDone = false;
        pendingLength = 0;
    }

    /**
     * Takes effect at the next decodeNext, which then waits until this many bytes are pending.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /** Decodes until one full buffer is handed to the callback, or the file ends (rewind). */
    public void decodeNext() {
        if (codec == null) {
            return;
        }
        // Loops until a whole buffer is pending, so one call may consume several codec outputs.
        while (pendingLength < bufferSize) {
            if (!inputDone) {
                inputDone = CodecWrapper.queueSample(codec, extractor, TIMEOUT_US);
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out >= 0) {
                ByteBuffer data = codec.getOutputBuffer(out);
                data.position(info.offset);
                data.limit(info.offset + info.size);
                byte[] pcm = new byte[info.size];
                data.get(pcm);
                // The timestamp of a buffer is that of the first codec output that started filling
                // it.
                if (pendingLength == 0) {
                    pendingPtsUs = info.presentationTimeUs;
                }
                append(toStereo44k(pcm));
                codec.releaseOutputBuffer(out, false);
                // At end of stream the method returns before emitting, so a final partial buffer
                // stays pending and only rewind() is called.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    callback.rewind();
                    return;
                }
            } else if (inputDone && out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Input is exhausted; keep draining until the end-of-stream buffer arrives.
                continue;
            }
        }
        // The first bufferSize bytes go out and the remainder slides to the front for the next
        // call.
        byte[] buffer = new byte[bufferSize];
        System.arraycopy(pending, 0, buffer, 0, bufferSize);
        System.arraycopy(pending, bufferSize, pending, 0, pendingLength - bufferSize);
        pendingLength -= bufferSize;
        // The sample count is bufferSize / 4, because each stereo 16-bit frame takes 4 bytes.
        callback.onAudioData(buffer, bufferSize, bufferSize / 4, pendingPtsUs, bufferSize);
        callback.onTick((int) (pendingPtsUs / 1000));
        // The timestamp advances by the buffer's duration. For example, 4096 bytes is 1024 frames,
        // and 1024 * 1000000 / 44100 gives 23219 µs.
        pendingPtsUs += (bufferSize / 4) * 1000000L / RATE;
    }

    public void release() {
        if (codec != null) {
            // stop may throw IllegalStateException if the codec is not running. That exception is
            // ignored so release() still frees the codec and extractor.
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    private void append(byte[] data) {
        // Growth doubles the needed size, so a run of appends copies the array only a logarithmic
        // number of times.
        if (pending.length < pendingLength + data.length) {
            byte[] grown = new byte[(pendingLength + data.length) * 2];
            System.arraycopy(pending, 0, grown, 0, pendingLength);
            pending = grown;
        }
        System.arraycopy(data, 0, pending, pendingLength, data.length);
        pendingLength += data.length;
    }

    /**
     * The conversion picks the nearest earlier source frame with no interpolation. For 22050 Hz
     * mono, 1000 bytes give 500 input frames and 1000 output frames (4000 bytes), and output frame
     * f reads source frame f / 2. Mono fills both channels from channel 0, and input with more
     * than two channels keeps only the first two.
     */
    private byte[] toStereo44k(byte[] pcm) {
        if (channels == 2 && rate == RATE) {
            return pcm;
        }
        int inFrames = pcm.length / (2 * channels);
        int outFrames = (int) ((long) inFrames * RATE / rate);
        byte[] out = new byte[outFrames * 4];
        for (int f = 0; f < outFrames; f++) {
            int source = (int) ((long) f * rate / RATE);
            for (int c = 0; c < 2; c++) {
                int sc = Math.min(c, channels - 1);
                int si = (source * channels + sc) * 2;
                out[(f * 2 + c) * 2] = pcm[si];
                out[(f * 2 + c) * 2 + 1] = pcm[si + 1];
            }
        }
        return out;
    }
}
