/*
 * Takes processed video frames and audio from other threads and writes them to one output file
 * through a MediaWriter. Video work runs on its own looper thread: queueFrame packs each timestamp
 * into a message, and drawFrame renders the frame through a PlaybackController into an EGL surface
 * backed by the writer's input surface, then drains the encoder. startEncoding starts that thread,
 * waits for its handler and opens the writer; a later sendConfig builds the EGL surface and effect
 * manager before frames can be drawn. queueFrame holds back producers using framesQueued and
 * framesDone. The audio finish message and the video stream end are both counted on the encoder
 * thread; when the count reaches requiredFinishes, resources are released, the file is scanned,
 * the listener is told and the looper quits.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.globaldelight.multimedia.audioprocessing.AudioProcessor;
import com.globaldelight.multimedia.media.EffectTrack;
import com.globaldelight.multimedia.media.MediaItem;
import com.globaldelight.multimedia.writer.MediaWriter;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.Overlay;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.AudioRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;
import com.pribelio.slowmotion.glitchvideo.star.video.stream.StreamSource;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

//Handles encoding of processed audio and video input
public class MovieEncoder implements StreamSource.StreamSink, AudioRecorder.AudioSink, Runnable {

    //debug helper
    private static final String TAG = MovieEncoder.class.getSimpleName();
    //handler messages
    private static final int MSG_SET_CONFIG = 0;
    private static final int MSG_AUDIO_FINISHED = 1;
    private static final int MSG_SET_TEXTURE = 2;
    private static final int MSG_QUIT_ENCODER = 3;
    private static final int MSG_EFFECT_EVENT = 4;
    private static final int MSG_FLAVOUR_MAP_CHANGE = 5;
    private static final int MSG_EFFECT_FRAME = 6;
    private static final int MSG_SET_LOOP_COUNT = 7;
    private static final int MSG_SET_MEDIA_ITEM = 8;
    private static final int MSG_EFFECT_PREVIEW = 9;
    //for thread sync
    private static int requiredFinishes;        //tells number of threads needed to be called on finish
    /**
     * Static, so all instances share it; startEncoding sets it to 0, and it is only incremented on
     * the encoder thread.
     */
    private static int finishedStreams;         //tells number of threads already finished
    /**
     * Static; set on the first queueFrame after baseTimestamp is reset, then latched and sampled
     * on the encoder thread by updateTexImage and drawFrame.
     */
    private static SurfaceTexture inputSurfaceTexture;
    private final float[] projectionMatrix = new float[16];
    private final Object completionLock = new Object();
    private final Object frameLock = new Object();
    private final Object startLock = new Object();
    /**
     * Backpressure counters: queueFrame increments framesQueued after waiting, and drawFrame
     * increments framesDone, so their difference is the number of frames sent but not yet drawn.
     */
    private final AtomicLong framesQueued = new AtomicLong(0L);
    private final AtomicLong framesDone = new AtomicLong(0L);
    private final MatrixHelper matrixHelper;
    private final float[] texMatrix = new float[16];
    private final float[] adjustedMatrix = new float[16];
    private boolean audioDisabled;
    private Overlay overlay;
    private EncoderListener listener;               //sends back the output file post finishing
    private PlaybackController effectManager;       //performs the effects on the input raw frames
    private String outputPath;
    private boolean cancelled;
    private EglCore eglCore;                        //egl context for encoder
    private EglSurface eglSurface;                  //window surface for encoder output
    private MediaWriter mediaWriter;               //encoder object
    private int playbackSpeed;
    /**
     * -1 means no frame yet; drawFrame stores the first frame's timestamp here so output
     * presentation times start at zero, and queueFrame uses -1 to spot a first frame.
     */
    private long baseTimestamp = -1L;
    /**
     * -1 until the first audio chunk arrives; its timestamp is subtracted from later ones so audio
     * pts also start at zero.
     */
    private long firstAudioTime = -1L;
    private boolean threadStarted;
    /**
     * Volatile because run publishes it on the encoder thread while producer threads read it.
     */
    private volatile EncoderHandler handler;
    private boolean handlerReady;
    private int effectMode;
    private int rotation;
    private boolean configured;
    private boolean mirror;
    /**
     * Holds a filter id from loadEffect when no effect manager exists yet; prepareEncoder applies
     * it and clears it to -1.
     */
    private int pendingEffect = -1;
    /**
     * Scratch buffer reused across calls; it is reallocated only when the byte count is not twice
     * its length, e.g. 4096 bytes reuse the 2048 shorts, while 3000 bytes allocate 1500 shorts.
     */
    private short[] audioBuffer = new short[2048];
    private TimeScaler speedController;

    /**
     * Sets the static requiredFinishes per instance: 2 finishes (audio and video) when audio IO is
     * enabled, 1 when it is disabled.
     */
    public MovieEncoder(EncoderListener listener, MatrixHelper matrixHelper, boolean disableAudioIO) {
        this.playbackSpeed = 0;

        if (!disableAudioIO)
            requiredFinishes = 2; //this ensures the final call is made iff video and audio are done
        else requiredFinishes = 1;
        audioDisabled = disableAudioIO;

        this.matrixHelper = matrixHelper;
        this.listener = listener;
        speedController = new TimeScaler(1);
    }

    /**
     * Sets playback speed mode
     */
    public void setPlaybackSpeed(int playbackSpeed) {
        // Read only when a PlaybackController is created in prepareEncoder or initRenderer, where
        // it is passed through Orientation.fromDegrees.
        this.playbackSpeed = playbackSpeed;
    }

    /**
     * Sets rotation to respect device orientation
     */
    public void setRotationIfReady(int rotation) {
        // Rotations sent before run has published the handler are dropped, not stored.
        if (!handlerReady) return;
        setRotation(rotation);
    }

    /**
     * Sets an effect with the given amount
     */
    void setEffectParam(int type, float param) {
        // Needs effectManager, which exists only after a config has been handled on the encoder
        // thread; the type goes through Orientation.fromDegrees.
        effectManager.setEffectWithAmount(Orientation.fromDegrees(type), param);
    }

    /**
     * Handle mirroring of output
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Starts encoding to the output file
     */
    public void startEncoding(File videoFile) {
        // When the thread is already running, the call is ignored; no new writer is opened.
        if (threadStarted) return;
        // The thread is started first, and this caller then blocks until run sets handlerReady, so
        // handler is non-null when the wait ends.
        outputPath = videoFile.getAbsolutePath();
        new Thread(this, "DZMovieEncoder").start();
        threadStarted = true;
        synchronized (startLock) {
            // handlerReady is checked in a loop under startLock, the same lock run notifies under,
            // so a notify sent before this wait starts is not lost.
            while (!handlerReady) {
                try {
                    startLock.wait();
                } catch (InterruptedException ie) {
                    // The interrupt status is restored and the loop keeps waiting until
                    // handlerReady is true.
                    Thread.currentThread().interrupt();
                }
            }
        }

        // Per-recording state is reset only once the thread is up, so audio timing and the finish
        // count start fresh for this file.
        firstAudioTime = -1;
        finishedStreams = 0;
        openOutput(videoFile);

    }

    /**
     * Returns the current position of the effect manager
     */
    int getCurrentPosition() {
        return effectManager.getCurrentPosition();
    }

    /**
     * Converts the audio bytes and mixes them through the effect manager
     */
    void processAudio(byte[] audioData, long time, short[] out) {
        // Bytes are turned into shorts by AudioProcessor and mixed into out at the given time;
        // with no effect manager the call does nothing.
        if (effectManager != null) {
            if (audioBuffer.length * 2 != audioData.length) {
                audioBuffer = new short[audioData.length / 2];
            }
            AudioProcessor.bytesToShorts(audioData, audioBuffer);
            effectManager.mixAudio(audioBuffer, time, out);
        }
    }

    public void sendConfig(EncoderConfig encoderConfig) {
        if (!handlerReady) return;
        // Resetting baseTimestamp makes the next queueFrame act as a first frame: it registers the
        // frame listener again and asks for a preview latch. The handler reads only the "Config"
        // entry.
        baseTimestamp = -1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("Config", encoderConfig);
        map.put("Filter", encoderConfig.filterId);
        handler.sendMessage(handler.obtainMessage(MSG_SET_CONFIG, map));

    }

    public void requestFinish() {
        // This message counts as the audio stream's finish in onAudioFinished.
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_AUDIO_FINISHED));
    }

    /**
     * Push frames into effect chain
     */
    public synchronized void queueFrame(SurfaceTexture st, long timeStamp) {
        if (!handlerReady) return;
        // Reads the transform on the producer thread; drawFrame reads it again on the encoder
        // thread before drawing.
        st.getTransformMatrix(texMatrix);

        if (baseTimestamp == -1) {
            inputSurfaceTexture = st;
            // Each new image on the SurfaceTexture notifies frameLock.
            inputSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (frameLock) {
                        frameLock.notify();
                    }
                }
            });
            // Makes the encoder thread latch the first image via updateTexImage.
            handler.sendMessage(handler.obtainMessage(MSG_EFFECT_PREVIEW));
        }

        // The timestamp is scaled by 1000 and split into two ints, arg1 high and arg2 low, because
        // a Message holds no long. For example, 3_000_000_000 gives arg1 0 and an arg2 that is
        // negative as an int, and handleMessage masks it with 0xffffffff so it is not
        // sign-extended.
        long nsecs = 1000 * timeStamp;
        // Blocks until every earlier frame is drawn or about 7.5 s pass; the counter is bumped
        // afterwards so this frame is not counted while it waits.
        waitForFrames();
        framesQueued.incrementAndGet();
        handler.sendMessage(handler.obtainMessage(MSG_EFFECT_FRAME, (int) (nsecs >> 32), (int) nsecs));
    }

    void queueEffectUpdate(int effectId, EffectTrack.Event event) {
        // The event goes as obj; handleMessage takes its data and its time negated as the
        // duration.
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MSG_EFFECT_EVENT, effectId, 1, event));
    }

    /**
     * Applies a filter
     */
    public void selectEffect(int filterId) {
        // Runs on the caller's thread, not through the handler.
        loadEffect(filterId);
    }

    void sendMediaItem(int loopCount, MediaItem item) {
        if (handler != null) {
            // The handler runs messages in order, so the loop count is applied before the media
            // item.
            handler.sendMessage(handler.obtainMessage(MSG_SET_LOOP_COUNT, loopCount));
            handler.sendMessage(handler.obtainMessage(MSG_SET_MEDIA_ITEM, item));
        }
    }

    /**
     * Filter index 49 selects speed mode 2, 50 selects mode 0, and any other index selects mode 1;
     * the index is then passed to the effect manager.
     */
    void applyPlaybackMode(int filterIndex) {
        switch (filterIndex) {
            case 49:
                speedController.setSpeedMode(2);
                break;
            case 50:
                speedController.setSpeedMode(0);
                break;
            default:
                speedController.setSpeedMode(1);
                break;
        }
        effectManager.setFilterIndex(filterIndex);
    }


    /**
     * Releases the encoder resources and reports the result
     */
    void release() {
        // The EGL surface and effect manager are released before the EglCore they were made with,
        // and each field is nulled so a repeat call skips it.
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (effectManager != null) {
            effectManager.release(false);
            effectManager = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (overlay != null) {
            overlay.release();
            overlay = null;
        }
        // After the writer is released, a cancelled run reports onFileSaved(null, null); otherwise
        // the file is scanned and reported.
        mediaWriter.release();
        if (cancelled) {
            if (listener != null) listener.onFileSaved(null, null);
        } else {
            saveAndNotify();
        }
    }

    @Override
    public void onStreamEnded() {
        // End of the video stream from the StreamSource; it counts as one of the required
        // finishes.
        onVideoFinished();
    }

    void cancel() {
        // Only sets the flag; release checks it to decide which result to report.
        this.cancelled = true;
    }

    @Override
    public void onAudioData(byte[] audioData, long playbackTimestamp, long pts) {
        // Audio goes straight to the writer on the calling thread. The pts is the offset from the
        // first chunk times 1000: timestamps 2000 then 2500 give 0 and 500000.
        if (audioDisabled) return;
        if (!handlerReady) return;
        if (firstAudioTime == -1) firstAudioTime = playbackTimestamp;

        writeAudio(audioData, (playbackTimestamp - firstAudioTime) * 1000L);
    }

   

    @Override
    public void renderBytes(short[] audioData, long playBackPosition, byte[] byteData) {
        // Mixes audioData with the converted byteData, or with null when there are no extra bytes.
        if (audioDisabled) return;
        if (effectManager != null) {
            if (byteData != null) {
                if (audioBuffer.length * 2 != byteData.length) {
                    audioBuffer = new short[byteData.length / 2];
                }
                AudioProcessor.bytesToShorts(byteData, audioBuffer);
                effectManager.mixAudio(audioData, playBackPosition, audioBuffer);
            } else {
                effectManager.mixAudio(audioData, playBackPosition, null);
            }
        }
    }

    @Override
    public void onFinished() {
        // Releases the filter when the audio source finishes; the writer and EGL state are
        // untouched.
        if (effectManager != null) effectManager.releaseFilter();
    }

    @Override
    public void renderShorts(short[] audioData, long playBackPosition, short[] out) {
        // Mixes straight into out; unlike processAudio it does nothing when audio is disabled.
        if (audioDisabled) return;
        if (effectManager != null) {
            effectManager.mixAudio(audioData, playBackPosition, out);
        }
    }

    /**
     * Runs the encoder looper thread
     */
    @Override
    public void run() {

        // Looper.prepare must come before the Handler is built so the handler binds to this
        // thread's queue.
        Looper.prepare();
        synchronized (startLock) {
            handler = new EncoderHandler(this);
            handlerReady = true;
            startLock.notify();
        }
        // Blocks until MSG_QUIT_ENCODER quits the looper; the flags are then cleared so
        // startEncoding can start a new thread.
        Looper.loop();
        threadStarted = false;
        handlerReady = false;
        handler = null;
    }

    private void setupEncoder(EncoderConfig config) {
        // Only the first config after a finish prepares the encoder; checkFinished clears
        // configured for the next recording.
        if (!configured) {
            prepareEncoder(config.eglContext, config.width, config.height, config.bitRate, config.filterId, config.filterParams);
            // The overlay viewport matches the encoded frame size.
            overlay = new Overlay();
            overlay.setViewport(0, 0, config.width, config.height);
            configured = true;
        }
    }

    private void onVideoFinished() {
        // The writer is told about the end of video at once on the calling thread.
        mediaWriter.signalEndOfVideo();
        // finishedStreams is counted on the encoder thread for both audio and video.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishedStreams++;
                checkFinished();
            }
        });
    }

    private void updateTexImage() {
        // Latches the newest image into the texture; it runs on the encoder thread, whose EGL
        // context is current.
        inputSurfaceTexture.updateTexImage();
    }

    private void drawFrame(long timeStamp) {

        try {
            try {
                // A new image is latched only when the effect manager reports finished; any
                // exception is ignored and the frame is drawn from the texture as it stands.
                if (effectManager.isFinished()) {
                    updateTexImage();
                }
            } catch (Exception ignored) {
            }

            try {
                // The first drawn frame sets the base, so e.g. base 1_000_000_000 and a frame at
                // 1_033_000_000 give a presentation time of 33_000_000.
                if (baseTimestamp == -1) {
                    baseTimestamp = timeStamp;
                }
                long snapshotTimestamp = timeStamp - baseTimestamp;

                inputSurfaceTexture.getTransformMatrix(texMatrix);

                // While playing, the adjusted identity projection goes in as the second matrix
                // with the raw texture transform first; otherwise the texture transform is
                // adjusted and paired with the projection.
                if (effectManager.isPlaying()) {
                    matrixHelper.computeProjection(GlUtil.IDENTITY_MATRIX, projectionMatrix);
                    matrixHelper.adjust(projectionMatrix, adjustedMatrix, true);
                    effectManager.drawFrameWithTransform(rotation, texMatrix, adjustedMatrix);
                } else {
                    matrixHelper.computeProjection(GlUtil.IDENTITY_MATRIX, projectionMatrix);
                    matrixHelper.adjust(texMatrix, adjustedMatrix);
                    effectManager.drawFrameWithTransform(rotation, adjustedMatrix, projectionMatrix);
                }
                // The presentation time must be set before swapBuffers so the encoder stamps this
                // frame.
                eglSurface.setPresentationTime(snapshotTimestamp);

                // The overlay is drawn only for mirrored output.
                if (overlay != null && mirror) overlay.draw();

                eglSurface.swapBuffers();
                // Pulls any ready output without ending the stream.
                mediaWriter.drainEncoder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // framesDone rises in finally even when drawing fails, so waitForFrames in queueFrame
            // is not held up by a failed frame.
            framesDone.incrementAndGet();
        }
    }

    private void onAudioFinished() {
        try {
            // Drains with end-of-stream set, then counts the audio finish on this thread.
            mediaWriter.drainEncoder(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishedStreams++;
        checkFinished();
    }

    private void checkFinished() {
        // With audio on, the audio message and the video end each add one, and release runs only
        // at 2; both run on the encoder thread, so their order does not matter.
        if (finishedStreams == requiredFinishes) {
            try {
                mediaWriter.drainEncoder(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so the next sendConfig prepares the encoder again.
            configured = false;
            release();
            // Quit is queued after release, so messages already in the queue still run first.
            handler.sendMessage(handler.obtainMessage(MSG_QUIT_ENCODER));
        }
    }

    /**
     * Sets the rotation of the input frames if changed
     */
    private void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private void initRenderer(EGLContext eglContext) {
        // Swaps in a new shared EGL context: the surface is detached, the old manager and core are
        // released, a new core is attached and made current, and then a new manager is created in
        // mode 0.
        eglSurface.detach();
        effectManager.release(false);
        eglCore.release();
        eglCore = new EglCore(eglContext, EglCore.FLAG_RECORDABLE);
        eglSurface.setEglCore(eglCore);
        eglSurface.makeCurrent();
        effectMode = 0;
        effectManager = new PlaybackController(effectMode, this, FilterListFactory.NO_AUDIO_EFFECT);
        effectManager.setEffect(Orientation.fromDegrees(playbackSpeed));
    }

   

    private void sendEffectData(int effectId, Object paramList, long effectDuration) {
        // Events sent before an effect manager exists are dropped.
        if (effectManager == null) return;
        effectManager.dispatchEvent(effectId, paramList, effectDuration);
    }

    /**
     * Sets the filter
     */
    private void loadEffect(int filterId) {
        // If no manager exists yet, only the latest id is kept in pendingEffect.
        pendingEffect = -1;
        @SuppressWarnings("unchecked") HashMap<String, Object> effectParams = FilterListFactory.getFilterById(filterId);
        if (effectManager == null) {
            pendingEffect = filterId;
            Log.e(TAG, "effect manager null" + pendingEffect);
            return;
        }
        if (effectParams != null)
            effectManager.setFilterParams(effectParams);

    }

    private void applyEffectMap(HashMap<String, Object> effectMap) {
        if (effectManager == null) return;
        effectManager.setFlavourInfo(effectMap);
    }

    private void applyMediaItem(final MediaItem item) {
        if (effectManager == null) return;
        effectManager.setPlaybackMode(item);
    }

    private void applyLoopCount(final int loopCount) {
        if (effectManager == null) return;
        effectManager.setLoopCount(loopCount);
    }

    private void writeAudio(byte[] data, long pts) {
        // Audio that arrives before openOutput has created the writer is discarded.
        if (mediaWriter != null) {
            mediaWriter.writeAudio(data, pts);
        }
    }

    private void openOutput(File outFile) {
        // Resets cancelled for this file; the writer asks the listener whether to accept a file,
        // and gets an audio track unless audio is disabled.
        cancelled = false;
        mediaWriter = new MediaWriter(outFile, new MediaWriter.FileCallback() {
            @Override
            public boolean isFileAccepted(String file) {
                return listener.acceptFile(file);
            }
        }, !audioDisabled, true);
    }

    /**
     * The video track is prepared before its input surface is fetched, and the EGL surface is made
     * current before the PlaybackController is made, so the controller's GL work uses this
     * context. The manager block runs again after the try so a manager exists even if EGL setup
     * threw; the null check keeps onEncodingStarted to one call.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, int filterId, HashMap<String, Object> filterParams) {
        try {
            baseTimestamp = -1L;
            mediaWriter.prepareVideo(width, height, bitRate);
            eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
            Surface encoderInputSurface = mediaWriter.getInputSurface();
            eglSurface = new EglSurface(eglCore, encoderInputSurface, true);
            eglSurface.makeCurrent();
            this.effectMode = filterId;
            if (effectManager == null) {
                effectManager = new PlaybackController(this.effectMode, this, FilterListFactory.NO_AUDIO_EFFECT);
                effectManager.setEffect(Orientation.fromDegrees(playbackSpeed));
                if (pendingEffect != -1) {
                    HashMap<String, Object> effectParams = FilterListFactory.getFilterById(pendingEffect);
                    effectManager.setFilterParams(effectParams);
                    pendingEffect = -1;
                }
                effectManager.setFlavourInfo(filterParams);
                if (listener != null) {
                    listener.onEncodingStarted();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder failed");
            e.printStackTrace();
        }
        this.effectMode = filterId;
        if (effectManager == null) {
            effectManager = new PlaybackController(this.effectMode, this, FilterListFactory.NO_AUDIO_EFFECT);
            effectManager.setEffect(Orientation.fromDegrees(playbackSpeed));
            if (pendingEffect != -1) {
                HashMap<String, Object> effectParams = FilterListFactory.getFilterById(pendingEffect);
                effectManager.setFilterParams(effectParams);
                pendingEffect = -1;
            }
            effectManager.setFlavourInfo(filterParams);
            if (listener != null) {
                listener.onEncodingStarted();
            }
        }
        // Passes height then width for the video range and width then height for the audio range.
        effectManager.setRange(height, width);
        effectManager.setAudioRange(width, height);
    }

    private void saveAndNotify() {
        NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
        // Two paths report the result: scan completion and an 8 s fallback on the main thread.
        // Under completionLock the first one clears its own copy of the listener, and the later
        // call's NullPointerException is swallowed, so only one report is delivered.
        final EncoderListener[] pending = {listener};
        // The scan callback reports the real content Uri; the delayed fallback below uses a file
        // Uri if the scan has not answered within 8000 ms.
        MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(), new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                android.util.Log.i(TAG, path + " added into : " + uri);
                synchronized (completionLock) {
                    try {
                        pending[0].onFileSaved(path, uri);
                        pending[0] = null;
                    } catch (NullPointerException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        });
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (completionLock) {
                        try {
                            pending[0].onFileSaved(outputPath, Uri.fromFile(new File(outputPath)));
                            pending[0] = null;
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }, 8000);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Waits to keep up video and synchronization of encoding thread
     */
    private void waitForFrames() {
        // Polls every 3 ms and gives up after 2500 polls, about 7.5 s, so a stalled encoder thread
        // cannot block the producer forever.
        int i = 0;
        try {
            while (framesQueued.get() > framesDone.get()) {
                Thread.sleep(3);
                if (++i > 2500) return;
            }
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * onFileSaved gets null values when the run was cancelled; acceptFile is asked by the writer;
     * onEncodingStarted fires once, when the effect manager is made.
     */
    public interface EncoderListener {
        void onFileSaved(String path, Uri uri);

        boolean acceptFile(String path);

        void onEncodingStarted();
    }

    /**
     * Only width, height, bitRate, eglContext and filterParams feed prepareEncoder; filterParams
     * becomes the manager's flavour info.
     */
    public static class EncoderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final EGLContext eglContext;
        final int filterId;
        final HashMap<String, Object> filterParams;

        /**
         * Encoder configuration
         */
        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedEglContext, int filterId, HashMap<String, Object> filterParams) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            eglContext = sharedEglContext;
            this.filterId = filterId;
            this.filterParams = filterParams;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + bitRate + " to '" + outputFile.toString() + "' ctxt=" + eglContext;
        }
    }

    //thread specific handler with messages
    private static class EncoderHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the encoder alive; messages that arrive
         * after it is collected are ignored.
         */
        private WeakReference<MovieEncoder> weakEncoder;

        EncoderHandler(MovieEncoder encoder) {
            weakEncoder = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message inputMessage) {

            int what = inputMessage.what;
            Object obj = inputMessage.obj;
            try {
                MovieEncoder encoder = weakEncoder.get();
                if (encoder == null)
                    return;
                switch (what) {
                    case MSG_SET_CONFIG:
                        @SuppressWarnings("unchecked") HashMap<String, Object> configMap = (HashMap) obj;
                        encoder.setupEncoder((EncoderConfig) configMap.get("Config"));
                        break;
                    case MSG_SET_TEXTURE:
                        encoder.initRenderer((EGLContext) inputMessage.obj);
                        break;
                    case MSG_SET_LOOP_COUNT:
                        encoder.applyLoopCount((Integer) obj);
                        break;
                    case MSG_SET_MEDIA_ITEM:
                        encoder.applyMediaItem((MediaItem) obj);
                        break;
                    case MSG_EFFECT_FRAME:
                        // Rebuilds the long from arg1 as the high word and arg2 as the low word,
                        // masked to avoid sign extension.
                        encoder.drawFrame((long) inputMessage.arg1 << 32 | (long) inputMessage.arg2 & 0xffffffffL);
                        break;
                    case MSG_EFFECT_PREVIEW:
                        encoder.updateTexImage();
                        break;
                    case MSG_EFFECT_EVENT:
                        int index = inputMessage.arg1;
                        Object params = null;
                        // If obj is not a usable event, params stays null and duration stays 1;
                        // otherwise the duration is the event time negated.
                        long duration = 1;
                        try {
                            params = ((EffectTrack.Event) inputMessage.obj).data;
                            duration = -((EffectTrack.Event) inputMessage.obj).time;
                        } catch (Exception ignored) {

                        }
                        encoder.sendEffectData(index, params, duration);
                        break;
                    case MSG_FLAVOUR_MAP_CHANGE:
                        encoder.applyEffectMap((HashMap<String, Object>) inputMessage.obj);
                        break;
                    case MSG_AUDIO_FINISHED:
                        encoder.onAudioFinished();
                        break;
                    case MSG_QUIT_ENCODER:
                        // Ends Looper.loop in run, which then clears the handler and flags.
                        Looper.myLooper().quit();
                        break;
                    default:
                        Log.e(TAG, "handleMessage: unknown message " + what);
                        break;
                }

            } catch (Exception e) {
                // Each message's exception is caught here so one failure does not stop the looper.
                e.printStackTrace();
            }
        }
    }
}
