/*
 * EdgeFilter subclass that passes action id 4, shader id 3 and strength 1.0, the same values as
 * EdgeFilter's default constructor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class ScaledEdgeFilter extends EdgeFilter
{
    ScaledEdgeFilter(RenderContext context)
    {
        super(context, 4, 3, 1.0f);
    }
}
