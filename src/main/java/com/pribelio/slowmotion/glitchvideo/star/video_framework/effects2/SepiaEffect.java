/*
 * Configures TextureMapFilter with 515, the render context and the sepia overlay drawable, passing
 * -1 where other subclasses give a map drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class SepiaEffect extends TextureMapFilter {
    SepiaEffect(RenderContext glContext) {
        super(515, glContext, R.drawable.sepia_overlay, -1);
    }
}
