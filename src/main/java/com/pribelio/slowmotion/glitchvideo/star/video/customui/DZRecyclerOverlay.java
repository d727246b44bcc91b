package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.globaldelight.multimedia.playback.MediaSource;

/**
 * Lies over a clip's thumbnails in the cut timeline: the part of the clip before the cut point is
 * dimmed and the cut point is marked with a line.
 */
public class DZRecyclerOverlay extends View {

    private final Paint dimPaint = new Paint();
    private final Paint markPaint = new Paint();
    private float cutX = -1;

    public DZRecyclerOverlay(Context context) {
        this(context, null);
    }

    public DZRecyclerOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x66000000);
        markPaint.setColor(0xFFFD3E3E);
        markPaint.setStrokeWidth(4);
    }

    /**
     * Puts the cut point at a time within the clip: on a 300 px strip, 2 s into a 6 s clip is at
     * 100 px.
     */
    public void setCutPosition(int width, MediaSource source, long relativeTime) {
        cutX = source.duration > 0 ? width * (float) relativeTime / source.duration : 0;
        invalidate();
    }

    /**
     * Drops the cut point (its cut was removed) and redraws over the clip's strip.
     */
    public void refresh(MediaSource source, float width) {
        cutX = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cutX < 0) {
            return;
        }
        canvas.drawRect(0, 0, cutX, getHeight(), dimPaint);
        canvas.drawLine(cutX, 0, cutX, getHeight(), markPaint);
    }
}
