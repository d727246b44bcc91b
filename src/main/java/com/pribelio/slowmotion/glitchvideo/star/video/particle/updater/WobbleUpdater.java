/*
 * Makes a particle bounce vertically with a shrinking amplitude. The aspect ratio of the view sets
 * the horizontal span that scales the motion. onSizeChanged must run before update, because until
 * then the span is zero and position is divided by it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.updater;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.listener.SizeListener;

public class WobbleUpdater implements SizeListener, Updater {

    private float xRange;
    private float xDelta;
    private float yOffset;

    @Override public void onSizeChanged(int w, int h) {
        if (w > h) {
            // Wide views above 1.4:1 use 0.8, and squarer landscape views use 1.05. Portrait and
            // square views use 1.5 with a 0.08 vertical offset. For example, 1920 by 1080 is about
            // 1.78, which gives 0.8.
            if ((float) w / h > 1.4f) {
                xDelta = 0.8f;
            } else {
                xDelta = 1.05f;
            }
            yOffset = 0;
        } else {
            xDelta = 1.5f;
            yOffset = 0.08f;
        }
        xRange = xDelta * 2f;
    }

    @Override public void update(Particle particle, long miliseconds) {
        float progress = miliseconds / particle.duration;
        // The bounce angle speeds up as progress rises. Damping falls from 1 at the start to about
        // 0.005 when progress reaches 1.
        float angle = (long) (Math.pow(progress, 1.5) * miliseconds) / 140f;
        float damping = (float) Math.pow(1f - progress * 0.45f, 8.8f);
        // horizontal start position mapped to 0..1 across the range
        float position = (particle.initialX + xDelta) / xRange;
        // abs(cos) keeps y from dropping below yOffset minus xDelta, which produces the bounces.
        // Each peak is scaled by the particle's start position and by the damping.
        particle.y = (float) Math.abs(Math.cos(angle)) * position * damping * xRange - xDelta + yOffset;
    }
}
