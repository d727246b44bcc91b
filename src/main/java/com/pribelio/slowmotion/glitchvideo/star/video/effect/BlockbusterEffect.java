/*
 * Builds a texture-overlay effect with pass id 510, passing an overlay drawable and a tmap
 * drawable to TextureOverlayEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class BlockbusterEffect extends TextureOverlayEffect {
    BlockbusterEffect(GlContext glContext) {
        super(510, glContext, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
    }
}
