package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

/**
 * Overlay filter whose texture comes from the themes asset path rather than a drawable resource.
 */
class MineFilter extends BaseOverlayFilter
{
    MineFilter(RenderContext context)
    {
        super(context, 42, 18);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        // The base program is loaded first, then the overlay is released, reloaded and reset on
        // every load, for either texture target.
        super.loadProgram(textureTargetExternal);
        onRelease();
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures()
    {
        overlayTexture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.BE_MINE);
    }
}
