/*
 * Renders video through an effect program whose uniforms change over time: a small random x/y
 * shift is re-picked on a fast timer, and a slow timer steps through six phases, enabling the
 * shapes overlay texture only in the last one. setup loads both textures and the uniform locations
 * once the base setup succeeds. draw orders the stage pass, the program pass and the optional
 * overlay. applyUniforms runs inside draw to advance and push the current state, and takeProgress
 * frees both textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopFilter extends GlEffect
{
  private int overlayTexture;
  private int tmapTexture;
  private int hasOverlayLocation;
  private int sTextureTMLocation;
  private int sTexture0Location;
  private int translateXLocation;
  private int translateYLocation;
  private float shiftX;
  private float shiftY;
  /**
   * Decides when a new random shift is picked; it is checked on every applyUniforms call.
   */
  private final FrameTimer shiftTimer = FrameTimer.ofFrameRate(20);
  private final FrameTimer frameTimer = FrameTimer.ofPeriod(2000L);
  private int frameIndex = 0;
  
  HipHopFilter(RenderContext context)
  {
    super(405, context);
  }
  
  @Override
  public boolean setup()
  {
    // Resources load only after the base setup succeeds, because the uniform lookups read
    // frame.programId; a GlException makes setup return false instead of throwing.
    if (super.setup()) {
      try
      {
        loadResources();
        return true;
      }
      catch (GlException e)
      {
        e.printStackTrace();
      }
    }
    return false;
  }
  
  @Override
  public void draw(float[] transform, FloatBuffer buffer, int offset, int format, float[] texTransform, FloatBuffer texBuffer, int texOffset, int texFormat, boolean isVideo)
  {
    // The first call only renders the stage into the frame; if the frame is not ready yet, nothing
    // more is drawn this time, and later calls skip this block.
    if (!this.preDraw)
    {
      this.preDraw = true;
      glContext.beginFrame(true, (this.orientation == 90) || (this.orientation == 270));
      this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
      this.glContext.endFrame();
      if (!this.glContext.isFrameReady()) {
        return;
      }
    }
    // With video, the stage fills the frame and the effect program then draws over it, inside the
    // overlay when one is set; otherwise the program fills the frame first and the stage draws
    // inside the overlay.
    if (isVideo)
    {
      this.glContext.beginFrame(true, (this.orientation == 90) || (this.orientation == 270));
      this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
      this.glContext.endFrame();
      if (this.overlay > -1) {
        this.glContext.beginOverlay(this.overlay, (this.orientation == 90) || (this.orientation == 270));
      }
      this.glContext.bindProgram(this.frame, this.renderState.vertexBuffer, this.renderState.textureBuffer, format, texFormat);
      // Runs between bindProgram and drawProgram so the uniform values and texture bindings are in
      // place when the program draws.
      applyUniforms();
      this.glContext.drawProgram(this.frame, this.renderState.drawMode, this.renderState.vertexCount);
      if (this.overlay > -1) {
        this.glContext.endOverlay();
      }
    }
    else
    {
      this.glContext.beginFrame(true, (this.orientation == 90) || (this.orientation == 270));
      this.glContext.bindProgram(this.frame, this.renderState.vertexBuffer, this.renderState.textureBuffer, format, texFormat);
      applyUniforms();
      this.glContext.drawProgram(this.frame, this.renderState.drawMode, this.renderState.vertexCount);
      this.glContext.endFrame();
      if (this.overlay > -1) {
        this.glContext.beginOverlay(this.overlay, (this.orientation == 90) || (this.orientation == 270));
      }
      this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
      if (this.overlay > -1) {
        this.glContext.endOverlay();
      }
    }
  }
  
  @Override
  public void takeProgress()
  {
    super.takeProgress();
    // The ids are zeroed after deletion so the fields no longer name freed textures.
    GlHelper.deleteTexture(this.overlayTexture);
    GlHelper.deleteTexture(this.tmapTexture);
    this.overlayTexture = 0;
    this.tmapTexture = 0;
  }
  
  private void loadResources() throws GlException
  {
    this.overlayTexture = GlHelper.loadTexture(R.drawable.gl_hip_hop_shapes);
    this.tmapTexture = GlHelper.loadTexture(R.drawable.hiphop_tmap);
    this.hasOverlayLocation = GlHelper.getUniformLocation(this.frame.programId, "hasOverlay");
    this.translateXLocation = GlHelper.getUniformLocation(this.frame.programId, "translateX");
    this.translateYLocation = GlHelper.getUniformLocation(this.frame.programId, "translateY");
    this.sTextureTMLocation = GlHelper.getUniformLocation(this.frame.programId, "sTextureTM");
    this.sTexture0Location = GlHelper.getUniformLocation(this.frame.programId, "sTexture0");
  }
  
  private void applyUniforms()
  {
    // State advances once per applyUniforms call, so a new phase or shift appears on the same
    // program draw.
    updateState();
    // the shapes overlay is shown only in the last of the six phases
    if (this.frameIndex == 5) {
      GlHelper.setUniformInt(this.hasOverlayLocation, 1);
    } else {
      GlHelper.setUniformInt(this.hasOverlayLocation, 0);
    }
    // shiftX is 0, 1 or 2 and shiftY is 0 or 1, stored as whole-number floats.
    GlHelper.setUniformFloat(this.translateXLocation, this.shiftX);
    GlHelper.setUniformFloat(this.translateYLocation, this.shiftY);
    
    // The shapes texture goes on unit 2 with linear sampling, and the tmap texture goes on unit 4,
    // clamped to its edges.
    GlHelper.bindTexture(2, this.sTexture0Location, this.overlayTexture, RenderContext.WrapMode.LINEAR);
    
    GlHelper.bindTexture(4, this.sTextureTMLocation, this.tmapTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
  }
  
  private void updateState()
  {
    if (this.shiftTimer.tickIfDue())
    {
      // Example: if nextInt(3) gives 2 and nextInt(2) gives 0, the shader sees translateX 2.0 and
      // translateY 0.0 until the timer ticks again.
      Random random = new Random();
      this.shiftX = random.nextInt(3);
      this.shiftY = random.nextInt(2);
    }
    if (this.frameTimer.tickIfDue())
    {
      // Phases run 0, 1, 2, 3, 4, 5 and then wrap to 0, so the overlay phase comes once in every
      // six frameTimer ticks.
      this.frameIndex += 1;
      if (this.frameIndex > 5) {
        this.frameIndex = 0;
      }
    }
  }
}
