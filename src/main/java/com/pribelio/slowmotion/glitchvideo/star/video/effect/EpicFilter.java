/*
 * Epic effect with no logic of its own: it hands id 511, an overlay drawable and a tmap drawable
 * to TextureOverlayEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class EpicFilter extends TextureOverlayEffect {
    EpicFilter(GlContext glContext) {
        super(511, glContext, R.drawable.epic_overlay,
                R.drawable.epic_tmap);
    }
}
