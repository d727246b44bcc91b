/*
 * Tracks the current page and moves the right pane by translation to match it. On the themes page
 * the pane sits at zero; with the overlay hint it is shifted so a quarter shows; otherwise it sits
 * one full width to the right. Every touch passes through dispatchTouchEvent, which feeds the
 * scale detector and a fling detector before the children, and a fling steps the page by one and
 * notifies the listener. Hosts change pages through the open and close methods and keep the lock
 * and scaling flags up to date.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Root of the camera screen. It pages between three states with horizontal swipes: 0 the filter
 * side, 1 the camera, 2 the theme grid pane (the child right_pane, which slides in from the right
 * edge). Pinches go to the scale detector the host sets. Swipes are ignored while the layout is
 * locked or scaling, and when they start on the instant-effect strip (the intercept view), which
 * scrolls on its own.
 */
public class CustomFrameLayout extends FrameLayout {
    public static final int PAGE_FILTER = 0;
    public static final int PAGE_CAMERA = 1;
    public static final int PAGE_THEMES = 2;
    /** Part of the pane that shows while the overlay hint is up. */
    private static final float OVERLAY_PEEK = 0.25f;
    /**
     * Minimum horizontal travel of a fling, in raw pixels, with no density scaling.
     */
    private static final int SWIPE_DISTANCE = 100;
    private final GestureDetector mSwipeDetector;
    private final Rect mHitRect = new Rect();
    private ScaleGestureDetector mScaleDetector;
    private CustomFrameLayoutListener mListener;
    private View mInterceptView;
    private int mPage = PAGE_CAMERA;
    private boolean mLocked;
    private boolean mScaling;
    private boolean mOverlayShown;
    /**
     * Set on each touch-down that lands inside the intercept view and kept for the rest of that
     * gesture.
     */
    private boolean mIgnoreGesture;

    public interface CustomFrameLayoutListener {
        void onPaneOpened(boolean areRecordingButtonsHidden);

        void onPageChanged(int page);
    }

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || mIgnoreGesture || mLocked || mScaling) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling counts only when it moves at least 100 px sideways and more sideways
                // than up or down; a 150 px drag with 200 px of vertical travel is left alone.
                if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // Swiping left moves one page higher and swiping right one lower, clamped to 0..2;
                // a further left swipe on the themes page gives the same page, which setPage
                // ignores.
                setPage(dx < 0 ? Math.min(PAGE_THEMES, mPage + 1) : Math.max(PAGE_FILTER, mPage - 1));
                return true;
            }
        });
    }

    public void setPaneChangesListener(CustomFrameLayoutListener listener) {
        mListener = listener;
    }

    public void setScaleDetector(ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
        mScaleDetector = new ScaleGestureDetector(getContext(), listener);
    }

    public void setInterceptIAView(View view) {
        mInterceptView = view;
    }

    public void setLockLayout(boolean locked) {
        mLocked = locked;
    }

    public void setScale(boolean scaling) {
        mScaling = scaling;
    }

    public void startScaling() {
        mScaling = true;
    }

    public boolean isPanelOpen() {
        return mPage == PAGE_THEMES;
    }

    public void closePanel() {
        setPage(PAGE_CAMERA);
    }

    public boolean isFilterOpen() {
        return mPage == PAGE_FILTER;
    }

    public void closeFilter() {
        setPage(PAGE_CAMERA);
    }

    public void showThemeGrid() {
        setPage(PAGE_THEMES);
    }

    /**
     * Lets the theme pane peek in from the edge as a hint.
     */
    public void showOverlay() {
        mOverlayShown = true;
        placePane();
    }

    public void hideOverlay() {
        mOverlayShown = false;
        placePane();
    }

    public void refreshOverlay() {
        placePane();
    }

    public void refreshTheme() {
        placePane();
        invalidate();
    }

    public void updateChildLayout() {
        requestLayout();
        placePane();
    }

    public void release() {
        mListener = null;
        mScaleDetector = null;
        mInterceptView = null;
    }

    private void setPage(int page) {
        if (page == mPage) {
            return;
        }
        mPage = page;
        placePane();
        if (mListener != null) {
            // True for both the filter and the themes page, false only back on the camera page.
            mListener.onPaneOpened(page != PAGE_CAMERA);
            mListener.onPageChanged(page);
        }
    }

    private void placePane() {
        View pane = findViewById(R.id.right_pane);
        if (pane == null) {
            return;
        }
        // On a 1000 px wide layout the pane goes to 0 on the themes page, to 750 with the overlay
        // hint and to 1000 otherwise, just past the right edge.
        float width = getWidth();
        if (mPage == PAGE_THEMES) {
            pane.setTranslationX(0);
        } else if (mOverlayShown) {
            pane.setTranslationX(width * (1 - OVERLAY_PEEK));
        } else {
            pane.setTranslationX(width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            placePane();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIgnoreGesture = false;
            if (mInterceptView != null && mInterceptView.getVisibility() == VISIBLE) {
                mInterceptView.getGlobalVisibleRect(mHitRect);
                // Raw coordinates and the global visible rect are both in screen terms, so the
                // check holds wherever this layout sits on screen.
                mIgnoreGesture = mHitRect.contains((int) ev.getRawX(), (int) ev.getRawY());
            }
        }
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(ev);
        }
        boolean swiped = mSwipeDetector.onTouchEvent(ev);
        // The fling result is added so a swipe reports the event as handled even when no child
        // took it.
        return super.dispatchTouchEvent(ev) || swiped;
    }
}
