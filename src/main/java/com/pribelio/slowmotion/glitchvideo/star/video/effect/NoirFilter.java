package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * NoirFilter.java
 */
class NoirFilter extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    NoirFilter(GlContext context) {
        super(509, context, -1, R.drawable.noir_tmap);
    }
}
