/*
 * Sets a particle's X and Y velocity independently, each drawn uniformly from its own range.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class RangeInitializer implements Initializer {

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    public RangeInitializer(float minX, float maxX, float minY, float maxY) {
        // The bounds are divided by 1000 once here rather than on every call, so a range of 100 to
        // 300 is stored and drawn as 0.1 to 0.3.
        this.minX = minX / 1000f;
        this.maxX = maxX / 1000f;
        this.minY = minY / 1000f;
        this.maxY = maxY / 1000f;
    }

    @Override public void initialize(Particle particle, Random random) {
        particle.velocityX = minX + random.nextFloat() * (maxX - minX);
        particle.velocityY = minY + random.nextFloat() * (maxY - minY);
    }
}
