// Stand-in for the maker's media library (com.globaldelight.multimedia.writer.MediaWriter):
// H.264 from an input surface and AAC from 16-bit PCM through MediaCodec, written with MediaMuxer.
package com.globaldelight.multimedia.writer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Stand-in: writes one MP4 with a video track and, when asked, an AAC track. The muxer starts once
 * every expected track has its format; samples that come earlier wait in memory. Audio is 16-bit
 * stereo PCM at 44.1 kHz with times in microseconds; video and audio may come from two threads. keepPending keeps samples that come before the
 * muxer starts (otherwise they are dropped).
 */
public class MediaWriter {
    private static final long TIMEOUT_US = 10000;
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    /** Tries without output before draining to the end of stream gives up. */
    private static final int MAX_EOS_TRIES = 100;

    public interface FileCallback {
        boolean isFileAccepted(String path);
    }

    private final File outputFile;
    private final FileCallback callback;
    private final boolean withAudio;
    private final boolean keepPending;
    private MediaMuxer muxer;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private Surface inputSurface;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private boolean wroteSamples;
    private final ArrayList<Object[]> pending = new ArrayList<>();
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public MediaWriter(File outputFile, FileCallback callback, boolean withAudio, boolean keepPending) {
        this.outputFile = outputFile;
        this.callback = callback;
        this.withAudio = withAudio;
        this.keepPending = keepPending;
        try {
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + outputFile, e);
        }
    }

    /** Starts the H.264 encoder (and the AAC encoder when audio is wanted). */
    public void prepareVideo(int width, int height, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = videoEncoder.createInputSurface();
        videoEncoder.start();

        if (withAudio) {
            MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
            audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audio.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            audioEncoder.configure(audio, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
        }
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /** Moves ready video output to the muxer; with endOfStream, drains until the encoder ends. */
    public synchronized void drainEncoder(boolean endOfStream) {
        if (videoEncoder != null) {
            videoTrack = drain(videoEncoder, videoTrack, endOfStream);
        }
    }

    public synchronized void signalEndOfVideo() {
        if (videoEncoder != null) {
            videoEncoder.signalEndOfInputStream();
        }
    }

    /** Encodes one buffer of 16-bit stereo PCM that starts at ptsUs. */
    public synchronized void writeAudio(byte[] data, long ptsUs) {
        if (audioEncoder == null || data == null) {
            return;
        }
        int offset = 0;
        while (offset < data.length) {
            int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                audioTrack = drain(audioEncoder, audioTrack, false);
                continue;
            }
            ByteBuffer buffer = audioEncoder.getInputBuffer(index);
            buffer.clear();
            int size = Math.min(buffer.remaining(), data.length - offset);
            buffer.put(data, offset, size);
            long pts = ptsUs + (offset / (2L * CHANNELS)) * 1000000L / SAMPLE_RATE;
            audioEncoder.queueInputBuffer(index, 0, size, pts, 0);
            offset += size;
            audioTrack = drain(audioEncoder, audioTrack, false);
        }
    }

    /** Ends both streams, finishes the file and keeps it only when the callback accepts it. */
    public synchronized void release() {
        if (audioEncoder != null) {
            int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                audioEncoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            audioTrack = drain(audioEncoder, audioTrack, true);
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        boolean complete = muxerStarted && wroteSamples;
        if (muxer != null) {
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
        String path = outputFile.getPath();
        if (!complete || (callback != null && !callback.isFileAccepted(path))) {
            outputFile.delete();
        }
    }

    private int drain(MediaCodec codec, int track, boolean endOfStream) {
        int idleTries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idleTries >= MAX_EOS_TRIES) {
                    return track;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                if (codec == videoEncoder) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
                startMuxerWhenReady();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0) {
                    write(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track;
                }
            }
        }
    }

    private void startMuxerWhenReady() {
        if (muxerStarted || videoTrack < 0 || (withAudio && audioTrack < 0)) {
            return;
        }
        muxer.start();
        muxerStarted = true;
        for (Object[] sample : pending) {
            muxer.writeSampleData((Integer) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
        }
        pending.clear();
    }

    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        data.position(bufferInfo.offset);
        data.limit(bufferInfo.offset + bufferInfo.size);
        wroteSamples = true;
        if (muxerStarted) {
            muxer.writeSampleData(track, data, bufferInfo);
            return;
        }
        if (!keepPending) {
            return;
        }
        ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
        copy.put(data);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        pending.add(new Object[]{track, copy, copyInfo});
    }
}
