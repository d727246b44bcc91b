/*
 * Minimal filter whose draw applies the model transform, renders the source through its shader and
 * unbinds. It never calls beforeDraw or afterDraw, so it pushes no per-frame uniforms of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;

class IdentityFilter extends BaseFilter {

  IdentityFilter(GlContext context) {
    super(context, 0, 1, DrawPhase.PRE_DRAW);
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }
}
