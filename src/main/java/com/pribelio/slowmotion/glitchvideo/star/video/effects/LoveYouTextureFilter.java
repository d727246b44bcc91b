/*
 * Texture overlay whose texture and scale come from the LOVE_YOU asset under the themes path. init
 * looks up uniforms, loads the texture and then sets up overlay state, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

class LoveYouTextureFilter extends AbstractTextureOverlay {
  LoveYouTextureFilter(GlContext context) {
    super(context, 41, 18);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    fetchUniformLocations();
    loadTexture();
    initState();
  }

  @Override protected void loadTexture() {
    int[] values = AssetLoader.loadIntArray(AssetLoader.getThemesPath(), MediaSource.LOVE_YOU);
    // Index 0 holds the texture id and index 1 the scale.
    textureId = values[0];
    scale = values[1];
  }
}
