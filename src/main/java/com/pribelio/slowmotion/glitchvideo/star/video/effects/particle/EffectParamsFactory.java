/*
 * Turns a ParticleEffectType into a new EffectParams holding four things: particles per emission,
 * the cap on live particles, a colour palette, and an ordered chain of initializers and updaters.
 * Each create call builds a fresh object, so one caller's changes to the returned lists never
 * reach another effect. add(Initializer) and add(Updater) append to separate lists, so only the
 * order within each kind is kept, and the interleaving below has no effect. In every branch the
 * last AlphaUpdater argument equals the upper LifeInitializer bound.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects.particle;

import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.LifeInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.MaxRandomInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.RandomIntInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.RangeInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.RotationInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.ScaleInitializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.AlphaUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.GravityUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.RotationUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.ScaleUpdater;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.WobbleUpdater;

/**
 * Builds the emitter settings of each particle effect from the particle initializers and updaters.
 * Times are milliseconds of a particle's age, velocities thousandths of the frame per millisecond.
 */
public class EffectParamsFactory {

    /**
     * A null type throws NullPointerException at the switch. Every other value returns a result,
     * through the default branch if no case matches it.
     */
    public static EffectParams create(ParticleEffectType type) {
        switch (type) {
            // The densest effect: six particles per emission against a cap of 300 holds 300 / 6 =
            // 50 emissions' worth. It is also the only effect here with a GravityUpdater.
            case PARTICLE_EFFECT_COLOR_BOMB:
                // A burst in every direction that falls and fades.
                return new EffectParams(6, 300, new int[]{0xFFFF3B30, 0xFFFFCC00, 0xFF34C759, 0xFF007AFF, 0xFFAF52DE})
                        .add(new LifeInitializer(600, 1200))
                        .add(new RangeInitializer(-1.5f, 1.5f, -1.5f, 1.5f))
                        .add(new RandomIntInitializer(16, 40))
                        .add(new MaxRandomInitializer(5))
                        .add(new ScaleInitializer(0.6f, 1.2f))
                        .add(new GravityUpdater(0.0004f, 270))
                        .add(new AlphaUpdater(255, 0, 300, 1200));
            // The only palette whose colours have a top byte of 0xAA rather than 0xFF. It adds no
            // rotation step, so its motion comes from the RangeInitializer and the ScaleUpdater
            // and AlphaUpdater alone.
            case PARTICLE_EFFECT_BUBBLE_POP:
                // Bubbles that rise, grow and burst.
                return new EffectParams(1, 80, new int[]{0xAAB3E5FC, 0xAAE1F5FE, 0xAAFFFFFF})
                        .add(new LifeInitializer(1000, 2000))
                        .add(new RangeInitializer(-0.2f, 0.2f, 0.3f, 0.8f))
                        .add(new RandomIntInitializer(30, 70))
                        .add(new MaxRandomInitializer(3))
                        .add(new ScaleUpdater(0.5f, 1.4f, 0, 1500))
                        .add(new AlphaUpdater(230, 0, 1500, 2000));
            // The only effect using WobbleUpdater, which is built with no arguments.
            case PARTICLE_EFFECT_FLUTTER:
                // Wings that sway from side to side while they drift.
                return new EffectParams(1, 60, new int[]{0xFFFF9500, 0xFFFF2D55, 0xFF5AC8FA})
                        .add(new LifeInitializer(1500, 2500))
                        .add(new RangeInitializer(-0.3f, 0.3f, 0.1f, 0.4f))
                        .add(new RandomIntInitializer(24, 48))
                        .add(new MaxRandomInitializer(3))
                        .add(new RotationInitializer(-30, 30))
                        .add(new WobbleUpdater())
                        .add(new AlphaUpdater(255, 0, 1500, 2500));
            // Emits two particles each time with a cap of 100. It pairs RotationInitializer with
            // RotationUpdater, whose last argument, 1600, equals the upper life bound.
            case PARTICLE_EFFECT_HALLOWEEN:
                // Dark shapes that spin away upwards.
                return new EffectParams(2, 100, new int[]{0xFFFF7F00, 0xFF222222, 0xFF7D3C98})
                        .add(new LifeInitializer(800, 1600))
                        .add(new RangeInitializer(-0.6f, 0.6f, 0.2f, 0.9f))
                        .add(new RandomIntInitializer(20, 50))
                        .add(new MaxRandomInitializer(3))
                        .add(new RotationInitializer(0, 360))
                        .add(new RotationUpdater(0, 360, 0, 1600))
                        .add(new AlphaUpdater(255, 0, 800, 1600));
            // HAPPYMOJI shares this branch with default, so any constant without its own case gets
            // these settings.
            case PARTICLE_EFFECT_HAPPYMOJI:
            default:
                // Faces that pop up, swell and fade.
                return new EffectParams(1, 60, new int[]{0xFFFFD60A, 0xFFFFCC00, 0xFFFF9F0A})
                        .add(new LifeInitializer(1000, 1800))
                        .add(new RangeInitializer(-0.3f, 0.3f, 0.4f, 1.0f))
                        .add(new RandomIntInitializer(36, 64))
                        .add(new MaxRandomInitializer(3))
                        .add(new RotationInitializer(-20, 20))
                        .add(new ScaleUpdater(0.3f, 1.2f, 0, 400))
                        .add(new AlphaUpdater(255, 0, 1000, 1800));
        }
    }
}
