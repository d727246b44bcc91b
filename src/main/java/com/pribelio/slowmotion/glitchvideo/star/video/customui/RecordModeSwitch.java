/*
 * Builds a horizontal row of two tappable labels and keeps one RecordMode, shown by painting the
 * active label white and the other translucent white. Every label click and outside call goes
 * through setMode. setMode ignores the call once lockRecordMode has run or when the mode is
 * already current, so the listener hears only real changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.camera.RecordMode;

/**
 * The VIDEO / GIF switch under the record button. A tap on the other mode switches to it and tells
 * the listener; once locked the mode no longer changes.
 */
public class RecordModeSwitch extends LinearLayout {
    private static final int ACTIVE = Color.WHITE;
    private static final int INACTIVE = Color.argb(130, 255, 255, 255);
    private final TextView mVideoLabel;
    private final TextView mGifLabel;
    /**
     * VIDEO by default; the constructor's updateLabels call paints the labels to match before any
     * tap.
     */
    private RecordMode mMode = RecordMode.RECORD_MODE_VIDEO;
    private RecordModeListener mListener;
    private boolean mLocked;

    public interface RecordModeListener {
        void onRecordModeChanged(RecordMode mode);
    }

    public RecordModeSwitch(Context context) {
        this(context, null);
    }

    public RecordModeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mVideoLabel = addLabel(context, "VIDEO", RecordMode.RECORD_MODE_VIDEO);
        mGifLabel = addLabel(context, "GIF", RecordMode.RECORD_MODE_GIF);
        updateLabels();
    }

    private TextView addLabel(Context context, String text, final RecordMode mode) {
        TextView label = new TextView(context);
        label.setText(text);
        // 12 dp sideways and 6 dp top and bottom, scaled by screen density; e.g. density 2 gives
        // 24 and 12 pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(mode);
            }
        });
        addView(label);
        return label;
    }

    public void setMode(RecordMode mode) {
        // Locking stops programmatic calls as well as taps, and nothing in this class clears
        // mLocked.
        if (mLocked || mode == mMode) {
            return;
        }
        mMode = mode;
        updateLabels();
        // Labels are repainted before the listener runs, so a listener reading
        // getCurrentRecordMode already sees the new mode.
        if (mListener != null) {
            mListener.onRecordModeChanged(mode);
        }
    }

    private void updateLabels() {
        mVideoLabel.setTextColor(mMode == RecordMode.RECORD_MODE_VIDEO ? ACTIVE : INACTIVE);
        mGifLabel.setTextColor(mMode == RecordMode.RECORD_MODE_GIF ? ACTIVE : INACTIVE);
    }

    public RecordMode getCurrentRecordMode() {
        return mMode;
    }

    public void setRecordModeListener(RecordModeListener listener) {
        mListener = listener;
    }

    public void lockRecordMode() {
        mLocked = true;
    }
}
