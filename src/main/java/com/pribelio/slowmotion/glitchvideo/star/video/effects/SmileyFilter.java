/*
 * Texture overlay that shows the smiley drawable; init runs the parent init, then looks up the
 * uniforms, loads the texture into textureId and calls initState, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class SmileyFilter extends AbstractTextureOverlay {

    SmileyFilter(GlContext glRenderer) {
        super(glRenderer, 22, 18);
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtil.loadTexture(R.drawable.smiley);
    }

    @Override
    public void init(boolean isSameContext) {
        super.init(isSameContext);
        fetchUniformLocations();
        loadTexture();
        initState();
    }
}
