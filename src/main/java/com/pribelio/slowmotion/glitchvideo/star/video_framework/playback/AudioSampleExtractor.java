package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.globaldelight.multimedia.b.e;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AudioDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AudioFileDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Decodes the movie's audio track one sample at a time and passes the 16-bit PCM, with the music
 * of EXTERNAL_MUSIC mixed in, through the controller's audio filter. The movie path comes from
 * the extra data under MOVIE_LIST.
 */
class AudioSampleExtractor implements AudioDecoder.Callback {
    private static final long TIMEOUT_US = 10000;

    private final AudioExtractor.ExtractionListener listener;
    private final PlaybackController controller;
    private final PlaybackClock clock;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private HashMap<String, Object> extraData;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private int streamIndex = -1;
    private boolean inputDone;
    private boolean ended;
    private AudioFileDecoder music;
    private Object musicSource;
    private byte[] musicPcm;
    private short[] musicShorts = new short[0];
    private short[] samples = new short[0];
    private FileOutputStream output;

    AudioSampleExtractor(AudioExtractor.ExtractionListener listener, PlaybackController controller,
                         PlaybackClock clock, HashMap<String, Object> extraData) {
        this.listener = listener;
        this.controller = controller;
        this.clock = clock;
        this.extraData = extraData;
    }

    /** Opens the movie's audio track; without one the listener hears onPlaybackStopped at once. */
    void setup(e context, HashMap<String, Object> extraData) {
        this.extraData = extraData;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource((String) extraData.get("MOVIE_LIST"));
            for (int i = 0; i < extractor.getTrackCount() && streamIndex < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    streamIndex = i;
                }
            }
            if (streamIndex >= 0) {
                openTrack();
            } else {
                ended = true;
                listener.onPlaybackStopped();
            }
        } catch (IOException | RuntimeException ex) {
            ended = true;
            listener.onError("Couldn't read audio track");
        }
    }

    void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    void setStreamIndex(int index) {
        if (index == streamIndex || extractor == null) {
            return;
        }
        extractor.unselectTrack(streamIndex);
        streamIndex = index;
        try {
            openTrack();
        } catch (IOException ex) {
            listener.onError("Couldn't read audio track");
        }
    }

    void resync() {
        clock.timeBaseSet = false;
    }

    void seekTo(long timeUs) {
        if (extractor != null) {
            extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }
        if (music != null) {
            music.seekTo(timeUs / 1000);
        }
        ended = false;
        inputDone = false;
    }

    void flush() {
        if (codec != null) {
            try {
                codec.flush();
            } catch (IllegalStateException ignored) {
            }
        }
        inputDone = false;
    }

    /** Switches the music to EXTERNAL_MUSIC (a file path or a raw resource id; null removes it). */
    void applyParams(HashMap<String, Object> params) throws IOException {
        Object source = params.get("EXTERNAL_MUSIC");
        if (source == null ? musicSource == null : source.equals(musicSource)) {
            return;
        }
        if (music != null) {
            music.release();
            music = null;
        }
        musicSource = source;
        if (source instanceof String) {
            music = new AudioFileDecoder(this, 0);
            music.setDataSource(new File((String) source));
        } else if (source instanceof Integer) {
            // A bundled tune is copied to a file first, as the recorder does.
            File tune = new File(MediaAssetManager.getRootPath() + MediaAssetManager.vizTunesDir, source + ".mp3");
            AppUtils.copyRawResource(tune, (Integer) source);
            music = new AudioFileDecoder(this, 0);
            music.setDataSource(tune);
        }
    }

    /** Decodes and plays the next piece of audio; at the end reports onPlaybackStopped once. */
    void extractNext() {
        if (ended || codec == null) {
            waitIdle();
            return;
        }
        // The extractor thread is woken by interrupts; its flags say why, so a pending interrupt
        // must not cut the codec's waits short here.
        Thread.interrupted();
        if (!inputDone) {
            inputDone = CodecWrapper.queueSample(codec, extractor, TIMEOUT_US);
        }
        int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            listener.onOutputFormatChanged(codec.getOutputFormat());
        } else if (out >= 0) {
            ByteBuffer data = codec.getOutputBuffer(out);
            data.position(info.offset);
            data.limit(info.offset + info.size);
            byte[] pcm = new byte[info.size];
            data.get(pcm);
            codec.releaseOutputBuffer(out, false);
            if (pcm.length > 0) {
                play(pcm, info.presentationTimeUs);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                ended = true;
                listener.onPlaybackStopped();
            }
        }
    }

    void reset() {
        seekTo(0);
        flush();
        resync();
    }

    void setOutputFile(File file) {
        try {
            if (output != null) {
                output.close();
            }
            output = file == null ? null : new FileOutputStream(file);
        } catch (IOException ex) {
            output = null;
            listener.onError("Couldn't open " + file);
        }
    }

    void release() {
        if (codec != null) {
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
        if (music != null) {
            music.release();
            music = null;
        }
        setOutputFile(null);
        listener.onAudioDecoderReleased(streamIndex);
    }

    private void openTrack() throws IOException {
        extractor.selectTrack(streamIndex);
        MediaFormat format = extractor.getTrackFormat(streamIndex);
        if (codec != null) {
            codec.release();
        }
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        inputDone = false;
        listener.onStreamStart();
    }

    private void play(byte[] pcm, long ptsUs) {
        listener.onSampleDecoded(pcm, 0, pcm.length, ptsUs, info.flags);
        if (samples.length != pcm.length / 2) {
            samples = new short[pcm.length / 2];
        }
        ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        short[] mix = null;
        if (music != null) {
            musicPcm = null;
            music.setBufferSize(pcm.length);
            music.decodeNext();
            if (musicPcm != null) {
                if (musicShorts.length != musicPcm.length / 2) {
                    musicShorts = new short[musicPcm.length / 2];
                }
                ByteBuffer.wrap(musicPcm).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(musicShorts);
                mix = musicShorts;
            }
        }
        controller.mixAudio(samples, ptsUs, mix);
        if (output != null) {
            try {
                output.write(pcm);
            } catch (IOException ex) {
                listener.onError("Couldn't write audio");
            }
        }
    }

    private void waitIdle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
            // pause, resume and stop interrupt the loop; their flags say what to do next
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
    }

    @Override
    public void onAudioData(byte[] audioData, int bufferSize, int samples, long presentationTimeUs, int size) {
        musicPcm = audioData;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onTick(int currentTimeMs) {
    }

    @Override
    public void rewind() {
        music.seekTo(0);
    }
}
