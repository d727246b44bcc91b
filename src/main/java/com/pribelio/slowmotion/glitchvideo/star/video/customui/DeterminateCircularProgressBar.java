/*
 * Draws the ring in onDraw from the current stroke widths and view size, so every setter only
 * stores its value and calls invalidate. The track and the arc share one bounding rect, inset so
 * neither stroke is cut off at the view's edges; a view that is not square gets an oval.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring: a faint full circle (outer stroke) with an arc over it (inner
 * stroke) that grows clockwise from the top as the progress goes from 0 to 100.
 */
public class DeterminateCircularProgressBar extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;

    public DeterminateCircularProgressBar(Context context) {
        this(context, null);
    }

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.argb(80, 255, 255, 255));
        mTrackPaint.setStrokeWidth(2 * density);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStrokeWidth(3 * density);
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setInnerStrokeWidth(float width) {
        mProgressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setOuterStrokeWidth(float width) {
        mTrackPaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Percent, clamped to 0..100.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so half the thicker width is needed; at density 2 the
        // strokes are 4 and 6 px and the inset is 3 px.
        float inset = Math.max(mTrackPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth()) / 2;
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // Starts at -90 degrees, the top, and does not join the centre; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(mBounds, -90, 360f * mProgress / 100f, false, mProgressPaint);
    }
}
