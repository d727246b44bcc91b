/*
 * Loops the flames frame sequence with no offset in any orientation, registered under 52, the
 * number FilterFactory maps to this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class FlamesFilter extends FrameSequenceEffect {
    FlamesFilter(GlContext glContext) {
        super(glContext, 52);
        loop = true;
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.FLAMES;
    }

    @Override
    protected void computeOffsets(Viewport vp) {
        offsetX = offsetY = 0;
    }

    @Override
    public long getDuration() {
        return -1;
    }
}
