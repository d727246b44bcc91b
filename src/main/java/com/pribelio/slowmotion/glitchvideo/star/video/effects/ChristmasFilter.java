/*
 * Overlay filter that only picks its frame sequence: it passes 46 to AbstractFrameOverlay and
 * returns FrameSequence.CHRISTAMAS_ANIM.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class ChristmasFilter extends AbstractFrameOverlay {

    ChristmasFilter(GlContext glContext) {
        super(glContext, 46);
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.CHRISTAMAS_ANIM;
    }
}
