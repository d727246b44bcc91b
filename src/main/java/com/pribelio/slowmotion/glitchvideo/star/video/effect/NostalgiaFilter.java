package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * NostalgiaFilter.java
 */
class NostalgiaFilter extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    NostalgiaFilter(GlContext context) {
        super(503, context, R.drawable.nostalgia_overlay,
                R.drawable.nostalgia_tmap);
    }
}
