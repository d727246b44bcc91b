/*
 * Filter that draws with its shader and then uploads a 0/1 cOrientation flag in afterDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import java.nio.FloatBuffer;

/**
 * Passes the orientation value to the shader program.
 */
class OrientationFilter extends BaseFilter {
  private int orientationLocation;

  OrientationFilter(GlContext context) {
    super(context, 16, 14, DrawPhase.PRE_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    fetchUniformLocations();
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    // Called after the draw on every frame, so the flag is recomputed from the current orientation
    // and transform state each time.
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }

  @Override protected void fetchUniformLocations() {
    orientationLocation = GlUtil.getUniformLocation(program.handle, "cOrientation");
  }

  @Override protected void afterDraw() {
    GlUtil.setUniform(orientationLocation, computeOrientation());
  }

  /**
   * Starts from the mirror flag. When the renderer's transform is enabled, that value is replaced
   * by whether the angle is ANGLE_0, and a nonzero rotation offset then flips it. Example:
   * transform on, angle 0 and nonzero offset give 1, then 0; transform off and mirrored gives 1.
   */
  private int computeOrientation() {
    int cOrientationValue;
    if (orientation.isMirrored()) {
      cOrientationValue = 1;
    }
    else {
      cOrientationValue = 0;
    }

    if (glRenderer.isTransformEnabled()) {
      cOrientationValue = orientation.getAngle() == Orientation.ANGLE_0.getValue() ? 1 : 0;
      if (rotationOffset != 0.0f) {
        cOrientationValue = 1 - cOrientationValue;
      }
    }

    return cOrientationValue;
  }
}
