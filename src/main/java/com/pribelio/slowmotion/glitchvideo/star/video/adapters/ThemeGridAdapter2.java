/*
 * Fills a rotating grid of theme and filter tiles, eight rows by three columns, from item maps
 * keyed by strings such as FLAVOUR_ID, FILTER_VIDEO_EFFECT and RESOURCE_IS_ON_DEMAND. For each
 * tile, getView decides the badge, whether it is locked, any download overlay, and whether it
 * matches the selected item held in the base class's cache. It then applies the base class's
 * rotation. Each ThemeGridViewHolder is its tile's click listener. Clicking an on-demand theme
 * that is not downloaded starts or cancels its download through the model, and any other click
 * toggles selection and tells the model. Download progress reported by a holder is kept in fields
 * shared by all rows, so a redraw can show it again.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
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
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RegionalProductManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;

import java.util.HashMap;
import java.util.List;

public class ThemeGridAdapter2 extends RotatingBaseAdapter
{
    private static final String LOG_TAG = "i";
    /**
     * Shared by all rows. It holds the last progress a holder reported while its theme was
     * downloading, and getView draws it only for the active download of that theme.
     */
    private int downloadProgress = 0;
    /**
     * The flavour whose progress downloadProgress holds. Both are written together in
     * updateProgress and matched against the tile's id in getView.
     */
    private int downloadProgressFlavourId;

    /**
     * Set by bindView to the last computed tile height in pixels.
     */
    private int gridItemHeight = -1;

    /**
     * These initializers run after the super constructor returns, so they read the context the
     * base class stored; they cannot become static fields.
     */
    private float itemMargin = context.getResources().getDimension(R.dimen.live_preview_theme_margin);

    private float horizontalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
    private float verticalSpacing = context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
    private float textSize = context.getResources().getDimension(R.dimen.live_preview_text_size);
    private float innerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_inner_width);
    private float outerStrokeWidth = context.getResources().getDimension(R.dimen.recording_download_progress_outer_width);
    private int totalHeight = context.getResources().getDimensionPixelSize(R.dimen.live_preview_total_height);

    /**
     * Constructor for the single theme grid adapter
     * @param context activity context
     * @param items items to be shown
     * @param listener listener that needs to be notified once a Filter is applied
     */
    public ThemeGridAdapter2(Context context, List<HashMap<String, Object>> items, FilterListener listener)
    {
        super(context, items, listener, 8, 3, false);
    }

    public void setSelectedItem(final HashMap<String, Object> item)
    {
        // Highlighting in getView depends on cache alone, so replacing it and redrawing moves the
        // highlight to this item. A null item falls back to highlighting flavour 0.
        cache = item;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ThemeGridAdapter2.ThemeGridViewHolder holder;

        // A new tile is inflated, styled and sized only once. A recycled tile reuses the holder
        // stored in its tag, so that setup is skipped.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.single_theme_grid, null);

            holder = new ThemeGridAdapter2.ThemeGridViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.grid_text);
            holder.badge = (ImageView) convertView.findViewById(R.id.overlay_image);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.grid_image);
            holder.container = (FrameLayout) convertView.findViewById(R.id.parent);
            holder.icon = (ImageView) convertView.findViewById(R.id.grid_tick);
            holder.overlay = convertView.findViewById(R.id.live_preview_progress_overlay);
            holder.divider = convertView.findViewById(R.id.live_preview_center_icon);
            holder.progress = (ProgressBar)convertView.findViewById(R.id.live_preview_progress_indeterminate);
            holder.circularProgress = (DeterminateCircularProgressBar) convertView.findViewById(R.id.live_preview_progress_determinate);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.live_preview_download_status);

            Typeface typefaceNormal = AADazzleApplication.getAppTypeface();
            holder.title.setTypeface(typefaceNormal);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            holder.circularProgress.setProgressColor(AppUtils.getColor(context, R.color.app_accent_pink));
            holder.circularProgress.setInnerStrokeWidth(innerStrokeWidth);
            holder.circularProgress.setOuterStrokeWidth(outerStrokeWidth);

            // Sizes the tile to its grid cell and records gridItemHeight.
            bindView(convertView.findViewById(R.id.parent));

            convertView.setTag(holder);
        }else {
            holder = (ThemeGridAdapter2.ThemeGridViewHolder) convertView.getTag();
        }

        HashMap<String, Object> item = items.get(position);
        holder.item = item; // save current item in holder, used by the OnClickListener
        if(item.containsKey("overlay_image")){
            // Flavour 404 always shows a fixed record icon in place of its own overlay image.
            if(item.containsKey("FLAVOUR_ID") && ((int) item.get("FLAVOUR_ID")) == 404) {
                holder.badge.setImageResource(R.drawable.audioicon_themes_normal_record);
            }else {
                holder.badge.setImageResource((int) item.get("overlay_image"));
            }
        }
        // update current adapter position
        holder.position = position;


        boolean isThemePremium = false;
        boolean isPurchasable = false;
        // flavour id for themes, video effect id for filters
        int itemId;
        boolean canAccess = false;

        try {
            // An item without is_purchasable yields null, whose unboxing throws; the catch then
            // leaves isPurchasable false.
            isPurchasable = (boolean) item.get("is_purchasable");
        }catch (Exception e) {}
        if(item.containsKey("FLAVOUR_ID")) {
            itemId = (int) item.get("FLAVOUR_ID");


            /*        For On-demand Themes        */
            boolean isOnDemand = false;
            if (item.containsKey("RESOURCE_IS_ON_DEMAND")) {
                isOnDemand = (boolean)item.get("RESOURCE_IS_ON_DEMAND");
                // An on-demand theme not yet on disk hides its badge and is treated as locked,
                // whatever its ownership.
                if (isOnDemand) {

                    ThemeType theme = catalog.getThemeType(itemId);

                    boolean isDownloaded = themeLoader.isThemeDownloaded(theme);
                    if (!isDownloaded) {
                        holder.badge.setVisibility(View.GONE);
                        isThemePremium = true;
                    }
                }
            }

            // flavour 405 is unlocked by the hip-hop flag or by a subscription
            if (405 == itemId) {
                SharedPreferences sharedpreferences = AppUtils.getPreferences(context.getApplicationContext());

                boolean hipHopSong = sharedpreferences.getBoolean("hiphopstatus", false);
                canAccess = hipHopSong || GateKeepClass.getInstance(context).isSubscribedToVizmato();
            }else {
                // code to check if these model objects have access to these resources
                canAccess = GateKeepClass.getInstance(context).isThemeOwned(itemId);
            }

            if (!canAccess) {
                isThemePremium = true;
            }
        }else {
            // for filters
            itemId = (int) item.get("FILTER_VIDEO_EFFECT");

            // code to check if these model objects have access to these resources
            canAccess = GateKeepClass.getInstance(context).isFilterOwned(itemId);

            // Filters are locked exactly when they are not owned.
            if (canAccess) {
                // unlock the item
                isThemePremium = false;
            }else {
                // lack permission to the given item
                isThemePremium = true;
            }
        }


        // isThemePremium with canAccess true happens only for an owned on-demand theme that is not
        // downloaded. Such a tile gets no pro badge but shows the divider.
        if (isThemePremium) {
            if (!canAccess) {
                // set premium icon
                holder.checkmark.setImageResource(R.drawable.pro_badge_themes);
                holder.checkmark.setVisibility(View.VISIBLE);
            }else {
                holder.checkmark.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }
        }else {
            holder.checkmark.setVisibility(View.GONE);
        }

        try {
            // Later checks override earlier badge choices. A watched ad swaps in the unlocked
            // badge, and an is_purchasable item ends with the pro badge whatever came before.
            // Errors from the unlock lookup are ignored and leave the badge as it was.
            if(RegionalProductManager.getSharedInstance(context).getUnlockManager().hasWatchedAdFor(itemId)) {
                holder.checkmark.setImageResource(R.drawable.pro_badge_themes_unlocked);
                holder.checkmark.setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {}

        if (isPurchasable) {
            // set purchasable in-app item badge
            holder.checkmark.setImageResource(R.drawable.pro_badge_themes);
            holder.checkmark.setVisibility(View.VISIBLE);
        }


        // checking privileges completed


        /*        For On-Demand Themes        */

        if (model.isDownloading(itemId)) {
            // Make the pink icon invisible
            holder.badge.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.VISIBLE);
            // Hide the divider
            holder.divider.setVisibility(View.GONE);
            // Only the active download of the flavour that last reported progress above 0 gets the
            // determinate ring; other downloading tiles show the spinner. For example, with
            // flavour 12 active at 40 and flavour 15 downloading but not active, tile 12 draws 40
            // and tile 15 spins.
            if(downloadProgress > 0 && downloadProgressFlavourId == itemId && model.isActiveDownload(itemId)) {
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

        boolean cacheIsFlavour = false;
        boolean cacheIsFilter = false;

        // cache may hold a theme or a filter. A tile is compared with it only when both are the
        // same kind: themes by FLAVOUR_ID and filters by FILTER_VIDEO_EFFECT.
        cacheIsFlavour = (cache != null && cache.containsKey("FLAVOUR_ID"));
        cacheIsFilter = (cache != null && !cache.containsKey("FLAVOUR_ID"));

        boolean isCurrentFlavour = item.containsKey("FLAVOUR_ID");
        boolean isCurrentFilter = !item.containsKey("FLAVOUR_ID");

        if((cacheIsFlavour && isCurrentFlavour) || (cacheIsFilter && isCurrentFilter)) {
            if((isCurrentFlavour && (((int) item.get("FLAVOUR_ID")) == ((int) cache.get("FLAVOUR_ID")))) || isCurrentFilter && (((int) item.get("FILTER_VIDEO_EFFECT")) == ((int) cache.get("FILTER_VIDEO_EFFECT")))) {
                holder.container.setBackgroundResource(R.drawable.app_accent_border);
                holder.title.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));
                tintDrawable(holder.badge.getDrawable(), R.color.app_accent_pink);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(AppUtils.getColor(context, R.color.color_white));
                holder.container.setBackground(null);
                holder.icon.setVisibility(View.GONE);
                tintDrawable(holder.badge.getDrawable(), R.color.color_white);
            }
        } else if(!cacheIsFlavour && !cacheIsFilter && isCurrentFlavour && ((int) item.get("FLAVOUR_ID")) == 0) {
            holder.container.setBackgroundResource(R.drawable.app_accent_border);
            holder.title.setTextColor(AppUtils.getColor(context, R.color.app_accent_pink));
            tintDrawable(holder.badge.getDrawable(), R.color.app_accent_pink);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackground(null);
            holder.icon.setVisibility(View.GONE);
            holder.title.setTextColor(AppUtils.getColor(context, R.color.color_white));
            tintDrawable(holder.badge.getDrawable(), R.color.color_white);
        }

        // The holder is the click listener and reads holder.item, which was just updated, so a
        // recycled tile acts on its current item.
        convertView.setOnClickListener(holder);
        // FLAVOUR_NAME_STRING holds a string resource id rather than text, so the int overload of
        // setText resolves it.
        holder.title.setText((int) item.get("FLAVOUR_NAME_STRING"));

        applyRotation(holder.title, holder.icon, holder.badge, holder.checkmark, holder.divider);

        return convertView;
    }

    private void tintDrawable(Drawable drawable, int colorRes) {
        // The badge may have no image, as when the item had no overlay_image key, so a null
        // drawable is skipped.
        if (drawable != null)
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
    }

    /**
     * Passes the progress on to the listener, if one is set
     * @param progress Download progress
     * @param bundleId Bundle ID of the theme
     */
    public void notifyProgress(int progress, int bundleId) {
        // Does nothing when no listener is set.
        if(listener != null)
            listener.onDownloadProgress(progress, bundleId);
    }


    /**
     * Class representing data and actions associated with View of an item in the grid
     */
    public class ThemeGridViewHolder extends RotatingAdapterViewHolder implements View.OnClickListener
    {
        public HashMap<String, Object> item;
        int position ;                          // Position of the item in the adapter

        public ThemeGridViewHolder() {
            super();
        }

        /**
         * The callback to be invoked with a click on the View
         * @param view The view clicked
         */
        @Override
        public void onClick(View view)
        {
            HashMap<String, Object> item = this.item; // item from the holder instead of the list, otherwise position may change.

            /*
             * For on-demand themes.
             * If an on-demand theme is selected, check if it is downloaded.
             * If not downloaded, cancel a running download or start a new one
             * and refresh the grid.
             * If it is already downloaded, select it as any other item.
             */
            if(item.containsKey("RESOURCE_IS_ON_DEMAND")) {
                if((boolean) item.get("RESOURCE_IS_ON_DEMAND")){
                    ThemeType theme = catalog.getThemeType((int) item.get("FLAVOUR_ID"));

                    boolean isDownloaded = themeLoader.isThemeDownloaded(theme);

                    if (!isDownloaded) {
                        int flavourId = (int)item.get("FLAVOUR_ID");

                        // Clicking a theme that is not downloaded toggles its download. A running
                        // download is cancelled and its tile redrawn with no progress; otherwise a
                        // request is built and handed to the model.
                        if (model.isDownloading(flavourId)) {   // Already being downloaded
                            model.cancelDownload(flavourId);    // Cancels current download
                            updateProgress(0);
                        } else {                                // Not downloading => Start download
                            // Shows the indeterminate spinner at once, before any progress
                            // arrives.
                            progress.setVisibility(View.VISIBLE);

                            DownloadRequest request = themeLoader.createThemeDownloader(theme);

                            model.onStartDownload(request, flavourId);

                        }

                        // The grid is redrawn and the click ends here, so a theme that is not
                        // downloaded is never selected.
                        notifyDataSetChanged();

                        return;
                    }
                }
            }

            // A second click on the selected item clears its SELECTED flag. A click on another
            // item clears the old item's flag, makes this item the cache and reports it to the
            // model as a theme or a filter.
            if (item.containsKey("SELECTED") && (boolean)item.get("SELECTED"))
            {
                item.put("SELECTED", false);
            }

            else
            {
                if (cache != null)
                {
                    cache.put("SELECTED", false);
                }

                item.put("SELECTED", true);
                cache = item;

                if(item.containsKey("FLAVOUR_ID")) {
                    model.onSelectingFlavour(item);
                }else {
                    model.onFilterSelected(item);
                }
            }

            notifyDataSetChanged();
        }


        /**
         * Updates the download progress views of this item
         * @param progress Progress of the download task
         */
        public void updateProgress(int progress)
        {
            // Reads the item at the position last bound by getView and expects a theme row, since
            // it unboxes FLAVOUR_ID.
            HashMap<String, Object> item = items.get(position);
            int flavourId = (int)item.get("FLAVOUR_ID");
            boolean needsDownload = false;

            if (item.containsKey("RESOURCE_IS_ON_DEMAND")) {
                if ((boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                    ThemeType theme =  catalog.getThemeType(flavourId);
                    needsDownload = !themeLoader.isThemeDownloaded(theme);
                }
            }

            if (model.isDownloading((int)item.get("FLAVOUR_ID"))) { // Still being downloaded
                overlay.setVisibility(View.VISIBLE);
                // A value of 0 or less means no progress yet, so the spinner shows; any positive
                // value switches to the ring.
                if(progress <= 0) {
                    this.progress.setVisibility(View.VISIBLE);
                    circularProgress.setVisibility(View.GONE);
                }else {
                    this.progress.setVisibility(View.GONE);

                    circularProgress.setProgress(progress);
                    circularProgress.setVisibility(View.VISIBLE);
                }

                // Storing the value in the shared fields lets getView draw this ring again after
                // the grid is refreshed or the tile is recycled.
                downloadProgress = progress;
                downloadProgressFlavourId = flavourId;
            } else {
                overlay.setVisibility(View.GONE);
                this.progress.setVisibility(View.GONE);
                circularProgress.setVisibility(View.GONE);
                // Once no download is running, the badge shows again only if the theme is now on
                // disk.
                if (needsDownload) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Method responsible for re-sizing the height and width of each view in the grid view
     * @param view the item view to resize
     */
    @Override
    protected void bindView(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        // 3 columns and 8 rows
        int width = (int) (metrics.widthPixels -  itemMargin * 2 - horizontalSpacing * 2);
        int height = AppUtils.isTablet(context) ? totalHeight - (int) (7 * verticalSpacing) : totalHeight - (int) (7 * verticalSpacing);

        // The real screen width, less two margins and the two gaps between three columns, is split
        // three ways. For example, 1080 pixels with a 16 margin and 8 spacing leaves 1080 - 32 -
        // 16 = 1032, so each tile is 344 wide.
        layoutParams.width = width / 3;
        // The total height, less the seven gaps between eight rows, is split eight ways. For
        // example, 800 with spacing 10 leaves 730, giving tiles 91 high after integer division.
        layoutParams.height = height / 8;

        view.setLayoutParams(layoutParams);

        // Every tile gets the same size, so the value from the last call holds for all tiles.
        gridItemHeight = layoutParams.height;
    }

    /**
     * Returns the height of a grid item
     * @return item height in pixels, or -1 before the first layout
     */
    public int getGridItemHeight() {
        return gridItemHeight;
    }
}
