/*
 * Fills a grid of theme cells from HashMap entries, three columns by three rows per screen. Each
 * cell is marked as purchasable, downloadable or ready, and shows download progress and the
 * selected theme. getView binds each cell and makes its ThemeViewHolder the click handler, storing
 * the current position in the holder so clicks and progress updates reach the right entry after
 * recycling. A click on an on-demand theme whose resources are missing starts or cancels its
 * download through the FilterListener; any other click toggles selection through the shared cache.
 * updateDownloadState repaints one holder in place and records the latest percentage in two fields
 * that getView reuses on later binds.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter extends RotatingBaseAdapter {

    private static final String TAG = "d";
    /**
     * A single last-reported percentage shared by all cells. getView shows it only on the cell the
     * model reports as the active download, and only if it was reported for that cell's theme.
     */
    private int downloadProgress;
    /**
     * Theme id that downloadProgress was reported for. updateDownloadState zeroes the percentage
     * only when this same theme stops downloading.
     */
    private int downloadProgressFlavourId;

    public ThemeGridAdapter(Context context, List<HashMap<String, Object>> items, FilterListener model) {
        super(context, items, model, 3, 3, true);
        // Starting at 0 makes every downloading cell show the indeterminate spinner until a
        // positive percentage is reported.
        downloadProgress = 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        if (convertView == null) {
            // Inflation, lookups, font and ring styling, and sizing happen once per new cell;
            // recycled cells reuse the holder from the tag.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.single_theme_grid, null);
            holder = new ThemeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.grid_text);
            holder.badge = (ImageView) convertView.findViewById(R.id.overlay_image);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.icon = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.overlay = convertView.findViewById(R.id.live_preview_progress_overlay);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.circularProgress = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.live_preview_download_status);
            holder.divider = convertView.findViewById(R.id.live_preview_center_icon);
            Typeface mTypeface = AADazzleApplication.getAppTypeface();
            holder.title.setTypeface(mTypeface);
            float textSize = context.getResources().getDimension(R.dimen.live_preview_text_size);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.circularProgress.setProgressColor(AppUtils.getColor(context,R.color.app_accent_pink));
            holder.circularProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_inner_width));
            holder.circularProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.recording_download_progress_outer_width));
            bindView(convertView.findViewById(R.id.parent));
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        HashMap<String, Object> flavour = items.get(position);

        // loading overlay image
        holder.badge.setImageResource((int) flavour.get("overlay_image"));

        // setting position for later use by click listener
        holder.position = position;

        // theme download status
        boolean showDownload = false;
        // The marker starts hidden. It is shown for an on-demand theme whose resources the loader
        // lacks, and for any theme GateKeepClass reports as not owned. The purchase icon takes
        // precedence, so an unowned theme never shows the download icon.
        int themeId = (int) flavour.get("FLAVOUR_ID");
        if (flavour.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) flavour.get("RESOURCE_IS_ON_DEMAND")) {
            ThemeType theme = catalog.getThemeType(themeId);
            showDownload = !themeLoader.isThemeDownloaded(theme);
        }
        boolean themeOwned = GateKeepClass.getInstance(context).isThemeOwned(themeId);
        if (!themeOwned) {
            showDownload = true;
        }
        if (showDownload) {
            if (!themeOwned) {
                holder.checkmark.setBackgroundResource(R.drawable.icon_purchase_record_theme);
            } else {
                // resources need to be downloaded
                holder.checkmark.setBackgroundResource(R.drawable.icon_download_record_theme);
            }
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);
        }

        int flavourId = (int) flavour.get("FLAVOUR_ID");
        // An overlay covers any theme the model reports as downloading. The determinate ring
        // appears only when the stored percentage is positive, belongs to this theme and the model
        // calls this theme the active download. Otherwise the indeterminate spinner shows, e.g.
        // for a downloading theme that is not active, or one with no positive report yet.
        if (model.isDownloading(flavourId)) {
            holder.overlay.setVisibility(View.VISIBLE);
            if (downloadProgress > 0 && downloadProgressFlavourId == flavourId && model.isActiveDownload(flavourId)) { // we only want to update the progress bar for resources that are actually downloading
                holder.progress.setVisibility(View.GONE);
                holder.circularProgress.setProgress(downloadProgress);
                holder.circularProgress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.VISIBLE);
                holder.circularProgress.setVisibility(View.GONE);
            }
        } else {
            holder.overlay.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.circularProgress.setVisibility(View.GONE);
        }

        // setting circle image and text for selected state
        if (cache != null && cache.containsKey("FLAVOUR_ID")) {
            if ((int) flavour.get("FLAVOUR_ID") == (int) cache.get("FLAVOUR_ID")) {
                holder.container.setBackgroundResource(R.drawable.white_background);
                holder.title.setTextColor(AppUtils.getColor(context,R.color.app_accent_pink));
                DrawableCompat.setTint(holder.badge.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(AppUtils.getColor(context,R.color.color_white));
                holder.container.setBackground(null);
                holder.icon.setVisibility(View.GONE);
                DrawableCompat.setTint(holder.badge.getDrawable(), ContextCompat.getColor(context, R.color.color_white));
            }
        } else if ((int) flavour.get("FLAVOUR_ID") == 0) {
            holder.container.setBackgroundResource(R.drawable.white_background);
            holder.title.setTextColor(AppUtils.getColor(context,R.color.app_accent_pink));
            DrawableCompat.setTint(holder.badge.getDrawable(), ContextCompat.getColor(context, R.color.app_accent_pink));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackground(null);
            holder.icon.setVisibility(View.GONE);
            holder.title.setTextColor(AppUtils.getColor(context,R.color.color_white));
            DrawableCompat.setTint(holder.badge.getDrawable(), ContextCompat.getColor(context, R.color.color_white));

        }
        // The holder itself is the listener and reads the position stored during this bind.
        convertView.setOnClickListener(holder);
        holder.title.setText((int) flavour.get("FLAVOUR_NAME_STRING"));
        applyRotation(holder.title,holder.icon,holder.badge,holder.checkmark,holder.divider);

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
        int height = realMetrics.heightPixels;
        // The margin dimension is truncated to int before doubling, while the horizontal spacing
        // is doubled before truncation.
        int margin = (int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) * 2;
        int horizontalSpacing = (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * 2);
        int verticalSpacing;
        // With a bottom margin, the reserved height is one tool height, one grid gap, two vertical
        // spacings and the bottom margin. Without it, tool height and grid gap are each reserved
        // twice. Example: tool 100, gap 20, spacing 10 and bottom 50 give 100 + 20 + 20 + 50 = 190
        // with the margin, and (100 + 20) * 2 + 20 = 260 without it.
        if (AppUtils.needsBottomMargin(context)) {
            verticalSpacing = (int) context.getResources().getDimension(R.dimen.tool_height)
                    + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)
                    + (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2)
                    + (int) context.getResources().getDimension(R.dimen.bottom_margin);
        } else {
            verticalSpacing = ((int) context.getResources().getDimension(R.dimen.tool_height)
                    + (int) context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2
                    + (int) (context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * 2);
        }
        params.width = (width - margin - horizontalSpacing) / 3;
        params.height = (height - verticalSpacing) / 3;
        root.setLayoutParams(params);
    }

    /**
     * Each cell's holder doubles as its click listener, so the handler reaches that cell's own
     * progress, overlay and checkmark views directly, and updateDownloadState can target one cell.
     */
    public class ThemeViewHolder extends RotatingAdapterViewHolder implements View.OnClickListener {

        /**
         * Index into items of the entry this cell currently shows; getView rewrites it on every
         * bind.
         */
        int position;

        public ThemeViewHolder() {
        }

        @Override
        public void onClick(View v) {
            HashMap<String, Object> flavour = items.get(position);
            // Clicks on an on-demand theme that still lacks resources only drive the download and
            // then return early, so such a theme cannot be selected until its resources are
            // present.
            if (flavour.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) flavour.get("RESOURCE_IS_ON_DEMAND")) {
                ThemeType theme = catalog.getThemeType((int) flavour.get("FLAVOUR_ID"));
                if (!themeLoader.isThemeDownloaded(theme)) {
                    // handle download or cancel download
                    int flavourId = (int) flavour.get("FLAVOUR_ID");
                    if (model.isDownloading(flavourId)) {
                        // After cancelling, updateDownloadState(0) hides the ring on this cell
                        // whether or not the model still reports a download: a zero percentage
                        // selects the spinner branch, and otherwise the overlay is hidden.
                        model.cancelDownload(flavourId);
                        updateDownloadState(0);
                    } else {
                        // The spinner is shown on this cell at once; notifyDataSetChanged below
                        // then rebinds every cell from model state.
                        progress.setVisibility(View.VISIBLE);
                        DownloadRequest downloadRequest = themeLoader.createThemeDownloader(theme);
                        // The request and the model's state are keyed by the same id that getView
                        // passes to isDownloading and isActiveDownload.
                        model.onStartDownload(downloadRequest, flavourId);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
            // Tapping the selected theme only clears its flag, without notifying the model, and
            // cache keeps pointing at it. Otherwise the previously cached entry is unflagged, this
            // entry becomes cache, and the model is told of the choice.
            if (flavour.containsKey("SELECTED") && (boolean) flavour.get("SELECTED")) {
                flavour.put("SELECTED", false);
            } else {
                if (cache != null) {
                    cache.put("SELECTED", false);
                }
                flavour.put("SELECTED", true);
                cache = flavour;
                model.onSelectingFlavour(flavour);
            }
            notifyDataSetChanged();
        }

        /**
         * Repaints this holder's views directly, without a full rebind, using the same marker
         * rules as getView. While the model reports a download, a positive percentage shows the
         * ring at that value and zero or less shows the spinner; either way the percentage and
         * theme id are stored. Example: 42 sets the ring to 42 and stores 42 for this theme, so a
         * later getView of this cell shows 42 if the model still calls it active.
         */
        public void updateDownloadState(int percentage) {
            HashMap<String, Object> flavour = items.get(position);
            boolean showDownload = false;
            int themeId = (int) flavour.get("FLAVOUR_ID");
            if (flavour.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) flavour.get("RESOURCE_IS_ON_DEMAND")) {
                ThemeType theme = catalog.getThemeType(themeId);
                showDownload = !themeLoader.isThemeDownloaded(theme);
            }
            boolean themeOwned = GateKeepClass.getInstance(context).isThemeOwned(themeId);
            if (!themeOwned) {
                showDownload = true;
            }

            if (showDownload) {
                if (!themeOwned) {
                    checkmark.setBackgroundResource(R.drawable.icon_purchase_record_theme);
                } else {
                    checkmark.setBackgroundResource(R.drawable.icon_download_record_theme);
                }
                checkmark.setVisibility(View.VISIBLE);

            } else {
                checkmark.setVisibility(View.GONE);
            }

            if (model.isDownloading((int) flavour.get("FLAVOUR_ID"))) {
                overlay.setVisibility(View.VISIBLE);
                if (percentage <= 0) {
                    progress.setVisibility(View.VISIBLE);
                    circularProgress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.GONE);
                    circularProgress.setProgress(percentage);
                    circularProgress.setVisibility(View.VISIBLE);
                }
                downloadProgress = percentage;
                downloadProgressFlavourId = themeId;
            } else {
                // The shared percentage is cleared only if it belongs to this theme, so a finished
                // or cancelled theme does not wipe another theme's progress.
                if (downloadProgressFlavourId == themeId) {
                    downloadProgress = 0;
                }
                overlay.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                circularProgress.setVisibility(View.GONE);
            }
        }
    }
}
