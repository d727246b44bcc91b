/*
 * Post-draw hue filter. beforeDraw moves a position between -2 and 2, and afterDraw turns it into
 * an offset and an alpha, uploading both with an invert flag and a fixed nine-value kernel. draw
 * captures the aspect ratio first so afterDraw can scale the offset.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Hue overlay whose offset and alpha follow a decelerating back-and-forth
 * motion between -2 and 2.
 */
class WaveHueFilter extends BaseFilter {
  private static final float[] HUE_KERNEL = { 1, 0.9921f, 0, 1, 0, 0.9647f, 0.05098f, 0.9294f,
      0.9725f };

  private float position = 0;
  private boolean forward = true;
  private float aspectRatio;

  private final FrameTimer timer = FrameTimer.create(10);

  private int offsetLocation;
  private int alphaLocation;
  private int invertLocation;
  private int hueKernelLocation;

  private Interpolator interpolator = new DecelerateInterpolator();

  WaveHueFilter(GlContext context) {
    super(context, 51, 30, DrawPhase.POST_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    offsetLocation = GlUtil.getUniformLocation(program.handle, "uOffset");
    alphaLocation = GlUtil.getUniformLocation(program.handle, "uAlpha");
    invertLocation = GlUtil.getUniformLocation(program.handle, "invert");
    hueKernelLocation = GlUtil.getUniformLocation(program.handle, "uHueKernel");
    timer.start(startTime);
  }

  @Override protected void afterDraw() {
    int invert;
    // Reversed from InvertFilter: rotated frames invert only when mirrored, and unrotated frames
    // only in landscape. With transforms on, a nonzero rotation offset flips the result.
    if (orientation.isRotated()) {
      invert = orientation.isMirrored() ? 1 : 0;
    }
    else {
      invert = orientation.isPortrait() ? 0 : 1;
    }

    if (glRenderer.isTransformEnabled() && rotationOffset != 0.0f) {
      invert = 1 - invert;
    }

    float offset = computeOffset();
    // Offset 0.75 with aspect ratio 1.5 uploads 1.0, and alpha becomes 0.4 + 0.4 * 0.25 = 0.5.
    // Alpha always stays between 0.4 and 0.8.
    GlUtil.setUniform(offsetLocation, 2 * offset / aspectRatio);
    GlUtil.setUniform(alphaLocation, 0.4f + 0.4f * (1 - Math.abs(offset)));
    GlUtil.setUniform(invertLocation, invert);
    GlUtil.setUniformArray(hueKernelLocation, 9, HUE_KERNEL, 0);
  }

  @Override protected void beforeDraw() {
    if (forward) {
      // Overshoot is clamped to the bound and the direction reverses, keeping position within -2
      // and 2.
      position += timer.getFrameTime();
      if (position > 2) {
        position = 2;
        forward = false;
      }
    }
    else {
      position -= timer.getFrameTime();
      if (position < -2) {
        position = -2;
        forward = true;
      }
    }
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    // Ratio of the MVP's Y and X scale terms, taken before afterDraw divides by it.
    aspectRatio = fullMvpMatrix[5] / fullMvpMatrix[0];
    beforeDraw();
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }

  private float computeOffset() {
    // Maps |position| / 2 in [0, 1] through the decelerating curve and restores the sign. With the
    // default factor, position 1 gives 1 - 0.25 = 0.75.
    if (position > 0) {
      return interpolator.getInterpolation(position / 2);
    }
    return -interpolator.getInterpolation(-position / 2);
  }

}
