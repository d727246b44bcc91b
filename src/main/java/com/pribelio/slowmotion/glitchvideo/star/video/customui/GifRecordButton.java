/*
 * A tap only flips the recording flag and reports it, while startRecordingAnimation and
 * stopRecordingAnimation drive the ring and also set the flag, so the next tap toggles from the
 * right state. The ring is a ValueAnimator sweep from 0 to 360 degrees over MAX_DURATION_MS, drawn
 * over a filled circle. Elapsed time is checked against the limit with isMaxDurationReached.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Record button of GIF mode. A tap starts or stops a recording and tells the listener; while
 * recording a ring fills up over the longest GIF the app records.
 */
public class GifRecordButton extends View {
    /** The longest GIF recording, in milliseconds. */
    public static final long MAX_DURATION_MS = 5000;
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();
    private RecordStateListener mListener;
    private boolean mRecording;
    private ValueAnimator mAnimator;
    private float mSweep;

    public interface RecordStateListener {
        void onRecordStateChanged(boolean isRecording);
    }

    public GifRecordButton(Context context) {
        this(context, null);
    }

    public GifRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mFillPaint.setColor(Color.rgb(67, 160, 71));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * density);
        mRingPaint.setColor(Color.WHITE);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No animation starts here, so without a call to startRecordingAnimation the ring
                // stays empty.
                mRecording = !mRecording;
                if (mListener != null) {
                    mListener.onRecordStateChanged(mRecording);
                }
            }
        });
    }

    public void setRecordingStateChangeListener(RecordStateListener listener) {
        mListener = listener;
    }

    public boolean isMaxDurationReached(long durationMs) {
        // 5000 ms counts as reached and 4999 does not; the button never checks this itself.
        return durationMs >= MAX_DURATION_MS;
    }

    public void startRecordingAnimation() {
        mRecording = true;
        // Cancels any running sweep so a restart begins again at 0 degrees.
        stopAnimator();
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(MAX_DURATION_MS);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Linear timing makes the sweep proportional to time: 2500 ms in, it is 180
                // degrees. At the end it stays at 360 until stopRecordingAnimation.
                mSweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRecordingAnimation() {
        mRecording = false;
        stopAnimator();
        mSweep = 0;
        invalidate();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset is the full stroke width, not half, so the ring sits a little inside the
        // view's edge.
        float inset = mRingPaint.getStrokeWidth();
        mRingRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(mRingRect, mFillPaint);
        // At 0 no arc is drawn, leaving just the filled circle.
        if (mSweep > 0) {
            canvas.drawArc(mRingRect, -90, mSweep, false, mRingPaint);
        }
    }
}
