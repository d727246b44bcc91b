/*
 * Sets a particle's scale to a uniform random value between minScale and maxScale.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class ScaleInitializer implements Initializer {

    private float minScale;
    private float maxScale;

    public ScaleInitializer(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override public void initialize(Particle particle, Random random) {
        // Example: min 0.5, max 1.5 and a draw of 0.25 give 0.5 + 0.25 * 1.0 = 0.75.
        particle.scale = minScale + random.nextFloat() * (maxScale - minScale);
    }
}
