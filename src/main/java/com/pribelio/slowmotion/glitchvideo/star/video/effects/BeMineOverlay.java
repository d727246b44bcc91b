/*
 * Shows the BE_MINE effect texture through AbstractTextureOverlay, with filter type 42 and program
 * 18.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

class BeMineOverlay extends AbstractTextureOverlay {

    BeMineOverlay(GlContext glContext) {
        super(glContext, 42, 18);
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
        // The texture id comes from loadEffectValue on the themes path and is deleted by the base
        // release.
        textureId = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.BE_MINE);
    }
}
