/*
 * Draws an overlay across a timeline that marks out one rectangular region, held in bounds. In
 * GIF_SELECTOR mode, or when the isSlideshow preference is set, it fills the whole view with the
 * overlay color. It then erases the region with a CLEAR transfer mode, leaving a transparent
 * window. Otherwise it paints only the region, using the text-timeline color. The region is inset
 * at top and bottom by a margin read from one of two dimension resources, chosen by the slideshow
 * flag. The setters only replace the rectangle, and the next onDraw uses it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAEditActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

/**
 *  simple view with alpha channel to darken unselected video regions
 *
 */
public class TimelineOverlayView extends RelativeLayout {

    private RectF bounds = new RectF();
    private Paint paint;
    private Path path;
    private AAEditActivity.GIF_EDIT_MODE editMode;
    private int overlayColor;

    private int marginBottom;
    private Context context;

    /**
     * width and height are added to boundLeft and boundTop, like setBoundsByOffset does.
     * Example: 10, 0, 100, 50 with margin 4 gives (10, 4, 110, 46).
     */
    public TimelineOverlayView(Context context, int boundLeft, int boundTop, int width, int height) {
        super(context);
        marginBottom = 0;
        this.context=context;
        // This must run before bounds is built, because it calls loadMarginBottom and overwrites
        // the zero assigned just above.
        initPaintAndPath();
        bounds = new RectF(boundLeft, boundTop + marginBottom, boundLeft + width, boundTop + height - marginBottom);
    }

    private void loadMarginBottom() {
        if (AppUtils.getPreferences(context).getBoolean("isSlideshow", false)) {
            marginBottom = (int) AppUtils.getDimension(context, R.dimen.timeline_margin_bottom_for_pro);
        } else {
            marginBottom = (int) AppUtils.getDimension(context, R.dimen.gif_creator_timeline_margin_bottom);
        }

    }

    private void initPaintAndPath() {
        editMode = AADazzleApplication.getGifEditMode();
        loadMarginBottom();
        // ViewGroups skip onDraw by default, so drawing has to be enabled explicitly.
        setWillNotDraw(false);
        paint = new Paint();
        if (editMode == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR || AppUtils.getPreferences(context).getBoolean("isSlideshow", false)) {
            // CLEAR erases the pixels under the path, which cuts the region out of the overlay
            // color that onDraw fills first.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(AppUtils.getColor(context, R.color.gif_text_timeline_overlay));
        }
        paint.setAntiAlias(true);
        overlayColor = AppUtils.getColor(context, R.color.gif_timeline_overlay);

        // A hardware layer gives the view its own buffer, so CLEAR erases only this view's pixels
        // rather than punching through to the window behind it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the same test as initPaintAndPath. The fill must come before the path so that the
        // CLEAR paint has something to cut.
        if (editMode == AAEditActivity.GIF_EDIT_MODE.GIF_SELECTOR || AppUtils.getPreferences(context).getBoolean("isSlideshow", false)) {
            canvas.drawColor(overlayColor);
        }

        path.reset();
        // The single Path is reset and refilled on each draw instead of allocating a new one
        // inside onDraw.
        path.addRect(bounds, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    public void setBounds(int boundLeft, int boundTop, int boundRight, int boundBottom) {
        // Takes absolute right and bottom edges, and the margin insets only top and bottom. For
        // example, (0, 0, 200, 60) with margin 5 gives (0, 5, 200, 55).
        bounds = new RectF(boundLeft, boundTop + marginBottom, boundRight, boundBottom - marginBottom);
    }

    public void setBoundsByOffset(int boundLeft, int boundTop, int absoluteWidth, int absoluteHeight) {
        bounds = new RectF(boundLeft, boundTop + marginBottom, boundLeft + absoluteWidth, boundTop + absoluteHeight - marginBottom);
    }
}
