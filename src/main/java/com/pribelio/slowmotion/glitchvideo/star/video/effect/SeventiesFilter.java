package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * SeventiesFilter.java
 */
class SeventiesFilter extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    SeventiesFilter(GlContext context) {
        super(513, context, -1, R.drawable.tmap_70s);
    }
}
