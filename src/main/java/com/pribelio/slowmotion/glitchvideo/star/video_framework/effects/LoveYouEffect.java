/*
 * Shows an overlay whose texture handle and opacity come from an int array loaded from the themes
 * path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

class LoveYouEffect extends BaseOverlayFilter {
    LoveYouEffect(RenderContext context) {
        super(context, 41, 18);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // The order follows the base program load: onRelease runs first, then loadTextures, then
        // reset.
        onRelease();
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {
        int[] texIds = AssetLoader.loadIntArray(AssetLoader.getThemesPath(), MediaSource.LOVE_YOU);
        // The first entry becomes textureHandle and the second becomes opacity, so the array needs
        // at least two entries.
        textureHandle = texIds[0];
        opacity = texIds[1];
    }
}
