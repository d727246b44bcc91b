/*
 * Shows the pow drawable as an overlay through the shared overlay base.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class PowEffect extends BaseOverlayFilter {
    PowEffect(RenderContext context) {
        super(context, 43, 18);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // The order follows the base program load: onRelease runs first, then loadTextures fills
        // textureHandle, then reset.
        onRelease();
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {
        textureHandle = GlHelper.loadTexture(R.drawable.pow);
    }
}
