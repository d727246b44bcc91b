package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2.GlEffect;

/**
 * Creates concrete {@link GlEffect} implementations based on flavour and video effect ids.
 */
class EffectFactory {
    static GlEffect createEffect(int key, int filterVideoKey, RenderContext context) {
        return com.pribelio.slowmotion.glitchvideo.star.video_framework.render.flavour.FilterFactory.createFlavour(key, filterVideoKey, context);
    }
}
