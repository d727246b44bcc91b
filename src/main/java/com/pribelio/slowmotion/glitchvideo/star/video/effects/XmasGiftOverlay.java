/*
 * Plays the GL_XMAS_GIFT frame sequence with filter type 48, sized and rotated by
 * AbstractTransformOverlay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class XmasGiftOverlay extends AbstractTransformOverlay {

    private final float[] matrix = new float[16];
    private final boolean portrait;

    XmasGiftOverlay(GlContext glContext) {
        super(glContext, 48);
        final Rect viewport = glRenderer.getViewport();
        portrait = viewport.right < viewport.bottom;
        // A negative offsetY moves the overlay toward the negative vertical side; with height 0.5
        // it is translated by -0.5.
        offsetY = -1.0f;
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.GL_XMAS_GIFT;
    }
}
