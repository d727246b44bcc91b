/*
 * Filter that draws with its shader and then, in afterDraw, uploads a 0/1 invert uniform computed
 * from the current orientation and the renderer's transform state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

/**
 * Passes an invert flag, derived from rotation, mirroring and orientation,
 * to the shader program.
 */
class InvertFilter extends BaseFilter {

  private int invertLocation;

  InvertFilter(GlContext context) {
    super(context, 8, 6, DrawPhase.POST_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    // Looks up the invert uniform directly after base initialization rather than through
    // fetchUniformLocations.
    invertLocation = GlUtil.getUniformLocation(program.handle, "invert");
  }

  @Override protected void afterDraw() {
    super.afterDraw();
    int invert;
    // Rotated frames invert when not mirrored, and unrotated frames invert in portrait. For
    // example, rotated and mirrored gives 0, and unrotated landscape gives 0.
    if (orientation.isRotated()) {
      invert = !orientation.isMirrored() ? 1 : 0;
    }
    else {
      invert = orientation.isPortrait() ? 1 : 0;
    }

    // With transforms on, a nonzero rotation offset flips the result, so 1 becomes 0.
    if (glRenderer.isTransformEnabled() && rotationOffset != 0.0f) {
      invert = 1 - invert;
    }

    GlUtil.setUniform(invertLocation, invert);
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }
}
