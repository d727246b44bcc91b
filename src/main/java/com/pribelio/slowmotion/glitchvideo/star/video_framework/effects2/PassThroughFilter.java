/*
 * Draws the stage as it is, inside the overlay when one is set, without running any extra effect
 * program.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.effects.Filter2;

import java.nio.FloatBuffer;

public class PassThroughFilter extends GlEffect
{
  public PassThroughFilter(RenderContext context)
  {
    super(500, context);
  }
  
  @Override
  public void draw(float[] transform, FloatBuffer buffer, int offset, int format, float[] texTransform, FloatBuffer texBuffer, int texOffset, int texFormat, boolean isVideo)
  {
    // Unlike the other effects here, beginFrame gets false, isVideo is ignored, and only the stage
    // draws.
    this.glContext.beginFrame(false, (this.orientation == 90) || (this.orientation == 270));
    if (this.overlay > -1) {
      this.glContext.beginOverlay(this.overlay, (this.orientation == 90) || (this.orientation == 270));
    }
    this.stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
    if (this.overlay > -1) {
      this.glContext.endOverlay();
    }
  }
  
  @Override
  public boolean setup()
  {
    // An existing program is torn down with takeProgress before frame is replaced.
    if (this.frame != null) {
      takeProgress();
    }
    // The program chosen depends on passType and on whether the stage draws in the PRE_DRAW stage.
    this.frame = ShaderLibrary.getInstance().getVideoProgram(this.passType, this.stage.getDrawStage() == Filter2.DrawStage.PRE_DRAW);
    try
    {
      this.stage.loadProgram(false);
      this.frame = RenderContext.prepareProgram(this.frame);
      return true;
    }
    catch (NullPointerException | GlException e)
    {
      e.printStackTrace();
      return false;
    }
  }
}
