/*
 * Records the rendered preview into a movie file on a dedicated encoder thread with its own
 * Looper. startEncoding starts that thread, waits until its EncoderHandler exists and then creates
 * a MovieMuxer. configure queues message 0, which builds an EGL context, a window surface on the
 * muxer's input surface and a PlaybackController. Each onFrameReady call queues message 14, and
 * renderFrame draws the latest SurfaceTexture image through the controller and drains the video
 * encoder, while audio arrives through the sink callbacks and is written to the same muxer. Once
 * the video finish and, unless noAudio is set, the audio finish are both counted, the encoder
 * releases its resources, quits the looper and reports the saved file to the listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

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
import com.globaldelight.multimedia.encoder.MovieMuxer;
import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.Angle;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AudioEncodeSink;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlViewport;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.WindowSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.AudioRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

class MovieEncoder implements AudioEncodeSink.AudioEncodeCallback, AudioRecorder.AudioSink, Runnable {
	private static final String TAG = "h";
	private MovieMuxer muxer;
	private PlaybackController playback;
	private WindowSurface windowSurface;
	private GlViewport viewport;
	/**
	 * Scratch 4x4 matrices, reused for every frame so rendering allocates no arrays.
	 */
	private final float[] matrix;
	/**
	 * ready is true only while the encoder looper runs (set in run, cleared when it ends);
	 * threadStarted blocks a second start; configured is cleared in checkAllFinished so the next
	 * configure builds the encoder again.
	 */
	private boolean ready, skipScan, threadStarted, configured;
	private int defaultEffect = 0;
	private String outputPath;
	private final FrameTransformer renderer;
	private EglCore eglCore;
	private int filterIndex, orientation;
	private boolean flip;
	private EncoderListener listener;
	private volatile EncoderHandler handler;
	private final Object startLock = new Object(), mainLock = new Object(), frameLock = new Object();
	/**
	 * -1 means no frame or audio buffer has been seen yet; the first one seen becomes the zero
	 * point for later timestamps.
	 */
	private long baseTimestamp = -1L, audioBaseTime = -1L;
	/**
	 * Filter id stored by applyFilter while no PlaybackController exists; prepareEncoder applies
	 * it later. -1 means none.
	 */
	private int pendingEffect = -1;
	private boolean noAudio = false;
	private final float[] transformMatrix, outMatrix;
	/**
	 * Reused buffer for byte-to-short conversion: 2048 shorts hold 4096 bytes, and the buffer is
	 * resized whenever a buffer of another size arrives.
	 */
	private short[] pcmShorts = new short[2048];

	public void setDefaultEffect(int effectID) {
		this.defaultEffect = effectID;
	}

	void setEffectAmount(int effectID, float amount) {
		this.playback.setEffectWithAmount(Angle.fromValue(effectID), amount);
	}

	void setFlip(boolean flip) {
		this.flip = flip;
	}

	/**
	 * Static, so every instance shares them: each constructor sets expectedFinishes, and
	 * startEncoding resets finishedCount.
	 */
	private static int expectedFinishes, finishedCount;

	MovieEncoder(EncoderListener listener, FrameTransformer renderer, boolean noAudio) {
		this.transformMatrix = new float[16];
		this.outMatrix = new float[16];
		this.matrix = new float[16];
		if (!noAudio) {
			// With audio, both the video finish and the audio finish must be counted before the
			// file is closed.
			expectedFinishes = 2;
		} else {
			expectedFinishes = 1;
		}
		this.noAudio = noAudio;
		this.renderer = renderer;
		this.listener = listener;
		this.timeScaler = new TimeScaler(1);
	}

	/**
	 * Blocks the caller until run() has created the handler. If the thread is already running,
	 * the call is ignored and no new muxer is created.
	 */
	void startEncoding(File output) {
		if (this.threadStarted) {
			return;
		}
		// The path is kept for the media scan and the fallback notification in notifySaved.
		this.outputPath = output.getAbsolutePath();
		(new Thread(this, "DZMovieEncoder")).start();
		this.threadStarted = true;

		synchronized (this.startLock) {
			// The loop re-checks ready, so a wake-up that comes before run() sets it does not let
			// the caller go on with a null handler.
			while (!this.ready) {
				try {
					this.startLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		// Reset for each recording, so the next audio buffer becomes time zero and both finishes
		// are counted again from 0.
		this.audioBaseTime = -1L;
		finishedCount = 0;
		this.createMuxer(output);
	}

	void configure(EncoderConfig config) {
		// Before run() sets ready the handler does not exist yet, so the config is dropped rather
		// than queued.
		if(!this.ready) {
			return;
		}
		// The next rendered frame becomes presentation time zero.
		this.baseTimestamp = -1L;
        HashMap<String, Object> data = new HashMap<>();
        data.put("Config", config);
        data.put("Filter", config.filter);
        // The handler reads the config back out of the map by its "Config" key.
        this.handler.sendMessage(this.handler.obtainMessage(0, data));
	}

	void finishRecording() {
		// The handler is null once the looper has quit, and then the call does nothing.
		if (this.handler != null) {
			this.handler.sendMessage(this.handler.obtainMessage(1));
		}
	}

	// Wait for the render thread to catch up with queued frames, bounded in time.
	private void waitForFrames() {
		// Bounded at 2500 sleeps of 3 ms, about 7.5 s; after that the frame is queued anyway.
		int counter = 0;
		try {
			while (framesQueued.get() > framesDone.get()) {
				Thread.sleep(3);
				if (++counter > 2500) {
					return;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the caller's thread; the work on the frame is handed to the encoder thread as
	 * message 14.
	 */
	synchronized void onFrameReady(SurfaceTexture st, long timestamp) {
		if (!this.ready) {
			return;
		}
		st.getTransformMatrix(transformMatrix);
		// Only for the first frame after baseTimestamp was reset: the listener it attaches wakes
		// awaitFrame through frameLock whenever a new image arrives.
		if (baseTimestamp == -1L) {
			surfaceTexture = st;
			surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
	            @Override
	            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
	                synchronized (MovieEncoder.this.frameLock) {
						MovieEncoder.this.frameLock.notify();
	                }
	            }
	        });
		}
		// Scaled by 1000 before it is queued, e.g. 33,333 becomes 33,333,000.
		timestamp *= 1000L;
		// Holds the producer back while the encoder thread still has unrendered frames, so frames
		// do not pile up in the message queue.
		this.waitForFrames();
		framesQueued.incrementAndGet();
		// The 64-bit timestamp is split across arg1 (high) and arg2 (low).
		this.handler.sendMessage(this.handler.obtainMessage(14, (int) (timestamp >> 32), (int) timestamp));
	}

	public void setOrientation(int rotation) {
		if (!this.ready) {
			return;
		}
		this.storeOrientation(rotation);
	}

	void sendKey(int key) {
		if (this.handler != null) {
			this.handler.sendMessage(this.handler.obtainMessage(6, key));
		}
	}

	void queueFilter(int filter) {
		this.applyFilter(filter);
	}

	void setMedia(int loopCount, MediaItem item) {
		if (this.handler != null) {
			this.handler.sendMessage(this.handler.obtainMessage(15, loopCount));
			this.handler.sendMessage(this.handler.obtainMessage(16, item));
		}

	}

	/**
	 * Runs on the encoder thread for message 0. The configured flag turns later configs into
	 * no-ops until checkAllFinished clears it, and the viewport covers the full output size.
	 */
	private void initEncoder(EncoderConfig config) {
		if (!this.configured) {
			this.prepareEncoder(config.eglContext, config.width, config.height, config.frameRate, config.filter, config.params);
			this.viewport = new GlViewport();
			this.viewport.setBounds(0, 0, config.width, config.height);
			this.configured = true;
		}
	}

	private void onVideoFinished() {
		this.muxer.finishVideo();
		// Counted on the encoder thread, as the audio finish is.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				++finishedCount;
				MovieEncoder.this.checkAllFinished();
			}
		});
	}

	/**
	 * Latches the newest image into the texture, then waits at most 100 ms for the next
	 * frame-available notify; a timeout just lets rendering go on.
	 */
	private void awaitFrame() {
		try {
			if (surfaceTexture != null) {
				surfaceTexture.updateTexImage();
			}

			synchronized (this.frameLock) {
				this.frameLock.wait(100L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the encoder thread for message 14. Presentation time is relative to the first frame
	 * rendered since baseTimestamp was reset, e.g. timestamps 5,000,000 then 5,033,000 give 0 and
	 * 33,000.
	 */
	private void renderFrame(long timestamp) {
		long targetTimestamp = 0;

		try {
			try {
				this.awaitFrame();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			if (baseTimestamp == -1L) {
				baseTimestamp = timestamp;
			}

			targetTimestamp = timestamp - baseTimestamp;
			surfaceTexture.getTransformMatrix(transformMatrix);
			// While playing, the renderer transform goes in as the output matrix next to the
			// SurfaceTexture matrix; otherwise the renderer folds the SurfaceTexture matrix into
			// outMatrix and the identity-loaded matrix is passed as the second one.
			if (playback.isPlaying()) {
				renderer.loadMatrix(GlUtil.IDENTITY_MATRIX, matrix);
				renderer.applyTransform(matrix, outMatrix, true);
				playback.drawFrameWithTransform(orientation, transformMatrix, outMatrix);
			} else {
				renderer.loadMatrix(GlUtil.IDENTITY_MATRIX, matrix);
				renderer.multiplyTransform(transformMatrix, outMatrix);
				playback.drawFrameWithTransform(orientation, outMatrix, matrix);
			}

			this.windowSurface.setPresentationTime(targetTimestamp);
			// The viewport overlay is drawn only when flip is set.
			if (this.viewport != null && flip) {
				this.viewport.draw();
			}

			// The swap submits the frame to the encoder's input surface; draining with false pulls
			// out encoded output without ending the stream.
			this.windowSurface.swapBuffers();
			this.muxer.drainEncoder(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so framesDone catches up even when drawing throws; otherwise
			// waitForFrames would wait out its full bound on every later frame.
			framesDone.incrementAndGet();
		}

	}

	/**
	 * Runs on message 1 from finishRecording. The finish is counted even if the final drain
	 * fails.
	 */
	private void onAudioFinished() {
		try {
			// Draining with true ends the stream.
			this.muxer.drainEncoder(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		++finishedCount;
		this.checkAllFinished();
	}

	private void checkAllFinished() {
		// expectedFinishes is 2 with audio and 1 without. Release runs before message 5, because
		// quitting the looper ends run(), which then clears handler.
		if (finishedCount == expectedFinishes) {
			try {
				this.muxer.drainEncoder(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.configured = false;
			this.release();
			this.handler.sendMessage(this.handler.obtainMessage(5));
		}

	}

	private void storeOrientation(int orientation) {
		this.orientation = orientation;
	}

	private void rebuildFilter(EGLContext context) {
		// The EGL surface is released before its core. The window surface is then rebuilt on the
		// new core and made current before the new PlaybackController is created, so the
		// controller is built while the new context is current.
		this.windowSurface.releaseEglSurface();
		this.playback.release(false);
		this.eglCore.release();
		this.eglCore = new EglCore(context, EglCore.FLAG_RECORDABLE);
		this.windowSurface.recreate(this.eglCore);
		this.windowSurface.makeCurrent();
		this.filterIndex = 0;
		this.playback = new PlaybackController(this.filterIndex, this, FilterListFactory.NO_AUDIO_EFFECT);
		this.playback.setEffect(Angle.fromValue(this.defaultEffect));
	}

	private void dispatchKey(int key) {
		if (this.playback != null) {
			this.playback.dispatchKey(key);
		}
	}

	/**
	 * Code 49 selects speed mode 2, code 50 mode 0 and every other code mode 1; the code itself
	 * also becomes the filter index.
	 */
	void onKey(int code) {
		switch (code) {
		case 49:
			this.timeScaler.setSpeedMode(2);
			break;
		case 50:
			this.timeScaler.setSpeedMode(0);
			break;
		default:
			this.timeScaler.setSpeedMode(1);
		}

		this.playback.setFilterIndex(code);
	}

	private void applyFilter(int filter) {
		// Unknown ids, for which the factory returns null, are ignored once a controller exists.
		this.pendingEffect = -1;
		HashMap<String, Object> params = FilterListFactory.getFilterById(filter);
		if (this.playback == null) {
			this.pendingEffect = filter;
			Log.e(TAG, "effect manager null" + this.pendingEffect);
		} else if (params != null) {
			this.playback.setFilterParams(params);
		}

	}

	private void applyParams(HashMap<String, Object> params) {
		if (this.playback != null) {
			this.playback.setFlavourInfo(params);
		}
	}

	private void applyMediaItem(MediaItem item) {
		if (this.playback != null) {
			this.playback.setPlaybackMode(item);
		}
	}

	private void applyLoopCount(int loopCount) {
		if (this.playback != null) {
			this.playback.setLoopCount(loopCount);
		}

	}

	private void writeAudio(byte[] data, long presentationTime) {
		if (this.muxer != null) {
			this.muxer.writeAudio(data, presentationTime);
		}
	}

	private void createMuxer(File destinationPath) {
		this.skipScan = false;
		// The muxer gets an audio track only when noAudio is false, and it asks the listener
		// whether a path is accepted.
		this.muxer = new MovieMuxer(destinationPath, new MovieMuxer.Callback() {
			@Override
			public boolean acceptPath(String path) {
				return MovieEncoder.this.listener.isPathAccepted(path);
			}
		}, !this.noAudio, true);
	}

	private void prepareEncoder(EGLContext sharedContext, int width, int height, int frameRate, int filter, HashMap<String, Object> params) {
		try {
			this.baseTimestamp = -1L;
			// The muxer must be prepared before its input surface is requested. The window surface
			// wraps that surface, so GL drawing after makeCurrent feeds the video encoder.
			this.muxer.prepare(width, height, frameRate);
			this.eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
			Surface surface = this.muxer.getInputSurface();
			this.windowSurface = new WindowSurface(this.eglCore, surface, true);
			this.windowSurface.makeCurrent();
			this.filterIndex = filter;
			// The controller is created only when none exists, so a pending filter is applied once
			// and onReady fires only for a new controller.
			if (this.playback == null) {
				this.playback = new PlaybackController(this.filterIndex, this, FilterListFactory.NO_AUDIO_EFFECT);
				this.playback.setEffect(Angle.fromValue(this.defaultEffect));
				HashMap<String, Object> renderParams;
				if (this.pendingEffect != -1) {
					renderParams = FilterListFactory.getFilterById(this.pendingEffect);
					this.playback.setFilterParams(renderParams);
					this.pendingEffect = -1;
				}

				this.playback.setFlavourInfo(params);
				if (this.listener != null) {
					this.listener.onReady();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "prepareEncoder failed");
			e.printStackTrace();
		}

		// Also reached after the try block threw. If no controller was made there, one is made
		// here, so setRange below has a target.
		this.filterIndex = filter;
		if (this.playback == null) {
			this.playback = new PlaybackController(this.filterIndex, this, FilterListFactory.NO_AUDIO_EFFECT);
			this.playback.setEffect(Angle.fromValue(this.defaultEffect));
			HashMap<String, Object> renderParams;
			if (this.pendingEffect != -1) {
				renderParams = FilterListFactory.getFilterById(this.pendingEffect);
				this.playback.setFilterParams(renderParams);
				this.pendingEffect = -1;
			}

			this.playback.setFlavourInfo(params);
			if (this.listener != null) {
				this.listener.onReady();
			}
		}

		// Height is passed before width.
		this.playback.setRange(height, width);
	}

	/**
	 * Releases the GL objects and then the muxer. With skipScan set the listener gets a null path
	 * and uri at once; otherwise notifySaved reports the file.
	 */
	void release() {
		if (this.windowSurface != null) {
			this.windowSurface.release();
			this.windowSurface = null;
		}

		if (this.playback != null) {
			this.playback.release(false);
			this.playback = null;
		}

		if (this.eglCore != null) {
			this.eglCore.release();
			this.eglCore = null;
		}

		if (this.viewport != null) {
			this.viewport.release();
			this.viewport = null;
		}

		this.muxer.release();
		if (this.skipScan) {
			if (this.listener != null) {
				this.listener.onSaved(null, null);
			}
		} else {
			this.notifySaved();
		}

	}

	/**
	 * The listener is notified once. The scan callback or the 8 s fallback, whichever runs first
	 * under mainLock, clears its own copy of it, and the later one hits null and swallows it.
	 */
	private void notifySaved() {
		// A one-element array gives both anonymous callbacks the same slot, which each one clears.
		final EncoderListener[] pending = {this.listener};
		NotificationCenter.getInstance().postNotificationOnMainThread("saving complete");
		MediaScannerConnection.scanFile(AADazzleApplication.getAppContext(), new String[]{this.outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				Log.i(TAG, path + " added into : " + uri);
				synchronized (MovieEncoder.this.mainLock) {
					try {
						pending[0].onSaved(path, uri);
						pending[0] = null;
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// Fallback in case the media scanner does not report back in time.
		try {
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable action = new Runnable() {
				@Override
				public void run() {
					synchronized (MovieEncoder.this.mainLock) {

						try {
							pending[0].onSaved(MovieEncoder.this.outputPath, Uri.fromFile(new File(MovieEncoder.this.outputPath)));
							pending[0] = null;
						} catch (NullPointerException e) {
						}

					}
				}
			};
			handler.postDelayed(action, 8000L);
		} catch (NullPointerException e) {
		}

	}

	@Override
	public void onEncodeComplete() {
		this.onVideoFinished();
	}

	@Override
	public void onAudioEncoded(byte[] data, long presentationTime, long timestamp) {
		// Audio is dropped when recording without audio or when the encoder looper is not running.
		if (this.noAudio) {
			return;
		}
		if (!ready) {
			return;
		}
		// Rebased to the first buffer and scaled by 1000: buffers at 1,000 and 1,033 are written
		// at 0 and 33,000.
		if (this.audioBaseTime == -1L) {
			this.audioBaseTime = presentationTime;
		}
		presentationTime -= this.audioBaseTime;
		presentationTime *= 1000L;
		this.writeAudio(data, presentationTime);
	}

	int getCurrentPosition() {
		return this.playback.getCurrentPosition();
	}

	void mixBytes(byte[] data, long time, short[] mix) {
		if (playback != null) {

			// E.g. 8192 bytes need 4096 shorts, so the 2048-short buffer is replaced before
			// conversion.
			if (pcmShorts.length * 2 != data.length) {
				pcmShorts = new short[data.length/2];
			}

			AudioProcessor.bytesToShorts(data, pcmShorts);
			playback.mixAudio(pcmShorts, time, mix);
		}
	}

	/**
	 * The input shorts are mixed as they are; only the mix bytes are converted into the shared
	 * short buffer first.
	 */
	@Override
	public void renderBytes(short[] data, long time, byte[] mix) {
		if (this.noAudio) {
			return;
		}
		if (playback != null) {
			if (mix != null) {
				if (pcmShorts.length * 2 != mix.length) {
					pcmShorts = new short[mix.length/2];
				}
				AudioProcessor.bytesToShorts(mix, pcmShorts);
				playback.mixAudio(data, time, pcmShorts);
			} else {
				playback.mixAudio(data, time, null);
			}
		}
	}

	@Override
	public void onFinished() {
		if (playback != null) {
			playback.releaseFilter();
		}
	}

	@Override
	public void renderShorts(short[] data, long time, short[] mix) {
		if (this.noAudio) {
			return;
		}
		if (playback != null) {
			playback.mixAudio(data, time, mix);
		}
	}

	@Override
	public void run() {
		// Looper.prepare must come before the handler is created, because a Handler binds to the
		// looper of the thread that makes it. The notify under startLock releases startEncoding.
		Looper.prepare();
		synchronized (this.startLock) {
			this.handler = new EncoderHandler(this);
			this.ready = true;
			this.startLock.notify();
		}

		Looper.loop();
		// Reached after message 5 quits the looper; clearing these flags lets startEncoding launch
		// a fresh thread.
		this.threadStarted = false;
		this.ready = false;
		this.handler = null;
	}

	private static SurfaceTexture surfaceTexture;

	/**
	 * Unchanging bundle of output settings that message 0 carries to initEncoder.
	 */
	static class EncoderConfig {
		final int width, height, frameRate, filter;
		final HashMap<String, Object> params;
		final File file;
		final EGLContext eglContext;

		EncoderConfig(File outputFile, int width, int height, int frameRate, EGLContext eglContext, int filter, HashMap<String, Object> params) {
			this.file = outputFile;
			this.width = width;
			this.height = height;
			this.frameRate = frameRate;
			this.eglContext = eglContext;
			this.filter = filter;
			this.params = params;
		}

		@Override
		public String toString() {
			return "EncoderConfig: " + this.width + "x" + this.height + " @" + this.frameRate + " to '" + this.file.toString() + "' ctxt=" + this.eglContext;
		}
	}

	/**
	 * Holds the encoder only weakly, so queued messages do not keep it alive; each message's
	 * exceptions are caught so one failure does not end the encoder thread.
	 */
	private static class EncoderHandler extends Handler {
		private WeakReference<MovieEncoder> owner;

		EncoderHandler(MovieEncoder owner) {
			this.owner = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message message) {
			int message_type = message.what;
			Object obj = message.obj;

			try {
				MovieEncoder encoder = this.owner.get();
				if (encoder == null) {
					return;
				}

				switch (message_type) {
				case 0:
					encoder.initEncoder((EncoderConfig)((HashMap) obj).get("Config"));
					break;
				case 1:
					encoder.onAudioFinished();
					break;
				case 4:
					encoder.rebuildFilter((EGLContext) message.obj);
					break;
				case 5:
					// Quits this thread's looper, which ends run().
					Looper.myLooper().quit();
					break;
				case 6:
					encoder.dispatchKey((Integer) message.obj);
					break;
				case 10:
					encoder.applyParams((HashMap<String, Object>) message.obj);
					break;
				case 14:
					// The mask stops the low half's sign bit from spreading: 0x1_8000_0000 is sent
					// as arg1 1 and arg2 -2147483648, and the mask restores 0x8000_0000 before the
					// OR.
					long timestamp = ((long) message.arg1 << 32) | ((long) message.arg2 & 0xFFFFFFFFL);
					encoder.renderFrame(timestamp);
					break;
				case 15:
					encoder.applyLoopCount((Integer) message.obj);
					break;
				case 16:
					encoder.applyMediaItem((MediaItem) message.obj);
					break;
				default:
					Log.e(TAG, "handleMessage: unknown message " + message_type);
			}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private TimeScaler timeScaler;
	/**
	 * framesQueued is raised by onFrameReady and framesDone by renderFrame; their gap drives
	 * waitForFrames.
	 */
	private AtomicLong framesQueued = new AtomicLong(0), framesDone = new AtomicLong(0);

	/**
	 * onReady fires when a new PlaybackController is created, onSaved reports the finished file,
	 * and the muxer asks isPathAccepted about a path.
	 */
	interface EncoderListener {
		void onReady();
		void onSaved(String path, Uri uri);
		boolean isPathAccepted(String path);
	}
}
