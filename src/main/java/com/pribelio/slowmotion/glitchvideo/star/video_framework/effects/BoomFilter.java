/*
 * Overlay effect with action id 20 and shader id 18 that uses the boom drawable as its overlay
 * texture. Each program load releases the overlay state first, then loads the texture, then
 * resets, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class BoomFilter extends BaseOverlayFilter
{
    BoomFilter(RenderContext context)
    {
        super(context, 20, 18);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        super.loadProgram(textureTargetExternal);
        onRelease();
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures()
    {
        overlayTexture = GlHelper.loadTexture(R.drawable.boom);
    }
}
