/*
 * Configures TextureMapFilter with 503, the nostalgia overlay drawable and the nostalgia tmap
 * drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class NostalgiaFilter
  extends TextureMapFilter
{
  NostalgiaFilter(RenderContext context)
  {
    super(503, context, R.drawable.nostalgia_overlay, R.drawable.nostalgia_tmap);
  }
}
