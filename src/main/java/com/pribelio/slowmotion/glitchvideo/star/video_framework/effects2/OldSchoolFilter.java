/*
 * Configures TextureMapFilter with 512, -1 in place of an overlay drawable, and the old-school
 * tmap drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class OldSchoolFilter extends TextureMapFilter
{
  OldSchoolFilter(RenderContext context)
  {
    super(512, context, -1, R.drawable.oldschool_tmap);
  }
}
