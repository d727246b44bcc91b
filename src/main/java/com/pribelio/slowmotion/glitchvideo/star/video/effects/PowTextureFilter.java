/*
 * Texture overlay that loads the pow drawable as its texture. init looks up uniforms, loads the
 * texture and then sets up overlay state, in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

class PowTextureFilter extends AbstractTextureOverlay {

  PowTextureFilter(GlContext context) {
    super(context, 43, 18);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    fetchUniformLocations();
    loadTexture();
    initState();
  }

  @Override protected void loadTexture() {
    textureId = GlUtil.loadTexture(R.drawable.pow);
  }
}
