/*
 * Builds a texture-overlay effect with pass id 515 and a sepia overlay drawable, passing -1 in
 * place of a tmap drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class SepiaEffect extends TextureOverlayEffect {
    SepiaEffect(GlContext glContext) {
        super(515, glContext, R.drawable.sepia_overlay, -1);
    }
}
