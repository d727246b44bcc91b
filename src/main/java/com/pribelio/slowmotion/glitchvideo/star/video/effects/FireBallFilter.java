/*
 * Loops the fire-ball frame sequence with no offset in any orientation, registered under 53, the
 * number FilterFactory maps to this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class FireBallFilter extends FrameSequenceEffect {
    FireBallFilter(GlContext glContext) {
        super(glContext, 53);
        loop = true;
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.FIRE_BALL_ANIMATION;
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
