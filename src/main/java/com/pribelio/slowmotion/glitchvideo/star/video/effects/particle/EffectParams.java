package com.pribelio.slowmotion.glitchvideo.star.video.effects.particle;

import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.Initializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.Updater;

import java.util.ArrayList;
import java.util.List;

/**
 * How one particle effect emits and animates: particles per emission, the most alive at once,
 * the initializers run on each new particle, the updaters run on every frame, and the colours the
 * particles' image index picks from.
 */
public class EffectParams {

    final int particlesPerEmission;
    final int maxParticles;
    final List<Initializer> initializers = new ArrayList<>();
    final List<Updater> updaters = new ArrayList<>();
    final int[] colors;

    EffectParams(int particlesPerEmission, int maxParticles, int[] colors) {
        this.particlesPerEmission = particlesPerEmission;
        this.maxParticles = maxParticles;
        this.colors = colors;
    }

    EffectParams add(Initializer initializer) {
        initializers.add(initializer);
        return this;
    }

    EffectParams add(Updater updater) {
        updaters.add(updater);
        return this;
    }

    public int getParticlesPerEmission() {
        return particlesPerEmission;
    }

    public int getMaxParticles() {
        return maxParticles;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public List<Updater> getUpdaters() {
        return updaters;
    }

    public int[] getColors() {
        return colors;
    }
}
