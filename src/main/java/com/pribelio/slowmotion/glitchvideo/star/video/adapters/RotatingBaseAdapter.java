/*
 * Abstract base for list adapters whose rows hold a title, a strip image, an overlay and an
 * optional icon and progress view, all turned to match the device angle. Subclasses implement
 * bindView and call applyRotation for each row. The base holds the item maps, a download manager
 * with its base path set, a filter catalog and a static cache. Item size, orientation and the
 * selected flag go to a SelectionListener whenever the listener is set or selection changes, so a
 * listener added late still gets the current state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManagerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;

import java.util.HashMap;
import java.util.List;

public abstract class RotatingBaseAdapter extends BaseAdapter
{
    protected DownloadManager themeLoader;
    protected FilterListener model;
    protected List<HashMap<String, Object>> items;
    protected Context context;
    protected boolean selected;

    private final int itemWidth;
    private final int itemHeight;
    private boolean landscapeOrientation;
    protected FilterCatalog catalog = new FilterCatalog();
    /**
     * Static, so one cache is shared by every adapter instance, whichever one fills or clears it.
     */
    protected static HashMap<String, Object> cache;

    /**
     * Pixel gap between the title and whichever edge the current angle anchors it to.
     */
    private final int textMarginBottom;
    /**
     * Extra top offset used by the progress view at angle 1 and in the upright default case.
     */
    private final int topMargin;

    // selection listener
    public interface SelectionListener
    {
        /**
         * width, height and orientation are fixed at construction; inMid carries the current
         * selected flag.
         */
        void onSelectionChanged(int width, int height, boolean isLandscapeOrientation, boolean inMid);
        void onPositionChanged(int scrollStart, int offsetToMiddle);
        void onDownloadProgress(int progress, int bundleId);
    }
    protected SelectionListener listener;


    public RotatingBaseAdapter(Context context, List<HashMap<String, Object>> items, FilterListener model, int itemWidth, int itemHeight, boolean isLandscapeOrientation)
    {
        super();
        this.context = context;
        this.items = items;
        this.model = model;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.landscapeOrientation = isLandscapeOrientation;

        // getDimension returns pixels as a float; the cast truncates toward zero.
        this.textMarginBottom = (int) context.getResources().getDimension(R.dimen.grid_text_margin_bottom);
        this.topMargin = (int) context.getResources().getDimension(R.dimen.live_preview_pro_top_margin);
        this.themeLoader = DownloadManagerFactory.getInstance();
        themeLoader.setBasePath("http://cdn.example/On_Demand/Themes/");
    }

    protected abstract void bindView(View view);

    @Override
    public int getCount() {
        // The list is held by reference, so the count follows later changes to it.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; subclasses read rows straight from items rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }



    public void setSelected(boolean selected)
    {
        // Stored before notifying, so a later setListener call reports this same value.
        this.selected = selected;
        if (listener != null)
        {
            listener.onSelectionChanged(itemWidth, itemHeight, landscapeOrientation, selected);

        }
    }
    public void setListener(SelectionListener listener)
    {
        this.listener = listener;
        // A newly set listener gets the current size, orientation and selection at once rather
        // than waiting for the next setSelected.
        if (this.listener != null)
            this.listener.onSelectionChanged(itemWidth, itemHeight, landscapeOrientation, selected);

    }


    protected void applyRotation(TextView title, ImageView strip, ImageView icon, View progressView, View overlay)
    {
        //Measure the elements so that we can get their real size before applying the rotation
        title.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The cast requires title, progress view and icon to sit directly in a FrameLayout.
        FrameLayout.LayoutParams ltitle = (FrameLayout.LayoutParams) title.getLayoutParams();

        FrameLayout.LayoutParams lprogress = null;
        if (progressView != null)
        {
            progressView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            lprogress = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        }

        FrameLayout.LayoutParams licon = null;
        if (icon != null)
        {
            licon = (FrameLayout.LayoutParams) icon.getLayoutParams();
        }

        // Angle 0 turns elements 270 degrees, 1 turns them 90, 3 turns them 180, and any other
        // value leaves them upright. Each branch re-anchors the icon, progress view and title, and
        // zeroes the margins it does not use so values from another angle do not linger on a
        // reused view.
        if (AADazzleApplication.getDeviceAngle() ==0)
        {

            title.setRotation(270);
            strip.setRotation(270);
            overlay.setRotation(270);

            if (icon != null)

            {

                licon.gravity=Gravity.START | Gravity.TOP;
                icon.setRotation(270);
            }

            if (progressView != null)
            {
                progressView.setRotation(270);
                lprogress.gravity = Gravity.BOTTOM | Gravity.START;
                // Rotation turns a view about its centre but leaves its unrotated bounds, so the
                // margins shift it by half the height-width difference to bring the rotated shape
                // to the corner. Example: 100 wide and 20 high gives bottomMargin -10 + 50 = 40
                // and leftMargin 10 - 50 = -40.
                lprogress.bottomMargin = -progressView.getMeasuredHeight() / 2 + progressView.getMeasuredWidth() / 2;
                lprogress.leftMargin = progressView.getMeasuredHeight()/2 - progressView.getMeasuredWidth()/2;
                lprogress.rightMargin = 0;
                lprogress.topMargin = 0;
            }

            ltitle.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Same half-difference correction for the title. Example: 80 wide, 20 high and
            // textMarginBottom 6 gives 10 - 40 + 6 = -24, which puts the rotated text's visible
            // edge 6 pixels from the right.
            ltitle.rightMargin = title.getMeasuredHeight()/2 - title.getMeasuredWidth()/2 + textMarginBottom;
            ltitle.leftMargin = 0;
            ltitle.topMargin = 0;
            ltitle.bottomMargin = 0;
        }
        else if (AADazzleApplication.getDeviceAngle() == 1)
        {
            title.setRotation(90);
            strip.setRotation(90);
            overlay.setRotation(90);

            if (icon != null)
            {

                licon.gravity = Gravity.BOTTOM | Gravity.END;
                icon.setRotation(90);
            }
            if (progressView != null)
            {
                progressView.setRotation(90);
                lprogress.gravity = Gravity.TOP | Gravity.END;
                // Adds topMargin on top of the half-difference correction, as the upright case
                // also offsets the progress view by topMargin.
                lprogress.topMargin = -progressView.getMeasuredHeight()/2 +
                        progressView.getMeasuredWidth()/2 + topMargin;
                lprogress.rightMargin = -progressView.getMeasuredHeight()/2;
                lprogress.leftMargin = 0;
                lprogress.bottomMargin = 0;
            }

            ltitle.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            ltitle.leftMargin = title.getMeasuredHeight()/2 - title.getMeasuredWidth()/2 + textMarginBottom;
            ltitle.rightMargin = 0;
            ltitle.topMargin = 0;
            ltitle.bottomMargin = 0;
        }
        else if (AADazzleApplication.getDeviceAngle() ==3)
        {
            title.setRotation(180);
            strip.setRotation(180);
            overlay.setRotation(180);

            if (icon != null)
            {

                licon.gravity=Gravity.BOTTOM | Gravity.START;
                icon.setRotation(180);
            }
            if (progressView != null)
            {
                lprogress.gravity = Gravity.BOTTOM | Gravity.END;
                progressView.setRotation(180);
                lprogress.bottomMargin = 0;
                lprogress.leftMargin = 0;
                lprogress.rightMargin = progressView.getMeasuredHeight()/2;
                lprogress.topMargin = 0;
            }

            ltitle.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Turned upside down, the title moves to the top, so its edge gap goes on the top
            // margin.
            ltitle.topMargin = textMarginBottom;
            ltitle.leftMargin = 0;
            ltitle.rightMargin = 0;
            ltitle.bottomMargin = 0;
        }
        else
        {
            title.setRotation(0);
            strip.setRotation(0);
            overlay.setRotation(0);

            if (icon != null)
            {
                icon.setRotation(0);
                licon.gravity=Gravity.END | Gravity.TOP;
            }

            if (progressView != null)
            {
                progressView.setRotation(0);
                lprogress.gravity = Gravity.START | Gravity.TOP;
                lprogress.topMargin = topMargin;
                lprogress.leftMargin = 0;
                lprogress.rightMargin = 0;
                lprogress.bottomMargin = 0;
            }

            ltitle.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            ltitle.bottomMargin = textMarginBottom;
            ltitle.leftMargin = 0;
            ltitle.rightMargin = 0;
            ltitle.topMargin = 0;
        }

        // Params are set back so the views lay out again with the changed gravity and margins.
        title.setLayoutParams(ltitle);
        if (progressView != null)
        {
            progressView.setLayoutParams(lprogress);
        }
        if (icon != null)
        {
            icon.setLayoutParams(licon);
        }
    }

    /**
     * Fields without modifiers are package-private, so only classes in this package can reach
     * progress, circularProgress and overlay.
     */
    protected class RotatingAdapterViewHolder
    {
        public TextView title;
        public ImageView thumbnail;
        public ImageView checkmark;
        public ImageView icon;
        public ImageView badge;
        ProgressBar progress;
        DeterminateCircularProgressBar circularProgress;
        View overlay;
        public FrameLayout container;
        public View divider;
    }

    public void clearCache()
    {
        // Sets the shared field to null rather than emptying it, so code that reads cache
        // afterwards must handle null.
        cache = null;
    }

}
