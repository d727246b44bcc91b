/*
 * Passes code 513, the render context, -1 and the tmap_70s drawable to the TextureMapFilter
 * constructor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class Tmap70sFilter extends TextureMapFilter {
    Tmap70sFilter(RenderContext context) {
        super(513, context, -1, R.drawable.tmap_70s);
    }
}
