/*
 * Draws two tab labels across the view's width, underlines the active one and can turn them to
 * match the device angle. A release goes to selectTab. If the active tab is tapped, it flips
 * whether the strip is open. Otherwise it moves the mode into the strip's InstantActionListener
 * and then the SelectionListener. setMode pushes the mode the same way but never calls the
 * SelectionListener, so a host can copy a mode onto another instance without it calling back. The
 * strip must be bound through setRecyclerView or attachTo before mode changes reach its adapter.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The FX / AUDIO tabs above the instant-effect strip. A tap on a tab switches the strip's adapter
 * to that mode and tells the host, which keeps the portrait and landscape tabs alike. A tap on the
 * active tab opens or closes the strip.
 */
public class InstantActionSelectionView extends View {
    private static final String[] LABELS = {"FX", "AUDIO"};
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SelectionListener mCallback;
    private InstantActionRecyclerView mRecyclerView;
    private int mMode;
    private int mAngle;
    /**
     * Starts true, so the first tap on the already active tab reports false, a closed strip.
     */
    private boolean mMenuOpened = true;

    public interface SelectionListener {
        void changeMode(int mode);

        void toggleMenuOpened(boolean opened);
    }

    public InstantActionSelectionView(Context context) {
        this(context, null);
    }

    public InstantActionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setColor(Color.rgb(233, 30, 99));
    }

    public void setSelectionModeCallback(SelectionListener callback) {
        mCallback = callback;
    }

    public void setRecyclerView(InstantActionRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Binds the tabs to the strip they switch.
     */
    public void attachTo(InstantActionRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        refresh();
    }

    /**
     * Shows the mode's tab and puts the strip's adapter in that mode, so its picks apply.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mRecyclerView != null && mRecyclerView.getInstantActionListener() != null) {
            mRecyclerView.getInstantActionListener().setMode(mode);
        }
        invalidate();
    }

    public int getMode() {
        return mMode;
    }

    public void setAngle(int angle) {
        mAngle = angle;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only sideways quarter turns rotate the labels, by the opposite angle about the view
        // centre; 0, 180 and any other value draw unrotated.
        canvas.rotate(mAngle == 90 || mAngle == 270 ? -mAngle : 0, getWidth() / 2f, getHeight() / 2f);
        float tabWidth = getWidth() / (float) LABELS.length;
        // Centres text vertically: ascent is negative, so subtracting half of descent plus ascent
        // moves the baseline down by half the glyph height.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < LABELS.length; i++) {
            mTextPaint.setAlpha(i == mMode ? 255 : 130);
            canvas.drawText(LABELS[i], tabWidth * i + tabWidth / 2, baseline, mTextPaint);
        }
        // A 4-pixel bar along the bottom edge under the active tab; e.g. mode 1 in a
        // 300-pixel-wide view spans 150 to 300.
        canvas.drawRect(tabWidth * mMode, getHeight() - 4, tabWidth * (mMode + 1), getHeight(), mIndicatorPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps x to a tab and clamps it, so a release dragged past either edge picks the
            // nearest tab; e.g. width 200, x 150 gives 150 / 100 = tab 1.
            int tab = Math.max(0, Math.min(LABELS.length - 1, (int) (event.getX() / (getWidth() / (float) LABELS.length))));
            selectTab(tab);
            performClick();
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the later
        // ACTION_UP.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectTab(int tab) {
        if (tab == mMode) {
            mMenuOpened = !mMenuOpened;
            if (mCallback != null) {
                mCallback.toggleMenuOpened(mMenuOpened);
            }
            return;
        }
        mMode = tab;
        if (mRecyclerView != null && mRecyclerView.getInstantActionListener() != null) {
            mRecyclerView.getInstantActionListener().setMode(tab);
        }
        if (mCallback != null) {
            mCallback.changeMode(tab);
        }
        invalidate();
    }
}
