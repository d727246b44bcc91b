/*
 * Fills a grid of video-filter cells from HashMap entries in the inherited items list, and tracks
 * one selected entry in the inherited cache field. getView inflates and sizes a cell once per new
 * view. On every bind it sets the cell's name, its rotation, a marker for filters GateKeepClass
 * reports as not owned, and a highlight for the selected filter. A tap on a thumbnail flips that
 * entry's SELECTED flag, moves cache to it and reports it through the FilterListener. It then
 * redraws the grid so the highlight follows cache.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class FilterGridAdapter extends RotatingBaseAdapter {

    public FilterGridAdapter(Context context, List<HashMap<String, Object>> items, FilterListener model) {
        super(context, items, model, 4, 3, false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RotatingAdapterViewHolder holder;
        if (convertView == null) {
            // Inflation, view lookup, sizing and font setup run only for a new cell; recycled
            // cells reuse the holder stored in the view tag, so nothing set here may depend on
            // position.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.single_grid, null);
            holder = new RotatingAdapterViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.grid_text);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.icon = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.live_preview_download_status);
            holder.divider = convertView.findViewById(R.id.live_preview_center_icon);
            // Sizes the cell from the screen dimensions so that four rows of three columns fit;
            // see bindView.
            bindView(convertView.findViewById(R.id.parent));
            Typeface mTypeface = AADazzleApplication.getAppTypeface();
            float textSize = context.getResources().getDimension(R.dimen.live_preview_text_size);
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels; any scaled unit
            // would scale the value a second time.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.title.setTypeface(mTypeface);
            convertView.setTag(holder);
        } else {
            holder = (RotatingAdapterViewHolder) convertView.getTag();
        }
        // The entry stores a string resource id rather than text, so the cast to int selects the
        // setText(int) overload.
        holder.title.setText((int) items.get(position).get("FLAVOUR_NAME_STRING"));
        applyRotation(holder.title,holder.icon,null,holder.checkmark,holder.divider);
        // The thumbnail carries its entry as its tag, so the click listener reads the entry for
        // the current position even after the view has been recycled.
        holder.thumbnail.setTag(items.get(position));

        // filter download status
        HashMap<String, Object> flavour = items.get(position);
        // The marker is set both ways, shown when the filter is not owned and hidden otherwise,
        // because a recycled cell may still carry the previous entry's state.
        if (!GateKeepClass.getInstance(context).isFilterOwned((int) flavour.get("FILTER_VIDEO_EFFECT"))) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }
        // A cache without FLAVOUR_ID holds a filter entry, so the cell matching its
        // FILTER_VIDEO_EFFECT is highlighted. With no cache, or with one holding a theme entry,
        // the entry whose effect value is 500 is highlighted. Every branch sets colour, background
        // and tick, so recycled cells keep no stale highlight.
        if (cache != null && !cache.containsKey("FLAVOUR_ID")) {
            if ((int) items.get(position).get("FILTER_VIDEO_EFFECT") == (int) cache.get("FILTER_VIDEO_EFFECT")) {
                holder.container.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(AppUtils.getColor(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(AppUtils.getColor(context, R.color.color_white));
                holder.container.setBackground(null);
                holder.icon.setVisibility(View.GONE);
            }
        } else{
            if((int) items.get(position).get("FILTER_VIDEO_EFFECT") == 500){
                holder.container.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(AppUtils.getColor(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.icon.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
                holder.icon.setVisibility(View.VISIBLE);
            } else{
                holder.title.setTextColor(AppUtils.getColor(context,R.color.color_white));
                holder.container.setBackground(null);
                holder.icon.setVisibility(View.GONE);
            }
        }

        final RotatingAdapterViewHolder finalHolder = holder;
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> tag = (HashMap<String, Object>) v.getTag();
                // Tapping a selected entry only clears its flag. Otherwise the previously cached
                // entry is unflagged first, so at most one entry flagged through this listener
                // holds SELECTED true; the new entry is then cached and sent to the model.
                if (tag.containsKey("SELECTED") && (boolean) tag.get("SELECTED")) {
                    tag.put("SELECTED", false);
                    finalHolder.container.setBackground(null);
                } else {
                    if (cache != null) {
                        cache.put("SELECTED", false);
                    }
                    tag.put("SELECTED", true);
                    cache = tag;
                    finalHolder.container.setBackgroundResource(R.drawable.white_background);
                    model.onSelectingFlavour(tag);
                }
                // Rebinding every cell lets getView repaint the highlight from cache, which
                // overrides the background set just above.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    protected void bindView(View root) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.getLayoutParams();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int width = realMetrics.widthPixels;
        int height = (realMetrics.heightPixels);
        // Margin and spacing are doubled for both sides. In the vertical sum the spacing dimension
        // is truncated to int before it is multiplied by three.
        int margin = (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2);
        int horizontalSpacing = (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * 2);
        int verticalSpacing;
        if (!AppUtils.needsBottomMargin(context)) {
            verticalSpacing = (int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3
                    + (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
        } else {
            verticalSpacing = (int) context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * 3
                    + (int) (context.getResources().getDimension(R.dimen.tool_height) * 2);
        }
        // Real metrics include the system bars, so each cell is a fraction of the full screen.
        // Example: a 1080 px wide screen with margin 16 and spacing 8 gives (1080 - 32 - 16) / 3 =
        // 344 px. The height subtracts three vertical spacings and two tool heights, then divides
        // by four rows.
        params.width = (width - margin - horizontalSpacing) / 3;
        params.height = (height - verticalSpacing) / 4;
        root.setLayoutParams(params);
    }


}
