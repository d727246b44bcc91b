package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effect.GlEffect;

/**
 * Creates concrete {@link GlEffect} implementations based on flavour and video effect ids.
 */
class EffectFactory {
    static GlEffect createEffect(int key, int filterVideoKey, GlContext context) {
        return com.pribelio.slowmotion.glitchvideo.star.video.effect.FilterFactory.create(key, filterVideoKey, context);
    }
}
