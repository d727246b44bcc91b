package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.pribelio.slowmotion.glitchvideo.star.video.playback.TimeScaler;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.playback2.FrameTimestamps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed modes: 0 slow motion (time doubled), 1 normal, 2 fast (time halved).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTimingTest {

    @Test
    public void timeScalerStretchesOrShrinksEachStepAndRestartsOnABackwardStep() {
        TimeScaler scaler = new TimeScaler(0);
        assertEquals(0, scaler.mapTime(0));
        assertEquals(80, scaler.mapTime(40));
        scaler.setSpeedMode(2);
        assertEquals(100, scaler.mapTime(80));
        scaler.setSpeedMode(1);
        assertEquals(140, scaler.mapTime(120));
        assertEquals(60, scaler.mapTime(60));
        assertEquals(80, scaler.mapTime(80));
        // A new scaler passes its first time through and scales only the steps after it.
        assertEquals(1000, new TimeScaler(0).mapTime(1000));
    }

    @Test
    public void slowMotionShowsEachFrameTwiceAndFastHalvesTheStep() {
        final List<Long> shown = new ArrayList<>();
        FrameTimestamps mapper = new FrameTimestamps(new FrameTimestamps.FrameCallback() {
            public void onStart() { }
            public void onError(String message) { }
            public void onFormatChanged(int trackIndex, int width, int height) { }
            public void onFrameOutput(MediaCodec.BufferInfo info, long timestamp) { shown.add(timestamp); }
            public void onStop() { }
        });
        MediaCodec.BufferInfo frame = new MediaCodec.BufferInfo();
        mapper.setMode(0);
        for (long pts : new long[]{0, 40}) {
            frame.presentationTimeUs = pts;
            mapper.onFrameAvailable(frame);
            mapper.onOutput(frame);
        }
        mapper.setMode(2);
        frame.presentationTimeUs = 73;
        mapper.onFrameAvailable(frame);
        mapper.onOutput(frame);

        assertEquals("[0, 0, 40, 80, 96]", shown.toString());
    }

    /** A sync clock with no one listening and no audio track. */
    private static SyncClock videoOnlyClock() {
        SyncClock clock = new SyncClock(new SyncClock.SyncListener() {
            public void onStall(long waitTimeUs) { }
            public void onResume() { }
        });
        clock.onAudioTrackRemoved();
        return clock;
    }

    @Test
    public void videoPacesTheAudioGateAtItsScaledTime() {
        SyncClock clock = videoOnlyClock();
        clock.setSpeedMode(2);

        assertTrue(clock.syncVideoFrame(0));
        long start = System.nanoTime();
        assertTrue(clock.syncVideoFrame(400000));
        // The 400 ms step plays in 200 ms at double speed.
        long waitedMs = (System.nanoTime() - start) / 1000000;
        assertTrue(waitedMs >= 190 && waitedMs < 390);
        // Audio may run up to 500 ms ahead of the shown frame, with 10 ms to spare.
        assertTrue(clock.canRenderVideo(705000, 0));
        assertFalse(clock.canRenderVideo(715000, 0));
    }

    @Test
    public void aJumpOfOverTenSecondsStallsOneFrameOnly() {
        SyncClock clock = videoOnlyClock();

        assertTrue(clock.syncVideoFrame(0));
        // The 20 s jump is held to 5 s; the next frame, 40 ms on, waits only those 40 ms.
        assertTrue(clock.syncVideoFrame(20000000));
        long start = System.nanoTime();
        assertTrue(clock.syncVideoFrame(20040000));
        assertTrue((System.nanoTime() - start) / 1000000 < 1000);
    }
}
