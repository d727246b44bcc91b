/*
 * Image view that draws normally only while its bitmap is not recycled. It fills with dark grey
 * when there is no drawable or bitmap, and ignores any other drawing error.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RecyclerImageView extends AppCompatImageView {

    public RecyclerImageView(Context context) {
        super(context);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public RecyclerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Don't draw the drawable if it is recycled.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            // A drawable that is not a BitmapDrawable throws ClassCastException here and lands in
            // the generic catch, so nothing is drawn for it.
            if (!((BitmapDrawable) getDrawable()).getBitmap().isRecycled())
                super.onDraw(canvas);
        } catch (NullPointerException npe) {
            // Opaque dark grey (30, 30, 30) stands in when getDrawable or getBitmap yields null.
            canvas.drawARGB(255, 30, 30, 30);
        } catch (Exception e) {
            // other drawing errors are ignored
        }
    }
}
