/*
 * Builds a TextureMapFilter with code 502, the haunted1 overlay and the haunted tmap, then
 * replaces texture00Res with the haunted2 overlay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class HauntedFilter2 extends TextureMapFilter {
    HauntedFilter2(RenderContext context) {
        super(502, context, R.drawable.haunted1_overlay, R.drawable.haunted_tmap);
        texture00Res = R.drawable.haunted2_overlay;
    }
}
