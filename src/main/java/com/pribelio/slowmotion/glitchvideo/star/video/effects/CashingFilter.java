/*
 * Loops the cashing frame sequence and shifts it vertically by an amount computed from the
 * viewport, depending on how the output is oriented.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class CashingFilter extends FrameSequenceEffect {
    CashingFilter(GlContext glContext) {
        super(glContext, 55);
        loop = true;
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.CASHING_ANIMATION;
    }

    @Override
    protected void computeOffsets(Viewport vp) {
        offsetX = offsetY = 0;
        if (orientation.isVertical()) {
            if(orientation.isFlipped()) {
                computeOffsetY(vp);
                if(orientation == Orientation.ANGLE_180) {
                    offsetY = -offsetY;
                }
            }
        } else if(!orientation.isMirrored()){
            computeOffsetY(vp);
        }
    }

    private void computeOffsetY(Viewport vp) {
        float g = vp.sourceWidth, m = vp.targetHeight,
                a = Math.max(vp.scaleX,vp.scaleY);

        if(vp.sourceWidth>vp.sourceHeight){
            g = vp.sourceHeight;
        }
        // Uses the shorter source side: with g=1080, targetHeight 1920, larger scale 0.5 and ratio
        // 1, offsetY is |1080-960|/1080, about 0.111.
        offsetY = Math.abs((g - m * a * vp.ratio)/g);
    }

    @Override
    public long getDuration() {
        return -1;
    }
}
