/*
 * Overlay filter that blends the leak_add_blend drawable over the frame at a random intensity on
 * each draw. beforeDraw picks the intensity and the base draw renders the frame geometry.
 * computeMatrix then builds an orientation-dependent overlay matrix, and afterDraw uploads the
 * intensity, the blend texture and that matrix. release deletes the blend texture after the base
 * cleanup.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext.TextureWrap;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class LeakOverlayFilter extends BaseFilter {
  /**
   * Reused 4x4 matrices: computeMatrix rebuilds projMatrix and tempMatrix and combines them into
   * mvpMatrix, which afterDraw uploads.
   */
  private final float[] mvpMatrix = new float[16];
  private final float[] tempMatrix = new float[16];
  private final float[] projMatrix = new float[16];

  private int blendTexture;
  private int sTextureLocation;
  private int cValueLocation;
  private int mvpLocation;

  private float intensity = 1;

  LeakOverlayFilter(GlContext context) {
    super(context, 34, 18, DrawPhase.POST_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);
    cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
    sTextureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
    blendTexture = GlUtil.loadTexture(R.drawable.leak_add_blend);
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture, int texCoordStride) {
    beforeDraw();
    applyTransform(fullMvpMatrix);
    // Draws with frameGeometry's own vertex and texture-coordinate buffers.
    glRenderer.draw(program, modelMatrix, frameGeometry.vertexBuffer, vertexCount, texMatrix,
        frameGeometry.texCoordBuffer, sourceTexture, texCoordStride);
    // Must run before afterDraw so the uploaded overlay matrix matches the current orientation.
    computeMatrix();
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }

  @Override public void release() {
    super.release();
    GlUtil.deleteTexture(blendTexture);
  }

  @Override protected void afterDraw() {
    GlUtil.setUniform(cValueLocation, intensity);
    // Binds the blend texture to unit 1 with edge clamping and points sTexture0 at it.
    GlUtil.bindTexture(1, sTextureLocation, blendTexture, TextureWrap.CLAMP_TO_EDGE);
    GlUtil.setUniformMatrix(mvpLocation, 1, false, mvpMatrix, 0);
  }

  @Override protected void beforeDraw() {
    intensity = (float) Math.random();
    // Maps a random value in [0, 1) to [0.2, 1.0), so intensity never drops below 0.2; for
    // example, 0.5 becomes 0.2 + 0.4 = 0.6.
    intensity = 0.2f + (intensity * 0.8f);
  }

  private void computeMatrix() {
    GlMatrix.setIdentity(projMatrix);
    GlMatrix.setIdentity(tempMatrix);
    if (orientation.isPortrait()) {
      GlMatrix.rotate(tempMatrix, projMatrix, -1.570795f);
      GlMatrix.multiply(new float[] { 1f, 1f, 1f }, tempMatrix);
    }
    else {
      GlMatrix.rotate(tempMatrix, projMatrix, 1.570795f);
      GlMatrix.multiply(new float[] { 1f, 1f, 1f }, tempMatrix);
    }
    GlMatrix.multiply(projMatrix, tempMatrix, mvpMatrix);
  }
}
