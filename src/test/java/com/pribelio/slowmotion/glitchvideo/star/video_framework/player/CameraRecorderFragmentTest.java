package com.pribelio.slowmotion.glitchvideo.star.video_framework.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.camera.CameraView;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.RecordingPreset;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraRecorderFragmentTest.StereoMic.class)
public class CameraRecorderFragmentTest {

    /**
     * The device's microphone: 44.1 kHz stereo 16-bit at its real pace, a quiet tone. (The
     * default shadow sizes stereo buffers as if mono, so AudioRecord refuses them.)
     */
    @Implements(AudioRecord.class)
    public static class StereoMic {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (1000 * Math.sin(i / 20.0));
            }
            try {
                Thread.sleep(size * 1000L / (44100 * 2));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private CameraRecorderFragment fragment;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, copy);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new CameraRecorderFragment();
        fragment.setCameraListener((CameraView.CameraViewCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{CameraView.CameraViewCallback.class},
                (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.cameraSurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void opensTheCameraAndRecordsAnMp4() throws Exception {
        fragment.initCamera();
        fragment.applyParameters(AppUtils.getDefaultTheme());
        idle(300);
        assertTrue(fragment.isCameraOpen());
        assertTrue(events.toString(), events.contains("onCameraOpened"));
        assertFalse(fragment.isPreviewing());

        File out = new File(tmp.getRoot(), "clip.mp4");
        fragment.startRecording(out.getPath(), true);
        idle(1200);
        assertTrue(fragment.getRecordedTime() >= 1000000);
        fragment.pauseRecording();
        idle(200);
        long paused = fragment.getRecordedTime();
        idle(1000);
        assertEquals(paused, fragment.getRecordedTime());
        fragment.resumeRecording();
        fragment.stopCamera();
        // The file is reported once scanned, or after the encoder's 8 s fallback.
        for (int i = 0; i < 200 && !events.contains("didStopRecording"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(events.toString(), events.contains("didStopRecording"));
        assertTrue(out.length() > 0);
        assertEquals(out.getPath(), fragment.getFilePath());
    }
}
