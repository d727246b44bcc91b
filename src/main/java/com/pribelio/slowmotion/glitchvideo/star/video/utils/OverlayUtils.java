package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.view.View;

/**
 * Touch tests against views that may be moved by a translation.
 */
public class OverlayUtils {

    /**
     * True when the point (in the parent's coordinates) falls inside the view as it is drawn.
     */
    public static boolean hitTest(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        int left = view.getLeft() + tx;
        int right = view.getRight() + tx;
        int top = view.getTop() + ty;
        int bottom = view.getBottom() + ty;
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
