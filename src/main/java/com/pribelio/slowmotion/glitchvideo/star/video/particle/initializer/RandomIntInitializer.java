/*
 * Sets a particle's size to a random whole number from minValue up to, but not including,
 * maxValue.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class RandomIntInitializer implements Initializer {

    private int minValue;
    private int maxValue;

    public RandomIntInitializer(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override public void initialize(Particle particle, Random random) {
        // Equal bounds are handled separately because nextInt(0) throws. With min 4 and max 10 the
        // size lands in 4 to 9, and a maxValue below minValue throws.
        particle.size = minValue == maxValue ?
                minValue :
                minValue + random.nextInt(maxValue - minValue);
    }
}
