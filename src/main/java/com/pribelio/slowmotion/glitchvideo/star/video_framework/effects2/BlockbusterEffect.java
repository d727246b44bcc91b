/*
 * Configures TextureMapFilter with the number 510, the render context, and the blockbuster overlay
 * and texture-map drawables. All behavior is inherited.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class BlockbusterEffect extends TextureMapFilter {
    BlockbusterEffect(RenderContext glContext) {
        super(510, glContext, R.drawable.blockbuster_overlay, R.drawable.blockbuster_tmap);
    }
}
