/*
 * Sets starting values on one particle, drawing any randomness from the supplied Random.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.util.Random;

public interface Initializer {

    void initialize(Particle particle, Random random);
}
