/*
 * Plays the CHRISTAMAS_ANIM frame sequence through the shared texture-sequence base, which asks
 * getFilterType which frames to show.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class ChristmasEffect extends BaseTextureSequenceFilter {
    ChristmasEffect(RenderContext context) {
        super(context, 46);
    }

    @Override
    protected FrameSequence getFilterType() {
        return FrameSequence.CHRISTAMAS_ANIM;
    }
}
