/*
 * Pushes a particle along a fixed direction by an amount that grows with the square of the
 * particle's age in seconds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

public class GravityUpdater implements Updater {

    private float accelerationX;
    private float accelerationY;

    public GravityUpdater(float acceleration, float direction) {
        // direction arrives in degrees and is converted to radians. 0 points along +x and 90 along
        // +y.
        direction = (float) (direction * Math.PI / 180f);
        accelerationX = (float) (acceleration * Math.cos(direction));
        accelerationY = (float) (acceleration * Math.sin(direction));
    }

    @Override public void update(Particle particle, long miliseconds) {
        float time = (miliseconds - particle.startTime) / 1000f;
        time *= time;
        // The offset is added to the current position, so it builds up over successive update
        // calls instead of being measured from a fixed starting point.
        particle.x += accelerationX * time;
        particle.y += accelerationY * time;
    }
}
