/*
 * Texture overlay that shows the heart drawable. init runs the base setup, looks up uniform
 * locations, loads the drawable into textureId and calls initState, in that order. loadTexture is
 * overridden only to choose the drawable.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class HeartEffect extends AbstractTextureOverlay {
    HeartEffect(GlContext glContext) {
        super(glContext, 21, 18);
    }

    @Override
    public void init(boolean firstInit) {
        super.init(firstInit);
        fetchUniformLocations();
        loadTexture();
        initState();
    }

    @Override
    protected void loadTexture() {
        textureId = GlUtil.loadTexture(R.drawable.heart);
    }
}
