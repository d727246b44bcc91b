/*
 * Passes code 516, the render context, -1 and the eightmm_tmap drawable to the TextureMapFilter
 * constructor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class EightMmFilter extends TextureMapFilter {
    EightMmFilter(RenderContext context) {
        super(516, context, -1, R.drawable.eightmm_tmap);
    }
}
