/*
 * write runs the whole job on its calling thread, and the steps must run in this order. First the
 * music PCM is encoded to AAC and held in memory, which also yields its AAC format. Then the video
 * frames are encoded. When the video encoder reports its format, drain adds the video track and,
 * if present, the audio track, then starts the muxer. After the video's end of stream, writeMusic
 * appends the held audio samples. cancel may be called from another thread. The fields are filled
 * during one write call and are never reset.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import com.globaldelight.cinema.mediaDescriptor.VZMediaDescriptorBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a slideshow movie: each photo is shown for two seconds and each video by one frame a
 * second (five seconds at most), scaled into the frame, encoded to H.264; the theme's music, when
 * there is one (16-bit PCM, as the tunes the app bundles are), is encoded to AAC as the sound
 * track, looped or cut to the movie's length.
 */
class SlideshowMovieWriter {

    /**
     * Called on the writing thread after each item, with the share of items finished: with 3
     * items, 33, 66 and then 100.
     */
    interface ProgressListener {
        void onProgress(int percent);
    }

    private static final String TAG = "SlideshowMovieWriter";
    /**
     * toYuv and the 4:2:0 buffer size assume both sides are even.
     */
    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    static final int FRAME_RATE = 15;
    /**
     * At 15 fps a photo yields 30 frames and a video at most 75.
     */
    static final long PHOTO_MS = 2000;
    static final long MAX_VIDEO_MS = 5000;
    /**
     * Each dequeue waits up to 10 ms. The 500-try input loops therefore give up after about 5 s,
     * and the 100 idle polls at end of stream wait about 1 s.
     */
    private static final long TIMEOUT_US = 10000;

    private final List<VZMediaDescriptorBuilder.MediaItem> items;
    private final String musicPath;
    private final File output;
    /**
     * Volatile so that the loops in write, encodeMusic and writeMusic see a cancel made on another
     * thread.
     */
    private volatile boolean cancelled;

    private MediaMuxer muxer;
    /**
     * Both stay -1 until drain adds the tracks; audioTrack stays -1 when there is no AAC format.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    /**
     * pcmFormat is set by openMusic and read by encodeMusic. musicFormat is set by drainMusic and
     * must exist before drain starts the muxer.
     */
    private MediaFormat pcmFormat;
    private MediaFormat musicFormat;
    /** The music's AAC samples and their times, waiting for the video to be written. */
    private final ArrayList<byte[]> musicSamples = new ArrayList<>();
    /**
     * Parallel to musicSamples, one presentation time per sample at the same index.
     */
    private final ArrayList<Long> musicTimesUs = new ArrayList<>();
    private boolean muxerStarted;
    private int colorFormat;

    SlideshowMovieWriter(List<VZMediaDescriptorBuilder.MediaItem> items, String musicPath, File output) {
        this.items = items;
        this.musicPath = musicPath;
        this.output = output;
    }

    void cancel() {
        // Seen at the next frame in write. encodeMusic ends its stream early instead, and write
        // still continues until its first frame check returns "cancelled".
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * @return null when the movie is written, else what went wrong
     */
    String write(ProgressListener listener) {
        MediaCodec encoder = null;
        MediaExtractor music = null;
        try {
            music = openMusic();
            if (music != null) {
                // The music length uses the same per-item frame counts as the video loop, so the
                // sound ends with the last frame. A photo plus a 3.5 s video gives 30 + 52 = 82
                // frames, and 82 * 1000000 / 15 = 5466666 µs.
                long frames = 0;
                for (VZMediaDescriptorBuilder.MediaItem item : items) {
                    frames += lengthMs(item) * FRAME_RATE / 1000;
                }
                encodeMusic(music, frames * 1000000L / FRAME_RATE);
            }
            // The muxer is created after the music is encoded because drain adds the audio track
            // only if musicFormat is already known when the video format arrives.
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            colorFormat = pickColorFormat(encoder);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // An interval of 1 puts a key frame at least every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // 640*360 luma bytes (230400) plus two quarter-size chroma planes (57600 each) make
            // 345600 bytes.
            byte[] yuv = new byte[WIDTH * HEIGHT * 3 / 2];
            long frameIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                VZMediaDescriptorBuilder.MediaItem item = items.get(i);
                long frames = lengthMs(item) * FRAME_RATE / 1000;
                Bitmap frame = null;
                for (long f = 0; f < frames; f++) {
                    if (cancelled) {
                        return "cancelled";
                    }
                    // A photo is drawn once; a video gets a new picture at each whole second.
                    if (frame == null || (item.getType() == VZMediaDescriptorBuilder.MediaType.VIDEO && f % FRAME_RATE == 0)) {
                        // The frame number is turned into the item's own time: f = 15 gives 1000
                        // ms and f = 30 gives 2000 ms.
                        frame = drawFrame(item, f * 1000 / FRAME_RATE);
                        toYuv(frame, yuv);
                    }
                    // Times come from frameIndex, which runs across all items, so the items follow
                    // without gaps. Frame 31 is at 2066666 µs.
                    queueFrame(encoder, info, yuv, frameIndex * 1000000L / FRAME_RATE, false);
                    frameIndex++;
                    // A non-blocking drain after each frame frees output buffers so that the
                    // encoder keeps taking input.
                    drain(encoder, info, false);
                }
                // The listener must not be null. The division is safe because it runs only inside
                // the loop, where items is not empty.
                listener.onProgress((i + 1) * 100 / items.size());
            }
            // An empty end-of-stream buffer, timed just after the last frame.
            queueFrame(encoder, info, null, frameIndex * 1000000L / FRAME_RATE, true);
            drain(encoder, info, true);
            // muxerStarted becomes true only when the encoder reported its output format, for
            // example never when items is empty.
            if (!muxerStarted) {
                return "no video was encoded";
            }
            writeMusic();
            return null;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "write failed", e);
            return e.toString();
        } finally {
            // stop can throw when the codec is in an error state, so release still runs after it.
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (RuntimeException ignored) {
                }
                encoder.release();
            }
            if (music != null) {
                music.release();
            }
            if (muxer != null) {
                try {
                    // A muxer that was never started is only released, since stopping it would
                    // throw.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (RuntimeException ignored) {
                }
                muxer.release();
            }
        }
    }

    private static long lengthMs(VZMediaDescriptorBuilder.MediaItem item) {
        // Videos are clamped to 1 to 5 s: a 400 ms clip counts as 1000 ms (15 frames) and a 12 s
        // clip as 5000 ms.
        return item.getType() == VZMediaDescriptorBuilder.MediaType.PHOTO ? PHOTO_MS
                : Math.max(1000, Math.min(MAX_VIDEO_MS, item.getDuration()));
    }

    private MediaExtractor openMusic() throws IOException {
        if (musicPath == null || !new File(musicPath).exists()) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(musicPath);
        for (int t = 0; t < extractor.getTrackCount(); t++) {
            MediaFormat format = extractor.getTrackFormat(t);
            // Only a raw PCM track is taken; a file whose tracks are all compressed gives a movie
            // without sound. The extractor stays open and write releases it.
            if (MediaFormat.MIMETYPE_AUDIO_RAW.equals(format.getString(MediaFormat.KEY_MIME))) {
                extractor.selectTrack(t);
                pcmFormat = format;
                return extractor;
            }
        }
        extractor.release();
        return null;
    }

    /**
     * Encodes the music's PCM to AAC until it is as long as the movie, looping it. The muxer needs
     * the AAC format before it starts, so this runs before the video.
     */
    private void encodeMusic(MediaExtractor music, long durationUs) throws IOException {
        int sampleRate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer sample = ByteBuffer.allocate(256 * 1024);
            // Bytes per second of 16-bit PCM: 44.1 kHz stereo gives 176400.
            long bytesPerSecond = 2L * channels * sampleRate;
            // Dividing before multiplying keeps the total at whole sample frames. 5466666 µs at
            // 44.1 kHz stereo gives 241079 frames, or 964316 bytes.
            long total = durationUs * sampleRate / 1000000 * 2 * channels;
            long queued = 0;
            // Tells an empty track from the end of a full pass, so reaching the end right after
            // seeking to the start breaks out instead of seeking forever.
            boolean readSinceStart = false;
            while (queued < total && !cancelled) {
                sample.clear();
                int size = music.readSampleData(sample, 0);
                if (size < 0) {
                    if (!readSinceStart) {
                        break;
                    }
                    // Loop the music from its start.
                    readSinceStart = false;
                    music.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    continue;
                }
                readSinceStart = true;
                // The last read is cut so that exactly total bytes are queued.
                size = (int) Math.min(size, total - queued);
                // A read sample may be larger than one input buffer, so it is spread over several
                // buffers, each timed by its own byte offset.
                for (int offset = 0; offset < size; ) {
                    int index = dequeueMusicInput(encoder, info);
                    ByteBuffer input = encoder.getInputBuffer(index);
                    input.clear();
                    int length = Math.min(input.remaining(), size - offset);
                    input.put(sample.array(), offset, length);
                    // Time comes from the bytes queued so far: byte 88200 at 176400 B/s is 500000
                    // µs. queued keeps counting across loops, so times keep rising after a seek.
                    encoder.queueInputBuffer(index, 0, length, (queued + offset) * 1000000L / bytesPerSecond, 0);
                    offset += length;
                    drainMusic(encoder, info, false);
                }
                queued += size;
                music.advance();
            }
            // The end-of-stream buffer carries no data and is timed at the end of the queued PCM.
            encoder.queueInputBuffer(dequeueMusicInput(encoder, info), 0, 0, queued * 1000000L / bytesPerSecond, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drainMusic(encoder, info, true);
        } finally {
            try {
                encoder.stop();
            } catch (RuntimeException ignored) {
            }
            encoder.release();
        }
    }

    private int dequeueMusicInput(MediaCodec encoder, MediaCodec.BufferInfo info) {
        int index;
        int tries = 0;
        // While no input buffer is free, outputs are drained, since the codec may hold inputs
        // until its outputs are taken.
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            if (++tries > 500) {
                throw new IllegalStateException("encoder takes no input");
            }
            drainMusic(encoder, info, false);
        }
        return index;
    }

    private void drainMusic(MediaCodec encoder, MediaCodec.BufferInfo info, boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Mid-stream the drain returns at the first empty poll. At end of stream it waits
                // for the end flag, up to about 100 empty polls.
                if (!endOfStream || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                musicFormat = encoder.getOutputFormat();
            } else if (index >= 0) {
                // Codec-config buffers are skipped because the output format read above carries
                // that data for the muxer. The rest are copied because the buffer goes back to the
                // codec.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer data = encoder.getOutputBuffer(index);
                    byte[] copy = new byte[info.size];
                    data.position(info.offset);
                    data.get(copy);
                    musicSamples.add(copy);
                    musicTimesUs.add(info.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private static int pickColorFormat(MediaCodec encoder) {
        try {
            // Takes the first format in the codec's order that toYuv can write. Semi-planar is the
            // fallback when neither is listed or the capabilities can't be read.
            int[] formats = encoder.getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).colorFormats;
            for (int f : formats) {
                if (f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                        || f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    return f;
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no codec capabilities", e);
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    /**
     * Draws the item's picture at the given time (ms) letterboxed into a WIDTH x HEIGHT frame.
     */
    private static Bitmap drawFrame(VZMediaDescriptorBuilder.MediaItem item, long timeMs) {
        Bitmap source = null;
        if (item.getType() == VZMediaDescriptorBuilder.MediaType.PHOTO) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPath(), options);
            int sample = 1;
            // Keeps doubling the sample size while the halved image still covers the frame on both
            // sides. A 4000x3000 photo stops at 4 and decodes at 1000x750, because 500 is below
            // 640.
            while (options.outWidth / (sample * 2) >= WIDTH && options.outHeight / (sample * 2) >= HEIGHT) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            source = BitmapFactory.decodeFile(item.getPath(), options);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(item.getPath());
                // CLOSEST_SYNC returns the nearest sync frame, which may lie before or after
                // timeMs. A null result leaves the frame black.
                source = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                Log.w(TAG, "no frame from " + item.getPath(), e);
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0) {
            // Fits the whole picture and centres it. 1000x750 scales by min(0.64, 0.48) = 0.48 to
            // 480x360, placed at x 80 to 560.
            float scale = Math.min((float) WIDTH / source.getWidth(), (float) HEIGHT / source.getHeight());
            int w = Math.round(source.getWidth() * scale);
            int h = Math.round(source.getHeight() * scale);
            Rect dst = new Rect((WIDTH - w) / 2, (HEIGHT - h) / 2, (WIDTH + w) / 2, (HEIGHT + h) / 2);
            canvas.drawBitmap(source, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return frame;
    }

    /**
     * ARGB to YUV 4:2:0, planar or semi-planar as the encoder takes it (BT.601).
     */
    private void toYuv(Bitmap frame, byte[] yuv) {
        int[] argb = new int[WIDTH * HEIGHT];
        frame.getPixels(argb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
        int frameSize = WIDTH * HEIGHT;
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int uIndex = frameSize;
        int vIndex = planar ? frameSize + frameSize / 4 : frameSize + 1;
        for (int j = 0; j < HEIGHT; j++) {
            for (int i = 0; i < WIDTH; i++) {
                int c = argb[j * WIDTH + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 in limited range: white gives (56100+128)>>8 = 219, plus 16 =
                // 235, with U and V both 128. The shifts on negative sums round down.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * WIDTH + i] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is taken from the top-left pixel of each 2x2 block, not averaged.
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uIndex] = (byte) Math.max(0, Math.min(255, u));
                    yuv[vIndex] = (byte) Math.max(0, Math.min(255, v));
                    // Planar output writes the U plane from frameSize and the V plane from
                    // frameSize + frameSize/4 (288000), one byte per step. Semi-planar output
                    // interleaves U and V from frameSize, two bytes per step.
                    uIndex += planar ? 1 : 2;
                    vIndex += planar ? 1 : 2;
                }
            }
        }
    }

    private void queueFrame(MediaCodec encoder, MediaCodec.BufferInfo info, byte[] yuv, long ptsUs, boolean endOfStream) {
        int index;
        int tries = 0;
        while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            if (++tries > 500) {
                throw new IllegalStateException("encoder takes no input");
            }
            drain(encoder, info, false);
        }
        ByteBuffer buffer = encoder.getInputBuffer(index);
        int size = 0;
        // A null yuv marks the end of the stream and queues zero bytes.
        if (yuv != null) {
            buffer.clear();
            size = Math.min(yuv.length, buffer.capacity());
            buffer.put(yuv, 0, size);
        }
        encoder.queueInputBuffer(index, 0, size, ptsUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    private void drain(MediaCodec encoder, MediaCodec.BufferInfo info, boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++idle > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Both tracks must be added before start, so this happens once, when the video
                // format first arrives. Music that has no AAC format at this point is left out.
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (musicFormat != null) {
                    audioTrack = muxer.addTrack(musicFormat);
                }
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec-config data is not written as a sample, because the track's format
                    // already carries it.
                    info.size = 0;
                }
                if (info.size > 0 && muxerStarted) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(videoTrack, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Writes the music's AAC samples into the movie's sound track.
     */
    private void writeMusic() {
        // The muxer can only have started with the video track added, so a missing audio track
        // means no sound track is written.
        if (audioTrack < 0) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < musicSamples.size() && !cancelled; i++) {
            byte[] data = musicSamples.get(i);
            // AAC frames decode on their own, so each is marked a key frame. Their times start at
            // 0, as the video's do.
            info.set(0, data.length, musicTimesUs.get(i), MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(audioTrack, ByteBuffer.wrap(data), info);
        }
    }
}
