/*
 * Ripple distortion filter driven by points from a playback source. On each draw, updateAspect
 * refreshes the aspect and ratio values, and updateRipple seeks playback to the seek clock and may
 * start a ripple. afterDraw then ages the RippleTimer and uploads its values. The tag list is
 * shared state: when recording, a Timeline appends points to it; when replaying, a TimelineCursor
 * reads them back.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.Playhead;
import com.pribelio.slowmotion.glitchvideo.star.video.y.d.PlaybackTimeline;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.TimelineCursor;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Ripple distortion started at points read from a playback timeline. When no
 * recorded point list is present, a new one is created and points are
 * recorded into it.
 */
class RippleFilter extends BaseFilter {
  private static final String EMPTY_STRING = "";

  private RippleTimer ripple = new RippleTimer();
  private final FrameTimer rippleClock = FrameTimer.create(20);
  private final FrameTimer seekClock = FrameTimer.create(20);
  private final FrameTimer resetTimer = FrameTimer.create(25);

  private float aspectX;
  private float aspectY;
  private float screenAspect;
  private float ratioX;
  private float ratioY;
  private float lastAspect;

  private int amplitudeLocation;
  private int waveLengthLocation;
  private int phaseLocation;
  private int aspectXLocation;
  private int aspectYLocation;
  private int originXLocation;
  private int originYLocation;

  private Timeline timeline;
  private PlaybackTimeline playback;

  RippleFilter(GlContext context) {
    super(context, 57, 32, DrawPhase.PRE_DRAW);
  }

  @Override public void init(boolean isReplay) {
    super.init(isReplay);

    amplitudeLocation = GlUtil.getUniformLocation(program.handle, "uAmplitude");
    waveLengthLocation = GlUtil.getUniformLocation(program.handle, "uWaveLength");
    phaseLocation = GlUtil.getUniformLocation(program.handle, "uPhase");
    aspectXLocation = GlUtil.getUniformLocation(program.handle, "uAspectRatioX");
    aspectYLocation = GlUtil.getUniformLocation(program.handle, "uAspectRatioY");
    originXLocation = GlUtil.getUniformLocation(program.handle, "uOriginX");
    originYLocation = GlUtil.getUniformLocation(program.handle, "uOriginY");

    rippleClock.start(startTime);
    seekClock.start(startTime);
    resetTimer.start(startTime);

    final Rect port = glRenderer.getViewport();
    // Viewport right over bottom; for example, 1080 and 1920 give 0.5625. updateAspect combines
    // this with the video aspect.
    screenAspect = port.right / (float) port.bottom;

    // A tag that is not an ArrayList is discarded and treated as having no recorded points.
    if (!(tag instanceof ArrayList)) {
      tag = null;
    }

    if (tag == null) {
      // recording
      playback = Playhead.getInstance();
      tag = new ArrayList();
      timeline = new Timeline((ArrayList) tag);
    }
    else {
      // playback
      timeline = null;
      playback = new TimelineCursor(new Timeline((ArrayList) tag));
    }
  }

  @Override public void onVisibilityChanged(boolean visible) {
    if (visible) {
      ripple.reset(-500);
      // Becoming visible clears the ripple and switches to replaying the tag list through a new
      // cursor. Setting timeline to null stops recording.
      playback = new TimelineCursor(new Timeline((ArrayList) tag));
      timeline = null;
    }
  }

  @Override public void draw(float[] fullMvpMatrix, FloatBuffer vertices, int vertexOffset,
      int vertexCount, float[] texMatrix, FloatBuffer texCoords, int sourceTexture,
      int texCoordStride) {
    // Must run before updateRipple, which divides ripple origins by ratioX and ratioY.
    updateAspect(texMatrix);
    updateRipple();
    applyTransform(fullMvpMatrix);
    glRenderer.draw(program, modelMatrix, vertices, vertexCount, texMatrix, texCoords, sourceTexture,
        texCoordStride);
    afterDraw();
    glRenderer.unbind(program, frameGeometry.fboId, frameGeometry.texId);
  }

  @Override protected void afterDraw() {
    // update returns true once a ripple ends, which is when a render is requested.
    if (ripple.update(rippleClock.getElapsed())) {
      // ripple finished
      if (renderType != null) renderType.requestRender();
    }

    GlUtil.setUniform(amplitudeLocation, ripple.amplitude);
    GlUtil.setUniform(waveLengthLocation, ripple.waveLength);
    GlUtil.setUniform(phaseLocation, ripple.phase);
    GlUtil.setUniform(aspectXLocation, aspectX);
    GlUtil.setUniform(aspectYLocation, aspectY);
    GlUtil.setUniform(originXLocation, ripple.originX);
    GlUtil.setUniform(originYLocation, ripple.originY);

    // Phase grows by 0.5 whenever the reset timer reports elapsed, whether or not a ripple is
    // active.
    if (resetTimer.isElapsed()) {
      ripple.grow();
    }
  }

  private void updateRipple() {
    // The type is read before seeking, so it belongs to the position the cursor held before this
    // frame's time.
    int type = playback.getType();
    long time = seekClock.getTime();
    playback.seek(time);

    // a new ripple starts only on point type 1
    if (type == 1) {
      // While the current ripple is 25 or less into its run, the new point is ignored and not
      // recorded.
      if (!ripple.ready) {
        return;
      }
      if (timeline != null) {
        // Recording stores the start point plus a type 2 point at the same position, 100 later.
        timeline.addPoint(playback.getX(), playback.getY(), type, time);
        // add release point
        timeline.addPoint(playback.getX(), playback.getY(), 2, time + 100);
      }

      // Centers the point and flips Y, so (0.75, 0.25) becomes (0.25, 0.25). Portrait then swaps
      // it to (0.25, -0.25) before both are divided by the ratios.
      float targetX = playback.getX() - 0.5f;
      float targetY = 0.5f + -playback.getY();
      if (orientation.isPortrait()) {
        float temp = targetY;
        targetY = -targetX;
        targetX = temp;
      }

      ripple.start(rippleClock.getElapsed(), targetX / ratioX, targetY / ratioY);
    }
  }

  private void updateAspect(float[] texMatrix) {
    float videoAspect;
    if (orientation.isPortrait()) {
      videoAspect = texMatrix[1] / texMatrix[4];
    }
    else {
      videoAspect = -texMatrix[5] / texMatrix[0];
    }

    // aspect is only recomputed when it changes
    if (lastAspect == videoAspect) {
      return;
    }
    else {
      lastAspect = videoAspect;

      if (orientation.isPortrait()) {
        aspectX = videoAspect / screenAspect;
      }
      else {
        aspectX = videoAspect * screenAspect;
      }

      // Keeps the larger axis at 1. Example: landscape with screen aspect 1 and video aspect 0.5
      // gives aspectX 0.5, so aspectY becomes 2, aspectX 1, ratioX 1 and ratioY 2.
      if (aspectX < 1) {
        aspectY = 1 / aspectX;
        aspectX = 1;
        ratioX = 1;
        ratioY = aspectY * screenAspect;
      }
      else {
        aspectY = 1;
        ratioY = 1;
        ratioX = aspectX / screenAspect;
      }

      // Within 0.1 of square, only portrait adjusts ratioX. Otherwise both aspects are multiplied
      // by half the video aspect, or divided by twice it, and the ratios are overwritten. In the
      // example, dividing by 1 leaves aspects 1 and 2 and ratios 1 and 2.
      if (Math.abs(videoAspect - 1.0) < 0.1f) {
        if (orientation.isPortrait()) {
          ratioX = aspectX * screenAspect;
        }
      }
      else {
        if (videoAspect > 1) {
          ratioY = aspectY;
          aspectX *= videoAspect / 2;
          aspectY *= videoAspect / 2;
          ratioX = aspectX;
        }
        else {
          ratioX = aspectX;
          aspectX /= videoAspect * 2;
          aspectY /= videoAspect * 2;
          ratioY = aspectY;
        }
      }
    }
  }

  /**
   * Per-ripple state: start arms it, update ages it against the ripple clock, and reset returns
   * amplitude and wavelength to their idle values.
   */
  private static class RippleTimer {
    private float amplitude = 0.0f;
    private float waveLength = 1.0f;

    private float phase;
    private float originX;
    private float originY;

    private long startTime;

    private boolean active = false;
    private boolean ready = true;

    void start(long time, float originX, float originY) {
      this.startTime = time;
      this.originX = originX;
      this.originY = originY;
      this.amplitude = 0.02f;
      this.waveLength = 50.0f;
      this.phase = 0;
      this.active = true;
      this.ready = false;
    }

    void grow() {
      phase += 0.5f;
    }

    /**
     * A delta outside 0 to 45 ends the ripple. Otherwise the ripple is ready again past 25 and
     * decays linearly; at 20, amplitude is 0.02 - 0.01 = 0.01 and wavelength is 30.
     */
    boolean update(long time) {
      if (!active) {
        return false;
      }

      long delta = time - startTime;
      if (delta > 45 || delta < 0) {
        reset(delta);
        return true;
      }

      ready = delta > 25;

      amplitude = 0.02f - 0.0005f * delta;
      waveLength = 50 - 1f * delta;
      return false;
    }

    private void reset(long time) {
      this.amplitude = 0.0f;
      this.waveLength = 1.0f;
      this.active = false;
      this.ready = true;
    }
  }
}
