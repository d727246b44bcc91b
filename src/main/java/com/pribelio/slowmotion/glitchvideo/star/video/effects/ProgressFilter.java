/*
 * Filter that feeds a growing cValue to its shader: beforeDraw advances progress, the draw runs,
 * and afterDraw uploads the value. Two timers share startTime; one supplies the frame time for
 * growth and the other triggers the reset.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Advances the shader value every frame by a tenth of the frame time and
 * sets it back to 1.0f whenever the completion timer fires.
 */
class ProgressFilter extends BaseFilter {

  /**
   * Starts at 6.0, so before the first reset the uploaded value begins above the 1.0 it is later
   * set back to.
   */
  private float progress = 6.0f;

  private final FrameTimer progressTimer = FrameTimer.create(30);
  private final FrameTimer completionTimer = FrameTimer.create(1);

  private int cValueLocation;

  ProgressFilter(GlContext context) {
    super(context, 11, 9, DrawPhase.PRE_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    fetchUniformLocations();
    progressTimer.start(startTime);
    completionTimer.start(startTime);
  }

  @Override protected void fetchUniformLocations() {
    cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    beforeDraw();
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }

  @Override protected void afterDraw() {
    GlUtil.setUniform(cValueLocation, progress);
  }

  @Override protected void beforeDraw() {
    // Example: a frame time of 0.5 adds 0.05. The reset check runs after growth, so on an elapsed
    // frame the uploaded value is exactly 1.0.
    progress += progressTimer.getFrameTime() * 0.1f;
    if (completionTimer.isElapsed()) {
      progress = 1.0f;
    }
  }
}
