// Stand-in for the maker's media library (com.globaldelight.multimedia.media.MediaItem; the
// library's core.MediaItem and data.MediaItem are the same item).
package com.globaldelight.multimedia.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.globaldelight.multimedia.image.ImageSource;

import java.io.File;

/**
 * Stand-in: a text or callout overlay placed on the video canvas (sizes in canvas pixels).
 * A callout code of -1 means a plain text item.
 */
public class MediaItem extends ImageSource {
    private final String text;
    private final int calloutCode;
    private float x;
    private float y;
    private float width;
    private float height;
    private float scale = 1f;
    private int canvasWidth;
    private int canvasHeight;
    private int textColor = Color.WHITE;
    private Typeface typeface;

    public MediaItem(String text, int calloutCode, float x, float y, float width, float height) {
        this.text = text;
        this.calloutCode = calloutCode;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setTextColor(int color) {
        textColor = color;
        setUpdated(true);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        setUpdated(true);
    }

    /**
     * Draws the item's text into a bitmap of its size, in its colour and typeface (else the font
     * file at textPath if any).
     */
    public Bitmap createBitmap(String textPath) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(height * 0.6f * scale);
        paint.setTextAlign(Paint.Align.CENTER);
        if (typeface != null) {
            paint.setTypeface(typeface);
        } else if (textPath != null && new File(textPath).isFile()) {
            paint.setTypeface(Typeface.createFromFile(textPath));
        }
        if (text != null) {
            canvas.drawText(text, width / 2f, height * 0.7f, paint);
        }
        setUpdated(true);
        return bitmap;
    }

    public boolean isCallout() {
        return calloutCode >= 0;
    }

    public int getCalloutCode() {
        return calloutCode;
    }

    public RectF getCalloutRect() {
        return new RectF(x, y, x + getCalloutWidth(), y + getCalloutHeight());
    }

    public float getCalloutWidth() {
        return width * scale;
    }

    public float getCalloutHeight() {
        return height * scale;
    }

    public float getScale() {
        return scale;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    /** A new canvas size keeps the item at the same relative place and size. */
    public void setCanvasSize(int w, int h) {
        if (canvasWidth > 0 && canvasHeight > 0) {
            float sx = (float) w / canvasWidth;
            float sy = (float) h / canvasHeight;
            x *= sx;
            width *= sx;
            y *= sy;
            height *= sy;
        }
        canvasWidth = w;
        canvasHeight = h;
        setUpdated(true);
    }
}
