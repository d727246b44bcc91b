/*
 * Builds a ConvolutionFilter through its four-argument constructor, with 4, 3 and a colour adjust
 * of 1.0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class ConvolutionFilterWeighted extends ConvolutionFilter {
    ConvolutionFilterWeighted(GlContext glContext) {
        super(glContext, 4,
                3, 1.0f);
    }
}
