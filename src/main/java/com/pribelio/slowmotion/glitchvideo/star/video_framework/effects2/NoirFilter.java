/*
 * Configures TextureMapFilter with 509, -1 in place of an overlay drawable, and the noir tmap
 * drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class NoirFilter extends TextureMapFilter
{
  NoirFilter(RenderContext context)
  {
    super(509, context, -1, R.drawable.noir_tmap);
  }
}
