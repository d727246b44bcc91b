/*
 * Picks a random starting rotation between two angles and also records it as the particle's
 * initial rotation.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public class RotationInitializer implements Initializer {

    private final int minAngle;
    private final int maxAngle;

    public RotationInitializer(int minAngle, int maxAngle) {
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override public void initialize(Particle particle, Random random) {
        // Dividing by 360 stores the angle as a fraction of a turn, so 90 becomes 0.25.
        particle.rotation =
                (minAngle + random.nextFloat() * (maxAngle - minAngle)) / 360f;
        // initialRotation keeps this base value, so RotationUpdater adds its animated angle to the
        // base and not to an already updated rotation.
        particle.initialRotation = particle.rotation;
    }
}
