/*
 * Configures TextureMapFilter with 506, the sepia overlay drawable and the sepia tmap drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class SepiaFilter
  extends TextureMapFilter
{
  SepiaFilter(RenderContext context)
  {
    super(506, context, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
  }
}
