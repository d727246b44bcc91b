/*
 * Configures TextureOverlayEffect with the number 506 and two drawables, sepia_overlay and
 * sepia_tmap; all behaviour comes from that base class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class SepiaEffect2 extends TextureOverlayEffect {
    SepiaEffect2(GlContext context) {
        super(506, context, R.drawable.sepia_overlay, R.drawable.sepia_tmap);
    }
}
