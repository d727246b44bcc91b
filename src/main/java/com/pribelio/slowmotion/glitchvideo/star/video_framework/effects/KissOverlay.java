/*
 * Draws a kiss-image overlay, using the inherited overlay filter unchanged except for the drawable
 * that is loaded as its texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class KissOverlay extends BaseOverlayFilter {

    KissOverlay(RenderContext renderContext) {
        super(renderContext, 23, 18);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // The order matters: the program exists before this call, textureHandle is assigned before
        // reset runs, and reset is the final step.
        onRelease();
        loadTextures();
        reset();
    }

    @Override
    protected void loadTextures() {
        // Load the overlay texture and bitmap
        textureHandle = GlHelper.loadTexture(R.drawable.kiss);
    }
}
