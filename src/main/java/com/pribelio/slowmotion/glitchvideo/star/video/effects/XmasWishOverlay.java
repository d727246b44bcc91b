/*
 * Shows the XMAS_WISH texture through AbstractTextureOverlay with filter type 47 and program 18.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

class XmasWishOverlay extends AbstractTextureOverlay {

    XmasWishOverlay(GlContext glContext) {
        super(glContext, 47, 18);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        fetchUniformLocations();
        loadTexture();
        initState();
    }

    @Override
    protected void loadTexture() {
        // The array holds the texture id first and the scale second; the int scale becomes the
        // float passed to setScale on each draw.
        int[] values = AssetLoader.loadIntArray(AssetLoader.getThemesPath(), MediaSource.XMAS_WISH);
        textureId = values[0];
        scale = values[1];
    }
}
