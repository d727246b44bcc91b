/*
 * Draws video through an effect program that combines a tmap texture with an animated light-leak
 * image that is enabled during one of five phases. setup loads the tmap, the uniform locations,
 * the list of leak frame names and the first leak frame. draw renders the stage and program passes
 * in an order that depends on isVideo, then calls updateState. updateState moves the phase forward
 * on a slow timer, and only in phase 4 swaps the leak texture for the next named frame, deleting
 * the previous one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LightLeakFilter extends GlEffect
{
  /**
   * -1 means no leak texture is loaded yet; updateState checks for it before deleting.
   */
  private int leakTexture = -1;
  private int tmapTexture;
  private int hasOverlayLocation;
  private int sTextureTMLocation;
  private int sTexture0Location;
  private final FrameTimer leakTimer = FrameTimer.ofFrameRate(25);
  private final FrameTimer frameTimer = FrameTimer.ofPeriod(2000L);
  private int frameIndex;
  private int leakIndex = 0;
  /**
   * Names of the leak animation frames, filled in loadResources; updateState reads indexes 0 to
   * 81.
   */
  protected ArrayList<String> lightLeakNames;
  
  LightLeakFilter(RenderContext context)
  {
    super(407, context);
  }
  
  @Override
  public boolean setup()
  {
    // Resources load only after the base setup succeeds; a GlException makes setup return false.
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
    // On the first call only the stage is rendered; if the frame is not ready, the call ends
    // before the program draws or the state advances.
    if (!this.preDraw)
    {
      this.preDraw = true;
      this.glContext.beginFrame(true, (this.orientation == 90) || (this.orientation == 270));
      this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
      this.glContext.endFrame();
      if (!this.glContext.isFrameReady()) {
        return;
      }
    }
    // With video, the stage fills the frame and the program draws over it inside any overlay;
    // otherwise the program fills the frame and the stage draws inside the overlay.
    if (isVideo)
    {
      this.glContext.beginFrame(true, (this.orientation == 90) || (this.orientation == 270));
      this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
      this.glContext.endFrame();
      if (this.overlay > -1) {
        this.glContext.beginOverlay(this.overlay, (this.orientation == 90) || (this.orientation == 270));
      }
      this.glContext.bindProgram(this.frame, this.renderState.vertexBuffer, this.renderState.textureBuffer, format, texFormat);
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
    // State advances after drawing, so the phase and leak frame chosen here show on the next draw.
    updateState();
  }
  
  @Override
  public void takeProgress()
  {
    super.takeProgress();
    GlHelper.deleteTexture(this.leakTexture);
    GlHelper.deleteTexture(this.tmapTexture);
  }
  
  private void loadResources() throws GlException
  {
    this.tmapTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), MediaSource.GL_LOVESTRUCK_TMAP);
    
    this.hasOverlayLocation = GlHelper.getUniformLocation(this.frame.programId, "hasOverlay");
    this.sTextureTMLocation = GlHelper.getUniformLocation(this.frame.programId, "sTextureTM");
    this.sTexture0Location = GlHelper.getUniformLocation(this.frame.programId, "sTexture0");
    
    this.lightLeakNames = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames();
    // The first name is loaded here so phase 4 has a leak texture even before the leak timer
    // ticks.
    this.leakTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), (String)this.lightLeakNames.get(0));
  }
  
  private void applyUniforms()
  {
    // hasOverlay is 1 only in phase 4, the last of the five phases 0 to 4.
    if (this.frameIndex == 4) {
      GlHelper.setUniformInt(this.hasOverlayLocation, 1);
    } else {
      GlHelper.setUniformInt(this.hasOverlayLocation, 0);
    }
    GlHelper.bindTexture(2, this.sTexture0Location, this.leakTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
    
    GlHelper.bindTexture(3, this.sTextureTMLocation, this.tmapTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
  }
  
  private void updateState()
  {
    if (this.frameTimer.tickIfDue())
    {
      // Phases run 0 to 4 and then wrap to 0.
      this.frameIndex += 1;
      if (this.frameIndex > 4) {
        this.frameIndex = 0;
      }
    }
    // the light leak animation only advances while its overlay is shown
    if ((this.leakTimer.tickIfDue()) && (this.frameIndex == 4))
    {
      // leakIndex wraps at 82, so it goes from 81 back to 0, and lightLeakNames needs at least 82
      // entries. Starting from 0, the first tick loads name 1, because name 0 was already loaded
      // in loadResources.
      this.leakIndex += 1;
      if (this.leakIndex >= 82) {
        this.leakIndex = 0;
      }
      // The old texture is deleted before the next one loads, so only one leak texture is held at
      // a time.
      if (this.leakTexture != -1) {
        GlHelper.deleteTexture(this.leakTexture);
      }
      this.leakTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), (String)this.lightLeakNames.get(this.leakIndex));
    }
  }
}
