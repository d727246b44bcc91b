/*
 * Animates a particle's rotation between two angles over a time window. The result is always
 * relative to the particle's initialRotation, so each particle keeps its own random base angle.
 * The angles are held as fractions of a full turn, the same unit RotationInitializer uses.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

public class RotationUpdater implements Updater {

    private float startAngle;
    private float endAngle;
    private long startTime;
    private long endTime;
    private float angleDelta;
    private float duration;
    private Interpolator interpolator;

    public RotationUpdater(int startAngle, int endAngle, long startTime, long endTime,
                           Interpolator interpolator) {
        // Dividing by 360 gives fractions of a turn, so 180 becomes 0.5.
        this.startAngle = startAngle / 360f;
        this.endAngle = endAngle / 360f;
        this.startTime = startTime;
        this.endTime = endTime;
        duration = this.endTime - this.startTime;
        angleDelta = this.endAngle - this.startAngle;
        this.interpolator = interpolator;
    }

    public RotationUpdater(int startAngle, int endAngle, long startTime, long endTime) {
        this(startAngle, endAngle, startTime, endTime, new LinearInterpolator());
    }

    @Override public void update(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            // Outside the window, the rotation is pinned at the base plus the start angle or the
            // end angle.
            particle.rotation = particle.initialRotation + startAngle;
        } else if (miliseconds > endTime) {
            particle.rotation = particle.initialRotation + endAngle;
        } else {
            // Example: angles 0 to 360 over 0 to 1000 ms, at 250 ms, give x = 0.25. With linear
            // interpolation the rotation becomes initialRotation plus a quarter turn.
            float x = (miliseconds - startTime) / duration;
            float angle = interpolator.getInterpolation(x);
            particle.rotation = particle.initialRotation + (startAngle + angleDelta * angle);
        }
    }
}
