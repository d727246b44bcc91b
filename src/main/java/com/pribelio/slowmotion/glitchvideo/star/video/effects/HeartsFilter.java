/*
 * Overlay filter that only picks its frame sequence: it passes 45 to AbstractFrameOverlay and
 * returns FrameSequence.GL_VHEARTS.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class HeartsFilter extends AbstractFrameOverlay {

    HeartsFilter(GlContext glContext) {
        super(glContext, 45);
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.GL_VHEARTS;
    }
}
