/*
 * Overlay filter that passes 44 to AbstractTransformOverlay, returns FrameSequence.GL_VDAY, and
 * sets offsetY to 1.0 after the base constructor has run.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class VdayFilter extends AbstractTransformOverlay {

    VdayFilter(GlContext glContext) {
        super(glContext, 44);
        offsetY = 1.0f;
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.GL_VDAY;
    }
}
