/*
 * Picks a particle's image index uniformly from 0 up to, but not including, maxValue.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class MaxRandomInitializer implements Initializer {

    private final int maxValue;

    public MaxRandomInitializer(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override public void initialize(Particle particle, Random random) {
        // maxValue must be positive, because Random.nextInt throws IllegalArgumentException
        // otherwise.
        particle.imageIndex = random.nextInt(this.maxValue);
    }
}
