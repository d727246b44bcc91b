/*
 * Supplies the drawable R.drawable.kiss as the texture of the inherited overlay base. init runs
 * the base setup, the uniform lookup, the texture load and initState, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class KissTextureEffect extends AbstractTextureOverlay {

    KissTextureEffect(GlContext context) {
        super(context, 23, 18);
    }

    @Override
    public void init(boolean firstTime) {
        super.init(firstTime);
        fetchUniformLocations();
        loadTexture();
        initState();
    }

    @Override
    protected void loadTexture() {
        // The id from GlUtil.loadTexture is kept in the inherited textureId field.
        textureId = GlUtil.loadTexture(R.drawable.kiss);
    }

}
