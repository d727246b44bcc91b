/*
 * Draws the boom drawable through the texture overlay base, passing 20, the number FilterFactory
 * maps to this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class BoomFilter extends AbstractTextureOverlay {
    BoomFilter(GlContext glContext) {
        super(glContext, 20, 18);
    }

    @Override
    public void init(boolean forced) {
        // Base init runs first, then uniform lookup, texture load and state setup, in that order.
        super.init(forced);
        fetchUniformLocations();
        loadTexture();
        initState();
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtil.loadDrawableTexture(R.drawable.boom);
    }

}
