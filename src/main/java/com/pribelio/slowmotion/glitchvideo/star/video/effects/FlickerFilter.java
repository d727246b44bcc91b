/*
 * Shader filter that toggles a cValue uniform between 0 and 1. beforeDraw flips the value when the
 * frame timer reports elapsed, the draw call runs, and afterDraw then uploads the current value.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class FlickerFilter extends BaseFilter {

  private float value = 0.0f;
  private final FrameTimer timer = FrameTimer.create(20);

  private int cValueLocation;

  FlickerFilter(GlContext context) {
    super(context, 38, 27, DrawPhase.PRE_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    fetchUniformLocations();
    // Anchors the flip timer to startTime, which is the same origin the other per-filter timers
    // use.
    timer.start(startTime);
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

  @Override protected void fetchUniformLocations() {
    cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
  }

  @Override protected void afterDraw() {
    GlUtil.setUniform(cValueLocation, value);
  }

  @Override protected void beforeDraw() {
    // Subtracting from 1 turns 0.0 into 1.0 and back, so successive elapsed checks give 0, 1, 0,
    // 1.
    if (timer.isElapsed()) {
      value = 1 - value;
    }
  }
}
