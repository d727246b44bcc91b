/*
 * Draws mode labels across the top quarter and, below them, up to VISIBLE_SLOTS items from the
 * adapter starting at mFirstSlot, with gestures routed through a GestureDetector. A fling calls
 * turn, which moves mFirstSlot by two slots within the item count. A single tap goes to onTap,
 * which either switches the mode through setCurrentMode or selects a non-empty item and reports
 * it. The adapter supplies the count, picture, name and emptiness of each item, and setters that
 * change drawn state call invalidate.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui.wheel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The effect wheel: a band of mode tabs (FX, AUDIO) over a row of item slots turned like a wheel.
 * VISIBLE_SLOTS slots show at once; a swipe turns the wheel by (mid offset - 1) slots, unless the
 * wheel is immovable (too few items to turn). A tap on an item selects it, a tap on a tab switches
 * the mode; both go to the WheelListener.
 */
public class WheelView extends View {
    private static final int VISIBLE_SLOTS = 5;
    private static final String[] MODES = {"FX", "AUDIO"};
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;
    private OnWheelItemChangedListener<?> mAdapter;
    private WheelListener mListener;
    private int mFirstSlot;
    /**
     * -1 means nothing is selected; clearSelection puts it back.
     */
    private int mSelected = -1;
    private int mMode;
    private int mTotalItems;
    private boolean mImmovable;
    private int mRotationAngle;

    public interface WheelListener {
        void onItemSelected(int position);

        void onModeChanged(int mode);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setStrokeWidth(3 * density);
        mSelectionPaint.setColor(Color.rgb(233, 30, 99));
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Any fling turns the wheel, with no distance or speed threshold; a leftward fling
                // (negative velocity) moves the row forward.
                turn(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    /**
     * The number of slots from one end of the visible row to its middle slot, counted inclusive.
     */
    public int getWheelMidOffset() {
        // With 5 visible slots this is 5 / 2 + 1 = 3, so turn moves by 2.
        return VISIBLE_SLOTS / 2 + 1;
    }

    public void setWheelListener(WheelListener listener) {
        mListener = listener;
    }

    public void setAdapter(OnWheelItemChangedListener<?> adapter) {
        mAdapter = adapter;
        mFirstSlot = 0;
        invalidate();
    }

    public void setTotalItems(int totalItems) {
        mTotalItems = totalItems;
    }

    public void setImmovableWheel(boolean immovable) {
        mImmovable = immovable;
    }

    /**
     * Switches the mode and lets the listener swap in that mode's items.
     */
    public void setCurrentMode(int mode) {
        mMode = mode;
        if (mListener != null) {
            // Notifies even when the mode is unchanged; onTap avoids that by calling here only on
            // a real change.
            mListener.onModeChanged(mode);
        }
        invalidate();
    }

    public void setSelectedItem(int position) {
        mSelected = position;
        invalidate();
    }

    public void clearSelection() {
        mSelected = -1;
        invalidate();
    }

    public void setRotationAngle(int angle) {
        mRotationAngle = angle;
        invalidate();
    }

    private void turn(int direction) {
        if (mImmovable || mAdapter == null) {
            return;
        }
        int step = getWheelMidOffset() - 1;
        // The last first slot that still fills the row; e.g. 12 items give 7, while 5 items or
        // fewer give 0 and the row cannot move.
        int last = Math.max(0, mAdapter.getCount() - VISIBLE_SLOTS);
        // E.g. 12 items at first slot 6 turning forward: 6 + 2 = 8 is clamped to 7.
        mFirstSlot = Math.max(0, Math.min(last, mFirstSlot + direction * step));
        invalidate();
    }

    private float bandHeight() {
        return getHeight() / 4f;
    }

    private void onTap(float x, float y) {
        if (y < bandHeight()) {
            // Tab index from x, capped at the last tab so a tap on the far right edge cannot
            // overrun.
            int mode = Math.min(MODES.length - 1, (int) (x / (getWidth() / (float) MODES.length)));
            if (mode != mMode) {
                setCurrentMode(mode);
            }
            return;
        }
        if (mAdapter == null) {
            return;
        }
        // The slot under the tap plus the scroll offset; e.g. width 500, x 320 and first slot 4
        // give 4 + 3 = item 7.
        int position = mFirstSlot + (int) (x / (getWidth() / (float) VISIBLE_SLOTS));
        // Taps past the last item or on a null item are ignored and leave the selection unchanged.
        if (position < mAdapter.getCount() && !mAdapter.isEmptySlot(position)) {
            mSelected = position;
            invalidate();
            if (mListener != null) {
                mListener.onItemSelected(position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tabWidth = getWidth() / (float) MODES.length;
        for (int i = 0; i < MODES.length; i++) {
            mTextPaint.setAlpha(i == mMode ? 255 : 130);
            canvas.drawText(MODES[i], tabWidth * i + tabWidth / 2, bandHeight() * 0.7f, mTextPaint);
        }
        // The tab loop leaves the paint at the last tab's alpha, so it is reset here and item
        // names draw opaque.
        mTextPaint.setAlpha(255);
        if (mAdapter == null) {
            return;
        }
        float slotWidth = getWidth() / (float) VISIBLE_SLOTS;
        // The cast happens before * 2 / 3, so integer division follows; e.g. width 500 and height
        // 200 give slots 100 wide, 150 below the band and size 100 * 2 / 3 = 66.
        int size = (int) Math.min(slotWidth, getHeight() - bandHeight()) * 2 / 3;
        for (int slot = 0; slot < VISIBLE_SLOTS; slot++) {
            int position = mFirstSlot + slot;
            if (position >= mAdapter.getCount()) {
                break;
            }
            float cx = slotWidth * slot + slotWidth / 2;
            // Slots further from the middle sit lower, which curves the row into a wheel.
            float cy = bandHeight() + size / 2f + Math.abs(slot - VISIBLE_SLOTS / 2) * size / 6f;
            canvas.save();
            // Each item is turned about its own centre by the negated angle, so picture, ring and
            // name turn together while slot positions stay fixed.
            canvas.rotate(-mRotationAngle, cx, cy);
            Drawable drawable = mAdapter.getItemDrawable(position);
            if (drawable != null) {
                drawable.setBounds((int) cx - size / 2, (int) cy - size / 2, (int) cx + size / 2, (int) cy + size / 2);
                drawable.draw(canvas);
            }
            if (position == mSelected) {
                canvas.drawCircle(cx, cy, size / 2f, mSelectionPaint);
            }
            // The name sits one text size below the picture's bottom edge and is drawn even when
            // the picture is null.
            canvas.drawText(mAdapter.getItemName(position), cx, cy + size / 2f + mTextPaint.getTextSize(), mTextPaint);
            canvas.restore();
        }
    }
}
