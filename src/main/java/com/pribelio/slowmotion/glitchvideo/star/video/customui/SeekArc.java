/*
 * Draws a fixed arc with a yellow thumb at the current progress and turns touches into
 * whole-number steps. A touch's angle around the view centre is clamped to the arc and mapped to a
 * step. The listener is called only when that step differs from the rounded current progress.
 * ACTION_DOWN and the release bracket a drag with onStartTrackingTouch and onStopTrackingTouch,
 * while setProgress moves the thumb without notifying anyone.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An arc slider (the exposure control beside the focus ring). The arc spans 120 degrees on the
 * right side of the view; dragging along it sets a progress of -MAX..MAX, reported both as the
 * raw step (onSeekChanged) and as 0..2*MAX (onProgressChanged).
 */
public class SeekArc extends View {
    private static final int MAX = 10;
    /**
     * Canvas angles run clockwise from the positive x axis, so -60 to +60 is the right-hand arc,
     * from upper right to lower right.
     */
    private static final float START_ANGLE = -60f;
    private static final float SWEEP_ANGLE = 120f;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mProgress;
    private SeekArcListener mListener;

    public interface SeekArcListener {
        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);

        void onSeekChanged(int progress);

        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);
    }

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setColor(Color.argb(160, 255, 255, 255));
        mThumbPaint.setColor(Color.YELLOW);
    }

    public void setOnSeekArcChangeListener(SeekArcListener listener) {
        mListener = listener;
    }

    /**
     * Moves the thumb to a step in -MAX..MAX without telling the listener.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(-MAX, Math.min(MAX, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint's default stroke width is 0, so the arc is inset by 12 pixels, leaving room for
        // the thumb's radius of 10.
        float pad = mThumbPaint.getStrokeWidth() + 12;
        mArcRect.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        double angle = Math.toRadians(angleForProgress(mProgress));
        float cx = mArcRect.centerX() + (float) (Math.cos(angle) * mArcRect.width() / 2);
        float cy = mArcRect.centerY() + (float) (Math.sin(angle) * mArcRect.height() / 2);
        canvas.drawCircle(cx, cy, 10, mThumbPaint);
    }

    /**
     * Progress MAX sits at the top end of the arc, -MAX at the bottom end.
     */
    private float angleForProgress(float progress) {
        // E.g. progress 0 gives -60 + 120 * 10 / 20 = 0 degrees, the arc's middle; -10 gives +60,
        // the bottom end.
        return START_ANGLE + SWEEP_ANGLE * (MAX - progress) / (2f * MAX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateFromTouch(float x, float y) {
        // Angle of the touch around the view centre in degrees, from -180 to 180, with y pointing
        // down.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Touches off the arc pin to the nearest end: 179 degrees, left of centre, becomes 60
        // (step -10), and -179 becomes -60 (step 10).
        float clamped = (float) Math.max(START_ANGLE, Math.min(START_ANGLE + SWEEP_ANGLE, angle));
        // The inverse of angleForProgress; e.g. 30 degrees gives round(10 - 90 * 20 / 120) = -5.
        int step = Math.round(MAX - (clamped - START_ANGLE) * 2f * MAX / SWEEP_ANGLE);
        if (step != Math.round(mProgress)) {
            setProgress(step);
            if (mListener != null) {
                mListener.onSeekChanged(step);
                // The same step shifted by MAX into 0..20, so -10 arrives as 0 and 10 as 20.
                mListener.onProgressChanged(this, step + MAX, true);
            }
        }
    }
}
