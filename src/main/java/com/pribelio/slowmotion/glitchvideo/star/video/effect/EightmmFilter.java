package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * EightmmFilter.java
 */
class EightmmFilter extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    EightmmFilter(GlContext context) {
        super(516, context, -1, R.drawable.eightmm_tmap);
    }
}
