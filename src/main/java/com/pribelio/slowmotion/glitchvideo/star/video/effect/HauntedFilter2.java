package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * HauntedFilter2.java
 */
class HauntedFilter2 extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    HauntedFilter2(GlContext context) {
        super(502, context, R.drawable.haunted1_overlay,
                R.drawable.haunted_tmap);
        secondTextureResId = R.drawable.haunted2_overlay;
    }
}
