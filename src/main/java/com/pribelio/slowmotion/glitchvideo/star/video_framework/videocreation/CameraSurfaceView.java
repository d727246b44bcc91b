/*
 * A SurfaceView for the camera preview that can draw a rule-of-thirds grid in its own onDraw;
 * setGridVisibility toggles the grid and invalidates the view to redraw it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the camera preview is drawn on, with an optional rule-of-thirds grid over it.
 */
public class CameraSurfaceView extends SurfaceView {

    private final Paint gridPaint = new Paint();
    private boolean gridVisible;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.WHITE);
        // Alpha 128 of 255 makes the grid lines half transparent over the preview.
        gridPaint.setAlpha(128);
        gridPaint.setStrokeWidth(2f);
        // A SurfaceView skips onDraw by default; without this, the grid would never be drawn.
        setWillNotDraw(false);
    }

    public void setGridVisibility(boolean visible) {
        gridVisible = visible;
        invalidate();
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gridVisible) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // i = 1 and 2 give lines at one and two thirds; on a 900-px width, x = 300 and 600.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, gridPaint);
            canvas.drawLine(0, h * i / 3f, w, h * i / 3f, gridPaint);
        }
    }
}
