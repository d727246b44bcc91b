/*
 * Configures the shared frame-sequence base to loop the FALLING_PETALS frames, keeps both offsets
 * at zero for every viewport, and reports a duration of -1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class FallingPetalsEffect extends FrameSequenceEffect {

  FallingPetalsEffect(GlContext context) {
    super(context, 56);
    loop = true;
  }

  @Override protected FrameSequence getFrameType() {
    return FrameSequence.FALLING_PETALS;
  }

  @Override protected void computeOffsets(Viewport viewport) {
    offsetY = 0;
    offsetX = 0;
  }

  @Override public long getDuration() {
    return -1;
  }
}
