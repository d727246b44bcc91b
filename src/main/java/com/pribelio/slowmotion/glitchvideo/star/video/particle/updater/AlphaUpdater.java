/*
 * Fades a particle's alpha from a start value to an end value over a fixed window of time, with
 * the shape of the fade set by an Interpolator. Before the window the alpha holds the start value,
 * and after it the end value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

public class AlphaUpdater implements Updater {

    private float startAlpha;
    private float endAlpha;
    private long startTime;
    private long endTime;
    private float alphaDelta;
    private float duration;
    private Interpolator interpolator;

    public AlphaUpdater(int startAlpha, int endAlpha, long startTime, long endTime,
                        Interpolator interpolator) {
        // Alpha arrives on a 0 to 255 scale and is stored on a 0 to 1 scale, so 255 becomes 1.0
        // and 51 becomes 0.2.
        this.startAlpha = startAlpha / 255f;
        this.endAlpha = endAlpha / 255f;
        this.startTime = startTime;
        this.endTime = endTime;
        // duration and alphaDelta are computed once, so each update only divides and multiplies.
        // Because duration is a float, the fraction below is computed in floating point.
        duration = this.endTime - this.startTime;
        alphaDelta = this.endAlpha - this.startAlpha;
        this.interpolator = interpolator;
    }

    /**
     * Uses a linear interpolator by default, which gives a straight fade.
     */
    public AlphaUpdater(int startAlpha, int endAlpha, long startTime, long endTime) {
        this(startAlpha, endAlpha, startTime, endTime, new LinearInterpolator());
    }

    @Override public void update(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            particle.alpha = startAlpha;
        } else if (miliseconds > endTime) {
            particle.alpha = endAlpha;
        } else {
            // Example: start 0 and end 255 over times 1000 to 3000, at time 2000, give x = 0.5
            // and, with linear interpolation, alpha 0.5.
            float x = (miliseconds - startTime) / duration;
            float alpha = interpolator.getInterpolation(x);
            particle.alpha = startAlpha + alphaDelta * alpha;
        }
    }
}
