/*
 * Captures microphone PCM on its own thread and, when a backing audio file is configured, decodes
 * that file in step with each mic read so both reach an AudioSink together. The constructor opens
 * the recorder, loads the file into a decoder and a looping MediaPlayer, and creates the thread.
 * start launches the thread once, pause and resume block and wake it through the thread object's
 * monitor, and stop ends the loop and joins. Decoded bytes arrive through onAudioData into a
 * shared field, which the loop converts and hands to the sink with a paused-time-corrected
 * timestamp.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.playback;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AudioDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AudioFileDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.MediaAssetManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AudioRecorder implements AudioDecoder.Callback, Runnable {

    /**
     * Receiver of each captured block. renderBytes gets mic-only data with a null mix,
     * renderShorts gets mic data plus the decoded file samples, and onFinished runs once after the
     * loop ends.
     */
    public static interface AudioSink {
        public void renderBytes(short[] buffer, long timeNsec, byte[] mixBuffer);
        public void renderShorts(short[] bufferShort, long timeNsec, short[] mixBuffer);
        public void onFinished();
    }

    /**
     * Rates tried by createFallbackRecorder, highest first.
     */
    private static int[] sampleRates = {44100, 22050, 16000, 11025, 8000};
    private static final String logTag = "";
    private AudioFileDecoder decoder;
    private MediaPlayer mediaPlayer;
    private AudioRecord recorder;
    private AudioSink sink;
    private final Thread recordThread;
    private final int mixVolumePercent;
    private final float mixGain;
    private final short[] outputBuffer = new short[2048];
    /**
     * Reused target for converting decoded bytes to shorts; run resizes it to half the decoded
     * byte length.
     */
    private short[] tempBuffer = new short[1024];
    private volatile boolean running = true;
    private volatile boolean paused = false;
    private long lastTimestamp = -1;
    private boolean hasAudioFile = false;
    /**
     * Set by onAudioData and cleared by run before decoding, so run keeps calling decodeNext until
     * one block has arrived.
     */
    private volatile boolean bufferReady = false;
    /**
     * Latest decoded block, replaced on each onAudioData; it stays null until the first block
     * arrives.
     */
    private byte[] pcmBuffer;
    private long trackStartMs;


    public AudioRecorder(AudioSink sink, HashMap<String, Object> flavourInfo) {
        try {
            // track_start_position is in seconds, so 3 becomes 3000 ms. A missing key unboxes null
            // and falls back to 0.
            trackStartMs = 1000L * (int) flavourInfo.get("track_start_position");
        } catch (NullPointerException e) {
            trackStartMs = 0;
        }
        this.sink = sink;
        // Note: first track from mic always records in stereo.
        int minBuf = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, minBuf);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            // try to find an alternative mic channel.
            recorder = createFallbackRecorder();
        }
        lastTimestamp = -1;
        // Assumed true here; loadAudioSource clears it when no usable source is given.
        hasAudioFile = true;

        loadAudioSource(flavourInfo);

        // With a file, the decoded track is mixed at full gain. Without one, the gain is zero and
        // run sends mic data alone.
        if (hasAudioFile) {
            mixVolumePercent = 100;
            mixGain = 1.0f;
        } else {
            mixVolumePercent = 0;
            mixGain = 0.f;
        }

        // The thread is created but not started here. start runs it, and a Thread can be started
        // only once, so start cannot be repeated.
        recordThread = new Thread(this, "AudioRecThrd");
    }

    /**
     * will return null if no audio recorder can be created
     */
    private AudioRecord createFallbackRecorder() {
        // Tries 5 rates × 2 encodings × 2 channel layouts, 20 combinations, with the default
        // source. It returns the first recorder that reports STATE_INITIALIZED.
        AudioRecord recorder = null;
        for (int rate : sampleRates) {         //add the rates you wish to check against
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT}) {
                for (short channelConfig : new short[] {AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO}) {
                    try {
                        Log.d(logTag, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

                        // getMinBufferSize reports ERROR_BAD_VALUE for combinations the device
                        // rejects, so those are skipped without building a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                        }
                    } catch (Exception e) {
                        Log.e(logTag, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        return null;
    }

    private void loadAudioSource(HashMap<String, Object> flavourInfo) {
        File audioFile = null;

        // An Integer is a raw resource id, copied out to an .mp3 under the asset root so it can be
        // read as a file; -1 means no track. A String is a file path. Any other value, including a
        // missing key, means no track.
        if (flavourInfo.get("FLAVOUR_AUDIO_PATH") instanceof Integer) {
            int audioId = (int) flavourInfo.get("FLAVOUR_AUDIO_PATH");

            if (audioId != -1) {

                try {
                    audioFile = new File(MediaAssetManager.getRootPath() + MediaAssetManager.vizTunesDir, audioId + ".mp3");
                    AppUtils.copyRawResource(audioFile, audioId);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                hasAudioFile = false;
            }
        } else if (flavourInfo.get("FLAVOUR_AUDIO_PATH") instanceof String) {
            if (flavourInfo.get("FLAVOUR_AUDIO_PATH").toString() != null) {
                audioFile = new File(flavourInfo.get("FLAVOUR_AUDIO_PATH").toString());
            } else {
                hasAudioFile = false;
            }
        } else {
            hasAudioFile = false;
        }

        if (hasAudioFile) {
            // The decoder and the MediaPlayer both start at trackStartMs. The player loops on its
            // own, while rewind sends the decoder back to zero.
            decoder = new AudioFileDecoder(this, 0);
            try {
                decoder.setDataSource(audioFile);
                decoder.seekTo(trackStartMs);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mediaPlayer = MediaPlayer.create(AADazzleApplication.getAppContext(), Uri.fromFile(audioFile));
            mediaPlayer.seekTo((int) trackStartMs);
            mediaPlayer.setLooping(true);
        }
    }

    public void start() {
        // Recording starts before the thread so the loop's first read does not meet a stopped
        // recorder.
        recorder.startRecording();
        paused = false;
        recordThread.start();
    }

    public void pause() {
        // Only raises the flag; the loop sees it on its next pass and waits on recordThread.
        paused = true;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        paused = false;
        synchronized (recordThread) {
            // wake up the thread blocked due to pause.
            recordThread.notify();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
    public void stop() {
        // Clearing running before the notify lets a thread waiting in pause exit. join then blocks
        // the caller until run has finished its cleanup.
        running = false;
        synchronized (recordThread) {
            // wake up the thread blocked due to pause.
            recordThread.notify();
        }

        try {
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Each pass, the mic read fills this 2048-short array.
        short[] audioData = new short[2048];
        Stopwatch stopwatch = new Stopwatch();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        while (running) {
            if (paused) {
                // Time spent waiting is added to the stopwatch and subtracted from later
                // timestamps, so paused gaps do not appear in the output timeline.
                stopwatch.markStart();
                try {
                    synchronized (recordThread) {
                        // checked under the lock, so a resume or stop that came first is not missed.
                        if (paused && running) {
                            recordThread.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopwatch.accumulate();

                // woken by a "stop"?
                if (!running) {
                    break;
                }
            }
            if (hasAudioFile) {
                bufferReady = false;
                // Decodes until onAudioData delivers a block, or until a pause or stop intervenes,
                // pairing one decoded block with one mic read.
                while (!bufferReady && running && !paused) {
                    decoder.decodeNext();
                }
            }
            // System clock in microseconds minus total paused microseconds, taken before the read.
            // A clock of 5,000,000 with 1,200,000 paused gives 3,800,000.
            lastTimestamp = stopwatch.elapsedMicros();
            int bytes = recorder.read(audioData, 0, audioData.length);
            // A negative result is an AudioRecord error code, and the pass is skipped.
            if (bytes < 0) {
                continue; // this probably shouldn't happen.
            }
            if (sink == null) {
                continue;
            }

            if (!hasAudioFile) {
                sink.renderBytes(audioData, lastTimestamp, null);
            } else {

                // Until the decoder has produced its first block, mic data is not sent to the
                // sink.
                if (pcmBuffer != null) {
                    // The conversion array must hold half as many shorts as decoded bytes; 4096
                    // bytes need 2048 shorts.
                    if (tempBuffer.length != pcmBuffer.length / 2) {
                        tempBuffer = new short[pcmBuffer.length / 2];
                    }
                    if (mixVolumePercent == 100) {
                        short[] audio = AppUtils.bytesToShorts(pcmBuffer, tempBuffer);
                        short[] mix = AppUtils.scaleVolume(audio, mixGain);
                        sink.renderShorts(audioData, lastTimestamp, mix);
                    } else {
                        short[] mic = AppUtils.scaleVolume(audioData, 1.0f - mixGain);
                        short[] audio = AppUtils.scaleVolume(AppUtils.bytesToShorts(pcmBuffer, tempBuffer), mixVolumePercent);
                        sink.renderShorts(mic, lastTimestamp, audio);
                    }
                }
            }
        }
        // Cleanup order: stop and release the file player and decoder, tell the sink it is
        // finished, then stop and release the mic.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (decoder != null) {
            decoder.release();
        }
        if (sink != null) {
            sink.onFinished();
        }
        recorder.stop();
        recorder.release();
        Log.v(logTag, "Audio recorder released");
    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }

    @Override
    public void onAudioData(byte[] audioData, int bufferSize, int samples,
                            long presentationTimeUs, int size) {
        // Keeps a reference to the decoder's array rather than a copy, and ends the decode loop in
        // run.
        pcmBuffer = audioData;
        bufferReady = true;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onTick(int currentTimeMs) {

    }

    @Override
    public void rewind() {
        // Restarts the decoded file at zero, not at trackStartMs.
        decoder.seekTo(0L);
    }


    /**
     * Chooses the decoder's output block size from a speed filter id; any id other than 49 or 50
     * uses 4096. Without an audio file nothing changes.
     */
    public void setBufferSize(int speedFilterId) {
        if (hasAudioFile) {
            // 49 selects the small buffer, 50 the large one.
            switch (speedFilterId) {
                case 49:
                    decoder.setBufferSize(2048);
                    break;
                case 50:
                    decoder.setBufferSize(8192);
                    break;
                default:
                    decoder.setBufferSize(4096);
            }
        }
    }

    /**
     * Measures time with paused intervals removed: markStart and accumulate bracket each pause,
     * and elapsedMicros subtracts their sum.
     */
    private static final class Stopwatch {
        private long startNanos = 0;
        private long accumulatedMicros = 0;

        /* package */ Stopwatch() {
        }

        /* package */ void markStart() {
            startNanos = System.nanoTime();
        }

        /* package */ void accumulate() {
            long delta = System.nanoTime() - startNanos;
            // Integer division drops the sub-microsecond remainder of each pause.
            accumulatedMicros += delta / 1000;
        }

        /* package */ long elapsedMicros() {
            return System.nanoTime() / 1000 - accumulatedMicros;
        }
    }
}
