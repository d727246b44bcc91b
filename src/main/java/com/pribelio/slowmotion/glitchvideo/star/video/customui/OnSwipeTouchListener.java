/*
 * Passes every touch on the view to a GestureDetector, whose listener turns flings into one of
 * four swipe callbacks and a tap-up into singleTap. The five callbacks are empty here and are
 * meant to be overridden. A fling is judged by the distance between its down and up events and by
 * its velocity, both checked against thresholds of 100.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into swipes in four directions and single taps. A fling counts as a swipe when it
 * travels far enough along its main axis and fast enough.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Pixels along the dominant axis; the velocity threshold below is in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private final GestureDetector mGestureDetector;

    public OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void singleTap() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming ACTION_DOWN makes onTouch return true, so the view keeps receiving the rest
            // of the gesture and flings can be detected.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            singleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger displacement decides the axis, and a tie goes to the vertical branch;
            // e.g. diffX -150, diffY 40 and velocityX -800 make a left swipe.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
