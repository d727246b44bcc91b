/*
 * Configures the texture-map filter with flavour id 511, the epic_overlay drawable as first
 * overlay and epic_tmap as its tmap.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class EpicFilter extends TextureMapFilter {
    EpicFilter(RenderContext context) {
        super(511, context, R.drawable.epic_overlay, R.drawable.epic_tmap);
    }
}
