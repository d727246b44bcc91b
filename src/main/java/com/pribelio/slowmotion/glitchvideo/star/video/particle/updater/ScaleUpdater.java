/*
 * Changes a particle's scale from startScale to endScale across a time window, with the shape set
 * by an Interpolator, and holds the edge values outside the window. It overwrites any scale set by
 * ScaleInitializer instead of multiplying it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

public class ScaleUpdater implements Updater {

    private float startScale;
    private float endScale;
    private long startTime;
    private long endTime;
    private float scaleDelta;
    /**
     * duration is a long here, so update casts the numerator to float to avoid integer division.
     */
    private long duration;
    private Interpolator interpolator;

    public ScaleUpdater(float startScale, float endScale, long startTime, long endTime,
                        Interpolator interpolator) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.startTime = startTime;
        this.endTime = endTime;
        duration = this.endTime - this.startTime;
        scaleDelta = this.endScale - this.startScale;
        this.interpolator = interpolator;
    }

    /**
     * Uses a linear interpolator by default.
     */
    public ScaleUpdater(float startScale, float endScale, long startTime, long endTime) {
        this(startScale, endScale, startTime, endTime, new LinearInterpolator());
    }

    @Override public void update(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            particle.scale = startScale;
        } else if (miliseconds > endTime) {
            particle.scale = endScale;
        } else {
            // Example: scale 1 to 3 over 0 to 500 ms, at 100 ms, gives x = 0.2 and, with linear
            // interpolation, a scale of 1.4.
            float x = (float) (miliseconds - startTime) / duration;
            float scale = interpolator.getInterpolation(x);
            particle.scale = startScale + scaleDelta * scale;
        }
    }
}
