/*
 * Recomputes one particle's animated values for a given time in milliseconds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

public interface Updater {

    void update(Particle particle, long miliseconds);
}
