/*
 * Gives each particle a lifetime drawn uniformly between minLife and maxLife, then divided by
 * 1000.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class LifeInitializer implements Initializer {

    private float minLife;
    private float maxLife;

    public LifeInitializer(float minLife, float maxLife) {
        this.minLife = minLife;
        this.maxLife = maxLife;
    }

    @Override public void initialize(Particle particle, Random random) {
        // Example: minLife 500, maxLife 1500 and a draw of 0.5 give (500 + 500) / 1000 = 1.0.
        particle.life = (minLife + random.nextFloat() * (maxLife - minLife)) / 1000f;
    }
}
