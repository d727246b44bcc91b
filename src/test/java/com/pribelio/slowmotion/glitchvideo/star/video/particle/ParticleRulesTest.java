/*
 * Exercises the particle system through its public pieces. A PlayerController built from the
 * color-bomb effect params emits bursts and ages them out, single initializers and updaters change
 * one Particle in place, and a Timeline with a TimelineCursor records touch points and replays
 * them by time. Each test builds its own objects, so no state carries from one test to the next.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.effects.engine.PlayerController;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.EffectParamsFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.RotationInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.TimelineCursor;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.AlphaUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.RotationUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ParticleRulesTest {

    @Test
    public void emitterSpawnsPerIntervalAndParticlesDieAfterTheirLife() {
        PlayerController player = new PlayerController(EffectParamsFactory.create(ParticleEffectType.PARTICLE_EFFECT_COLOR_BOMB));
        player.init();
        player.setSize(1080, 1920);
        // Starts emitting at a point given in normalized coordinates, with 10 ms between bursts;
        // the size must be set first so there is a surface to place particles on.
        player.startEmitting(0.5f, -0.5f, 10L);
        // A 25 ms step covers the bursts at 0, 10 and 20 ms, so 3 × 6 = 18; a fourth burst would
        // need the step to reach 30 ms.
        player.update(25);
        // one burst at once and one per 10 ms after it, six particles a burst
        assertEquals(18, player.getParticles().size());
        // The bounds are half-open, [16, 40) for size and [600, 1200) for life, which matches
        // values drawn from a random range.
        for (Particle particle : player.getParticles()) {
            assertTrue(particle.size >= 16 && particle.size < 40);
            assertTrue(particle.duration >= 600 && particle.duration < 1200);
        }
        player.stopEmitting();
        // After 725 ms in all, particles with a life over 725 ms are still alive, and each
        // remaining alpha below 1 shows the fade has been applied.
        player.update(700);
        assertTrue(player.isAnimating());
        for (Particle particle : player.getParticles()) {
            assertTrue(particle.alpha < 1f);
        }
        // The total of 1325 ms passes the longest possible life of 1200 ms even for the burst
        // emitted at 20 ms, so nothing is left to animate.
        player.update(600);
        assertFalse(player.isAnimating());
    }

    @Test
    public void updatersHoldOutsideTheirWindowAndAddToTheStartingRotation() {
        Particle particle = new Particle();
        // With equal minimum and maximum, the seed cannot change the result; the 90 degrees is
        // stored as 0.25, a fraction of a full turn.
        new RotationInitializer(90, 90).initialize(particle, new Random(1));
        assertEquals(0.25f, particle.rotation, 1e-6f);
        // Turns 0 to 180 degrees across the time window 100 to 300; at 200 it is halfway, so 90
        // degrees (0.25) is added to 0.25, giving 0.5.
        RotationUpdater spin = new RotationUpdater(0, 180, 100, 300);
        spin.update(particle, 200);
        assertEquals(0.5f, particle.rotation, 1e-6f);
        // Past the window the updater holds its end value of 180 degrees (0.5). The result is 0.75
        // and not 1.0, so the offset is added to the initialized rotation rather than stacked on
        // the earlier update.
        spin.update(particle, 900);
        assertEquals(0.75f, particle.rotation, 1e-6f);
        // Alpha values run from 255 down to 0 over 0 to 1000 ms, and 255 reads back as 1. A time
        // before the window holds the start value, and at 250 ms a quarter of the fade gives 0.75.
        AlphaUpdater fade = new AlphaUpdater(255, 0, 0, 1000);
        fade.update(particle, -5);
        assertEquals(1f, particle.alpha, 1e-6f);
        fade.update(particle, 250);
        assertEquals(0.75f, particle.alpha, 1e-6f);
    }

    @Test
    public void timelineKeepsTimeOrderAndNoDoubleEndAndReplaysByTime() {
        // The Timeline writes into the list it is given, so the list can be inspected directly
        // after the adds.
        ArrayList<Timeline.TimelinePoint> points = new ArrayList<>();
        Timeline timeline = new Timeline(points);
        timeline.addPoint(0.1f, 0.2f, 1, 100);
        timeline.addPoint(0.3f, 0.4f, 2, 200);
        timeline.addPoint(0.5f, 0.6f, 2, 150);
        timeline.addPoint(0f, 0f, 4, 300);
        timeline.addPoint(0f, 0f, 4, 400);
        // Five adds leave four points, because one of the two end points (type 4) is refused.
        assertEquals(4, points.size());

        // A new Timeline over the same list shows that replay depends only on the list contents.
        TimelineCursor cursor = new TimelineCursor(new Timeline(points));
        cursor.seek(160);
        // 0.5 is the x of the point stamped 150, the last one at or before 160, and the value is
        // not blended toward a later point.
        assertEquals(0.5f, cursor.getX(), 1e-6f);
        assertEquals(2, cursor.getType());
        cursor.seek(1000);
        // Seeking beyond every point lands on the end point.
        assertEquals(4, cursor.getType());
    }

    @Test
    public void timelineStillDropsItsTailAfterARefusedEarlierEnd() {
        ArrayList<Timeline.TimelinePoint> points = new ArrayList<>();
        Timeline timeline = new Timeline(points);
        timeline.addPoint(0.1f, 0.1f, 1, 100);
        timeline.addPoint(0.2f, 0.2f, 4, 200);
        timeline.addPoint(0.3f, 0.3f, 1, 300);
        timeline.addPoint(0f, 0f, 4, 400);
        timeline.addPoint(0f, 0f, 4, 250);
        timeline.addPoint(0.5f, 0.5f, 1, 150);

        TimelineCursor cursor = new TimelineCursor(new Timeline(points));
        // Seeking to 180 must land on the point added last, stamped 150 with x 0.5, even though an
        // end point stamped 250 was refused before it.
        cursor.seek(180);
        assertEquals(0.5f, cursor.getX(), 1e-6f);
    }
}
