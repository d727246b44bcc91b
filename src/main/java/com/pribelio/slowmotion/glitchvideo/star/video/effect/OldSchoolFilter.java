package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

/**
 * OldSchoolFilter.java
 */
class OldSchoolFilter extends TextureOverlayEffect {
    /**
     * Creates a new instance to use in pipeline.
     *
     * @param context The shared GL context.
     */
    OldSchoolFilter(GlContext context) {
        super(512, context, -1, R.drawable.oldschool_tmap);
    }
}
