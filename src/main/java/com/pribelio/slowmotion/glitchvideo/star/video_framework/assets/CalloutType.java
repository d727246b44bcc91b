package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Represents the types of callouts.
 * Every callout has a frame file (or a sequence of frames)
 * and a set of relative paddings that place its content inside the frame.
 */
public enum CalloutType {
  CALLOUT_1(500, "callout_1.png", false, 0.14f, 0.115f, 0.11f, 0.21f),
  CALLOUT_2(501, "callout_2.png", false, 0.14f, 0.13f, 0.15f, 0.21f),
  CALLOUT_RAINBOW(502, FrameSequence.CALLOUT_RAINBOW, false, 0.17f, 0.41f, 0.18f, 0.14f);

  private FrameSequence group;
  private int code;
  private float left;
  private float top;
  private float right;
  private float bottom;
  private String fileName;
  private float ratio = 1f;
  private boolean enabled;

  CalloutType(int code, String fileName, boolean enabled, float left, float top, float right, float bottom) {
    this.code = code;
    this.fileName = fileName;
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
    this.group = null;
    this.enabled = enabled;
    if(fileName.length() > 0) {
      loadRatio();
    }
  }

  CalloutType(int code, FrameSequence group, boolean enabled, float left, float top, float right, float bottom) {
    this(code, "", enabled, left, top, right, bottom);
    this.group = group;
    loadRatio();
  }

  private void loadRatio() {
    ratio = AssetLoader.loadFloat(getFileNames().get(0));
  }

  public float getRatio() {
    return ratio;
  }

  /**
   * True if this callout represents a sequence of images
   *
   * @return true if the object represents a sequence, false otherwise
   */
  public boolean hasGroup() {
    return group != null;
  }

  /**
   * Returns a list of file names of the frames of this callout.
   * If the callout represents a single image, there will be only one such file
   *
   * @return a list of frame file names. could be of size 1 in case of a single image
   */
  public ArrayList<String> getFileNames() {
    if (hasGroup()) {
      return group.getFrameNames();
    } else {
      ArrayList<String> oneFile = new ArrayList<>();
      oneFile.add(fileName);
      return oneFile;
    }
  }

  public int getCode() {
    return code;
  }

  public static CalloutType fromCode(int code) {
    switch (code) {
    case 500:
      return CalloutType.CALLOUT_1;
    case 501:
      return CalloutType.CALLOUT_2;
    case 502:
      return CalloutType.CALLOUT_RAINBOW;
    default:
      return null;
    }
  }

  /**
   *
   * Based on callout relative values, layout the place where the content of this callout will be drawn
   *
   * @param frame absolute frame of this callout
   * @return absolute frame of a content area inside the callout frame
   */
  public RectF layoutIn(RectF frame) {
    float calloutWidth = frame.width();
    float calloutHeight = frame.height();
    float contentLeft = frame.left + left * calloutWidth;
    float contentTop = frame.top + top * calloutHeight;
    float contentWidth = frame.width() - (left + right) * calloutWidth;
    float contentHeight = frame.height() - (top + bottom) * calloutHeight;
    return new RectF(contentLeft, contentTop, contentWidth + contentLeft, contentHeight + contentTop);
  }
}
