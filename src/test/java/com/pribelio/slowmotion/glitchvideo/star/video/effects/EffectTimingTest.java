/*
 * Robolectric tests for effect filters built by FilterFactory and drawn on a GL context with a
 * 1080x1920 viewport. Each draw is preceded by a sleep, so time-based effects move forward between
 * frames. The start helper sets orientation and a RenderType before init, and that RenderType's
 * finish callback counts into the shared finished field. The tests check FrameTimer ticking, a
 * one-shot sequence reaching its end, and a particle effect that records touches into its tag and
 * replays them in a second filter.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.pribelio.slowmotion.glitchvideo.star.video.filter.render.RenderType;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EffectTimingTest {

    private final GlContext context = new GlContext(true);
    private final FrameGeometry quad = FrameGeometry.create();
    /**
     * Counts finish() callbacks from filters made by start; JUnit builds a new test instance for
     * each test, so it begins at 0 every time.
     */
    private int finished;

    @Before
    public void setUp() {
        // Prefs are initialised with the test application before any filter is created.
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        context.setViewportSize(1080, 1920);
        context.applyViewport();
    }

    /**
     * Orientation and render type are set before init, the same order the replay test keeps when
     * it sets the tag before init.
     */
    private BaseFilter start(int id) {
        BaseFilter filter = FilterFactory.createFilter(id, context);
        filter.setOrientation(Orientation.ANGLE_0, 0f);
        filter.setRenderType(new RenderType() {
            @Override
            public void requestRender() {
            }

            @Override
            public void finish() {
                finished++;
            }
        });
        filter.init(true);
        return filter;
    }

    private void draw(BaseFilter filter, int frames, long stepMs) {
        for (int i = 0; i < frames; i++) {
            // Sleeping first means even the first frame sees stepMs of elapsed clock time after
            // init.
            SystemClock.sleep(stepMs);
            filter.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                    quad.texCoordBuffer, 1, 8);
        }
    }

    @Test
    public void timerTicksOncePerPeriodAndCountsFramesFromItsStart() {
        // The asserts fit a 40 ms period, 1000 / 25: a 40 ms sleep yields frame 1, and 40 + 120 =
        // 160 ms yields frame 4.
        FrameTimer timer = FrameTimer.create(25);
        timer.start();
        // The first tick after start reports a frame; an immediate second tick, still inside the
        // period, does not.
        assertTrue(timer.tick());
        assertFalse(timer.tick());
        SystemClock.sleep(40);
        assertTrue(timer.tick());
        // A new frame index is handed out once, then -1 until the next period passes.
        assertEquals(1, timer.takeNewFrameIndex());
        assertEquals(-1, timer.takeNewFrameIndex());
        SystemClock.sleep(120);
        // getFrameIndex counts from start: 160 ms / 40 ms = 4.
        assertEquals(4, timer.getFrameIndex());
    }

    @Test
    public void oneShotFrameSequenceAdvancesToItsEndAndFinishes() {
        BaseFilter christmas = start(46);
        // 30 frames of 50 ms cover 1500 ms, short of the sequence's end, so no finish yet.
        draw(christmas, 30, 50);
        assertEquals(0, finished);
        // Another 60 frames take the total to 90 × 50 = 4500 ms, past the end.
        draw(christmas, 60, 50);
        assertTrue(finished >= 1);
        // The expected duration is 70 × 1,000,000 / 20 = 3,500,000.
        assertEquals(70 * 1000000L / 20, christmas.getDuration());
    }

    @Test
    public void particleEffectRecordsTheTouchPathAndReplaysIt() {
        // The touch comes before start; 540,960 is the viewport centre, half of 1080 and 1920,
        // which matches the "<50,50@" entry checked below.
        Playhead.getInstance().onTouch(540, 960, 1);
        TimedEffect live = (TimedEffect) start(58);
        draw(live, 5, 40);
        assertTrue(live.player.isAnimating());
        assertFalse(live.player.getParticles().isEmpty());
        Playhead.getInstance().onTouch(810, 480, 2);
        draw(live, 5, 40);
        Playhead.getInstance().onTouch(810, 480, 4);
        // 60 frames of 40 ms, 2400 ms after the last touch, must empty the particle list.
        draw(live, 60, 40);
        assertTrue(live.player.getParticles().isEmpty());

        // The live filter keeps its recorded touch path as an ArrayList in its tag.
        ArrayList<?> recorded = (ArrayList<?>) live.getTag();
        assertTrue(recorded.size() >= 3);
        assertTrue(recorded.get(0).toString().contains("<0,0@"));
        assertTrue(recorded.toString().contains("<50,50@"));

        // The replay filter skips start, so no RenderType is set; the recorded path goes in as its
        // tag before init.
        TimedEffect replay = (TimedEffect) FilterFactory.createFilter(58, context);
        replay.setOrientation(Orientation.ANGLE_0, 0f);
        replay.setTag(recorded);
        replay.init(true);
        draw(replay, 5, 40);
        assertFalse(replay.player.getParticles().isEmpty());
        // Replaying leaves the tag at the recorded size.
        assertEquals(recorded.size(), ((ArrayList<?>) replay.getTag()).size());
    }
}
