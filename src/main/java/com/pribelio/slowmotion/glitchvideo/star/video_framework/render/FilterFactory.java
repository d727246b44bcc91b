/*
 * Forwards a filter key and GL context to the effects package's factory and returns its BaseFilter
 * as it comes, with no logic of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;

/**
 * Factory that constructs filter pipeline elements from configuration codes.
 */
class FilterFactory {
    private static final String EMPTY = "";
    static BaseFilter createFilter(int key, GlContext context) {
       return com.pribelio.slowmotion.glitchvideo.star.video.effects.FilterFactory.createFilter(key, context);
    }
}
