package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.effects.Filter2;

/**
 * Factory that constructs filter pipeline elements from configuration codes.
 */
class FilterFactory {
    private static final String EMPTY = "";
    static Filter2 createFilter(int key, RenderContext context) {
       return com.pribelio.slowmotion.glitchvideo.star.video_framework.render.effects.FilterFactory.createFilter(key, context);
    }
}
