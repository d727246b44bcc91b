package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.graphics.Rect;
import android.util.Size;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

/**
 * Places an overlay quad in the frame: its scale (width relative to the frame), the frame's
 * aspect ratio, and its offset from the centre in normalised device units. The subclasses differ
 * in where the quad sits.
 */
public class GeometryHelper {

    private final float widthFraction;
    private final float anchorY;

    private float scale = 1.0f;
    private float aspect = 1.0f;
    private float offsetX;
    private float offsetY;

    /**
     * @param widthFraction part of the frame's short side the quad covers (1 = all)
     * @param anchorY       vertical place of the quad, -1 (bottom) to 1 (top), 0 = centred
     */
    protected GeometryHelper(float widthFraction, float anchorY) {
        this.widthFraction = widthFraction;
        this.anchorY = anchorY;
    }

    public void layoutInRect(Rect rect, Orientation orientation) {
        layout(rect.width(), rect.height(), orientation);
    }

    public void fitRegion(Rect rect, Orientation orientation) {
        layoutInRect(rect, orientation);
    }

    public void layout(Size size, Orientation orientation) {
        layout(size.getWidth(), size.getHeight(), orientation);
    }

    public void fitFrame(Size size, Orientation orientation) {
        layout(size, orientation);
    }

    private void layout(int width, int height, Orientation orientation) {
        boolean sideways = orientation != null && orientation.isLandscape();
        float w = sideways ? height : width;
        float h = sideways ? width : height;
        aspect = h > 0 ? w / h : 1.0f;
        scale = widthFraction;
        offsetX = 0.0f;
        offsetY = anchorY * (1.0f - scale * Math.min(1.0f, aspect));
    }

    public float getScale() {
        return scale;
    }

    public float getAspect() {
        return aspect;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getTranslateX() {
        return offsetX;
    }

    public float getTranslateY() {
        return offsetY;
    }
}
