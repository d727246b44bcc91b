/*
 * Feeds a RecyclerView with theme and filter rows, each a HashMap keyed by strings such as
 * FLAVOUR_ID, FILTER_VIDEO_EFFECT and SELECTED. The constructor builds and reorders the list from
 * FilterListFactory, then marks the active item through updateSelection. For each row, bindView
 * works out the lock, unlock, download and music badges from GateKeepClass, the unlock manager and
 * the download manager. A click on a thumbnail goes to its view holder, which either starts or
 * cancels the download of an on-demand theme not yet on disk, or selects the item, first asking
 * for confirmation when the movie reports it is needed. The owner feeds download progress back
 * through updateDownloadProgress, which redraws the matching row.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.listeners.FilterListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RegionalProductManager;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.UnlockedProductsManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManagerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeFilterAdapter extends RecyclerView.Adapter
{
    private static final String                     EMPTY_STRING = "";

    /**
     * Ordered rows; a map that has FLAVOUR_ID is a theme, and a map without it is a filter
     * identified by FILTER_VIDEO_EFFECT. The list is a shallow copy, so the SELECTED flags are
     * written into the maps the factory returned.
     */
    private    ArrayList<HashMap<String, Object>>   items;
    /**
     * The map currently flagged SELECTED; both selection paths clear its flag before flagging a
     * new map.
     */
    private    HashMap<String, Object>              selectedItem;
    private    ThemeFilterListener                  listener;
    private    Context                              context;

    /**
     * Recomputed from the tapped item's effects on every click; updateSelection also sets it.
     */
    private    boolean                              isChangeConfirmationNeeded;
    private    StoreProduct                         storeProduct;
    private    boolean                              isStoreDisplayed;
    /**
     * One progress value shared by all rows, -1 until the first update; bindView shows it only on
     * the row the listener reports as the active download.
     */
    private    int                                  downloadProgress = -1;
    /**
     * Index of selectedItem in items, -1 until a match is found.
     */
    private    int                                  selectedPosition = -1;
    private FilterCatalog resourceRepository = new FilterCatalog();
    private DownloadManager downloadManager;
    private UnlockedProductsManager proUnlockManager;

    private int selectedBackgroundColor;
    private int unselectedBackgroundColor;
    /**
     * MULTIPLY tints: pink for the selected row and white otherwise, applied to the thumbnail when
     * flavourId is 0 and to the music icon for other themes.
     */
    private PorterDuffColorFilter selectedColorFilter;
    private PorterDuffColorFilter unselectedColorFilter;

    public interface ThemeFilterListener extends FilterListener {
        void onPlaybackPaused();
    }

    /**
     * The holder is the click listener for its own thumbnail; bindView stores the row's map as the
     * thumbnail's tag, and onClick reads it back from there.
     */
    public class ThemeFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public ImageView thumbnail;
        ImageView         musicIcon;
        TextView          titleText;
        FrameLayout       container;

        ProgressBar indeterminateProgress;
        View progressOverlay;
        DeterminateCircularProgressBar determinateProgress;
        View downloadStatus;
        ImageView proBadge;

        ThemeFilterViewHolder(View view)
        {
            super(view);
            thumbnail   = (ImageView)   view.findViewById(R.id.grid_image);
            musicIcon   = (ImageView)   view.findViewById(R.id.grid_music_image);
            titleText   = (TextView)    view.findViewById(R.id.grid_text);
            container   = (FrameLayout) view.findViewById(R.id.parent);

            Typeface libraryTypeface = AADazzleApplication.getLibraryTypeface();
            titleText.setTypeface(libraryTypeface);

            indeterminateProgress = (ProgressBar) view.findViewById(R.id.theme_filter_progress_indeterminate);
            progressOverlay = view.findViewById(R.id.theme_filter_progress_overlay);
            determinateProgress = (DeterminateCircularProgressBar) view.findViewById(R.id.theme_filter_progress_determinate);
            // Reads the adapter's context, so holders can only be built once the constructor has
            // set it.
            determinateProgress.setProgressColor(
                    AppUtils.getColor(context, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.edit_download_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.edit_download_progress_outer_width));
            downloadStatus = view.findViewById(R.id.theme_filter_download_status);
            proBadge = (ImageView) view.findViewById(R.id.pro_badge);

            // The item view's tag is the holder itself, which is separate from the thumbnail's tag
            // that carries the item map.
            view.setTag(this);
        }

        @Override
        public void onClick(View view)
        {
            // view is the thumbnail, whose tag bindView set to this row's map.
            final HashMap<String, Object> item = (HashMap<String, Object>) view.getTag();

            // A click on an undownloaded on-demand theme only starts or cancels its download and
            // never selects it.
            if(tryStartDownload(item)) {
                return;
            }

            // Tapping the item that is already selected does nothing.
            if (!item.containsKey("SELECTED") || !(boolean) item.get("SELECTED"))
            {
                // Asks the movie whether switching to these supported video and audio effects
                // needs the user's consent.
                isChangeConfirmationNeeded = AADazzleApplication.getMovie().needsConfirmationForEffects(
                        (int[]) item.get("SUPPORTED_VIDEO_FX"),
                        (int[]) item.get("SUPPORTED_AUDIO_FX") );

                if (isChangeConfirmationNeeded)
                {
                    // A NullPointerException here, for example from a null listener, is only
                    // logged, so the dialog still appears.
                    try
                    {
                        listener.onPlaybackPaused();

                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                    // Selection happens only on the positive button; dismissing the dialog leaves
                    // the current item selected.
                    DialogUtils.showConfirmDialog(context, R.string.change_theme_alert, new DialogUtils.ConfirmDialogListener()
                    {
                        @Override
                        public void onPositiveClicked()
                        {
                            isChangeConfirmationNeeded = false;
                            selectItem(item);
                        }
                    });
                }
                else
                {
                    selectItem(item);
                }
            }

        }

        /**
         * Moves the SELECTED flag to item and records its adapter position. It then reports the
         * item as a filter or a flavour, depending on whether it has FLAVOUR_ID, and redraws every
         * row so the old row loses its highlight. Any exception is logged and swallowed.
         */
        private void selectItem(HashMap<String, Object> item)
        {
            try
            {
                if(selectedItem != null)
                {
                    selectedItem.put("SELECTED", false);
                }

                item.put("SELECTED", true);
                selectedItem = item;
                selectedPosition = getAdapterPosition();

                if (!item.containsKey("FLAVOUR_ID"))
                {
                    listener.onFilterSelected(item);
                }
                else
                {
                    listener.onSelectingFlavour(item);
                }

                notifyDataSetChanged();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Returns true when download handling consumed the click, which happens when the item is
         * flagged RESOURCE_IS_ON_DEMAND and its theme type is not downloaded. A tap during a
         * download cancels it. Otherwise the spinner shows, the ring is reset and hidden in a
         * posted runnable, and a request from the download manager goes to the listener.
         */
        private boolean tryStartDownload(HashMap<String, Object> item) {
            if(item.containsKey("RESOURCE_IS_ON_DEMAND") && (boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                // Every on-demand item must also carry an int FLAVOUR_ID; unboxing a missing one
                // throws.
                ThemeType resourceType = resourceRepository.getThemeType((int) item.get("FLAVOUR_ID"));
                if (!downloadManager.isThemeDownloaded(resourceType))
                {
                    int flavourId = (int) item.get("FLAVOUR_ID");
                    if(listener.isDownloading(flavourId)) {
                        listener.cancelDownload(flavourId);
                        determinateProgress.setProgress(0);
                    } else {
                        indeterminateProgress.setVisibility(View.VISIBLE);
                        determinateProgress.setProgress(0);
                        determinateProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                determinateProgress.setVisibility(View.GONE);
                            }
                        });

                        DownloadRequest downloadRequest = downloadManager.createThemeDownloader(resourceType);
                        listener.onStartDownload(downloadRequest, flavourId);
                    }

                    // Rebinds the row so that bindView redraws the overlay from the listener's new
                    // download state.
                    notifyItemChanged(getAdapterPosition());
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindView((ThemeFilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return newViewHolder(parent, viewType);
    }

    /**
     * Builds the list from the flavours followed by the additional items. The item with video
     * effect 506 moves to the front, the last element is dropped, and then flavour 0 moves ahead
     * of everything. Example: [A, B, F0, X506, Z] becomes [X506, A, B, F0, Z], then [X506, A, B,
     * F0], then [F0, X506, A, B].
     */
    public ThemeFilterAdapter(FragmentActivity context, ThemeFilterListener listener)
    {
        items = new ArrayList<>(FilterListFactory.getFlavours());

        items.addAll(FilterListFactory.getAdditionalItems());
        moveDefaultToFront();
        items.remove(items.size() - 1);

        /* Move default flavour/theme at index 0 */
        for(HashMap<String, Object> filterOrFlavour : items) {
            if(filterOrFlavour.containsKey("FLAVOUR_ID") && ((int) filterOrFlavour.get("FLAVOUR_ID"))==0) {
                // Breaking right after the remove and add stops the for-each iterator from
                // advancing over the changed list, which would throw
                // ConcurrentModificationException.
                items.remove(filterOrFlavour);
                items.add(0, filterOrFlavour);
                break;
            }
        }

        this.listener = listener;
        this.context = context;
        this.unselectedBackgroundColor = AppUtils.getColor(this.context, R.color.theme_filter_post_background_unselected);
        this.selectedBackgroundColor = AppUtils.getColor(this.context, R.color.app_accent_pink);
        selectedColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.app_accent_pink), PorterDuff.Mode.MULTIPLY);
        unselectedColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.color_white), PorterDuff.Mode.MULTIPLY);
        // Must follow the reordering, because it stores selectedPosition as an index into the
        // final order.
        updateSelection();
        downloadManager = DownloadManagerFactory.getInstance();
        // Theme download requests are built relative to this base path.
        downloadManager.setBasePath("https://cdn.example/On_Demand/Themes/");
        proUnlockManager = RegionalProductManager.getSharedInstance(context).getUnlockManager();
    }

    /**
     * Flags the row that matches the app's active flavour info as selected, then redraws. When the
     * active FLAVOUR_ID is 400, filter rows are compared by FILTER_VIDEO_EFFECT. In every case, a
     * theme row whose FLAVOUR_ID equals the active one also matches. The first match wins, and if
     * nothing matches the previous selection is kept.
     */
    public void updateSelection()
    {
        isChangeConfirmationNeeded = AADazzleApplication.getMovie().needsThemeChangeConfirmation();

        HashMap<String, Object> selectedFlavourInfo = AADazzleApplication.getmActiveFlavourInfo();

        // The active flavour info must hold an int FLAVOUR_ID, or unboxing throws.
        boolean forFilters = (int)selectedFlavourInfo.get("FLAVOUR_ID") == 400;

        for (int index = 0; index < items.size(); index++)
        {
            HashMap<String, Object> item = items.get(index);

            if((forFilters && !item.containsKey("FLAVOUR_ID"))) {  //FOr Filters
                if((int)item.get("FILTER_VIDEO_EFFECT") == (int)selectedFlavourInfo.get("FILTER_VIDEO_EFFECT")) {
                    if(selectedItem != null) {
                        selectedItem.put("SELECTED", false);
                    }

                    item.put("SELECTED", true);
                    selectedItem = item;
                    selectedPosition = index;
                    break;
                }
            }
            else  if (item.containsKey("FLAVOUR_ID") && (int) item.get("FLAVOUR_ID") == (int) selectedFlavourInfo.get("FLAVOUR_ID"))
            {
                if(selectedItem != null) {
                    selectedItem.put("SELECTED", false);
                }

                item.put("SELECTED", true);
                selectedItem = item;
                selectedPosition = index;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setStoreProduct( StoreProduct product, boolean isDisplayed )
    {
        this.storeProduct    = product;
        this.isStoreDisplayed = isDisplayed;
    }

    public ThemeFilterViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.theme_filter_single_layout_post_edit, parent, false);
        return new ThemeFilterViewHolder(view);
    }

    /**
     * Works out each row's look from its map and from shared state, in a fixed order where later
     * steps override earlier ones. For example, a purchasable item's pro_badge replaces whatever
     * badge the lock check chose. Likewise, the image step can hide the music icon that the
     * download step made visible.
     */
    public void bindView(ThemeFilterViewHolder holder, int position)
    {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The first row gets a larger start margin taken from resources; every other row gets 7dp.
        if(position == 0) {
            layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.player_theme_filter_first_margin_start);
        } else {
            layoutParams.leftMargin = (int) AppUtils.dpToPx(7);
        }
        holder.itemView.setLayoutParams(layoutParams);

        HashMap<String, Object> item = items.get(position);
        // onClick finds the row's map through this tag, so it is refreshed on every bind as
        // holders are recycled.
        holder.thumbnail.setTag(item);

        boolean purchasableItem = false;
        try
        {
            // is_purchasable is optional; a missing or non-boolean value throws here and leaves
            // the row non-purchasable.
            purchasableItem = (boolean) items.get(position).get("is_purchasable");
        }
        catch (Exception exception)
        {

        }

        // Holds the FLAVOUR_ID for themes or the FILTER_VIDEO_EFFECT for filters; the same number
        // drives the ownership, unlock and download lookups below.
        int flavourId = 0;
        boolean showMusicIcon = true;
        // Set when the item is locked or still has to be downloaded
        boolean showStatusBadge = false;
        boolean isOwned = false;
        if(item.containsKey("FLAVOUR_ID")) {
            flavourId = (int)item.get("FLAVOUR_ID");
            // At this point only an on-demand theme whose type is not downloaded sets the badge.
            if(item.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) item.get("RESOURCE_IS_ON_DEMAND")) {
                showStatusBadge = !downloadManager.isThemeDownloaded(resourceRepository.getThemeType(flavourId));
            }

            // Flavour 405 counts as owned through a stored preference flag or a subscription;
            // every other theme asks GateKeepClass.
            if(405 == flavourId) {
                isOwned = AppUtils.getPreferences(context.getApplicationContext()).getBoolean("hiphopstatus", false)
                        || GateKeepClass.getInstance(context).isSubscribedToVizmato();
            } else {
                isOwned = GateKeepClass.getInstance(context).isThemeOwned(flavourId);
            }

            if (!isOwned) {
                showStatusBadge = true;
            }
        } else {
            flavourId = (int)item.get("FILTER_VIDEO_EFFECT");
            isOwned = GateKeepClass.getInstance(context).isFilterOwned(flavourId);
            if (isOwned) {
                showStatusBadge = false;
            } else {
                showStatusBadge = true;
            }
        }

        // Not owned shows the themes pro badge. Owned but undownloaded shows the on-demand marker
        // and hides the music icon. Example: an owned on-demand theme that is not downloaded ends
        // with downloadStatus visible and proBadge invisible.
        if(showStatusBadge) {
            if(!isOwned){
                holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes);
                holder.proBadge.setVisibility(View.VISIBLE);
                holder.downloadStatus.setVisibility(View.GONE);
            } else {
                holder.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                holder.proBadge.setVisibility(View.INVISIBLE);
                holder.downloadStatus.setVisibility(View.VISIBLE);
                showMusicIcon = false;
            }
        } else {
            holder.downloadStatus.setVisibility(View.GONE);
            // Owned and available: the badge now depends only on whether an ad unlock was recorded
            // for this id.
            showUnlockBadge(holder, flavourId);
        }

        if(purchasableItem) {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge);
            holder.proBadge.setVisibility(View.VISIBLE);
        }

        // Download progress
        if(listener.isDownloading(flavourId)) {
            holder.downloadStatus.setVisibility(View.GONE);
            holder.progressOverlay.setVisibility(View.VISIBLE);
            if (downloadProgress <= 0 || !listener.isActiveDownload(flavourId)) {
                holder.indeterminateProgress.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
            } else {
                holder.indeterminateProgress.setVisibility(View.GONE);
                holder.determinateProgress.setProgress(downloadProgress);
                holder.determinateProgress.setVisibility(View.VISIBLE);
            }
            showMusicIcon = false;
        } else {
            holder.musicIcon.setVisibility(View.VISIBLE);
            holder.progressOverlay.setVisibility(View.GONE);
            holder.indeterminateProgress.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(holder);

        // A row whose flavourId is 0 paints a background color with the image in front. Other rows
        // use the image as the background and clear the foreground.
        if(item.containsKey("normal_image"))
        {
            if (flavourId == 0)
            {
                holder.thumbnail.setBackgroundColor(AppUtils.getColor(context, (int) item.get("background_color")));
                holder.thumbnail.setImageResource((int) item.get("normal_image"));

                holder.musicIcon.setVisibility(View.GONE);
            } else {
                holder.thumbnail.setBackgroundResource((int) item.get("normal_image"));
                holder.thumbnail.setImageResource(0);

                if (item.containsKey("FLAVOUR_ID"))
                {
                    if(showMusicIcon) {
                        holder.musicIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.musicIcon.setVisibility(View.GONE);
                    }

                    // Flavour 404 gets the audio icon, and a theme with a String
                    // FLAVOUR_AUDIO_PATH gets the music icon. Any other theme hides the icon.
                    if (item.containsKey("FLAVOUR_ID")
                            && ((int) item.get("FLAVOUR_ID")) == 404)
                    {
                        holder.musicIcon.setImageResource(R.drawable.audioicon_themes_normal_edit);
                    }
                    else if (item.get("FLAVOUR_AUDIO_PATH") instanceof String)
                    {
                        holder.musicIcon.setImageResource(R.drawable.musicicon_themes_normal_edit);
                    }
                    else
                    {
                        holder.musicIcon.setImageResource(R.color.transparent);
                        holder.musicIcon.setVisibility(View.GONE);
                    }
                } else {
                    holder.musicIcon.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            holder.thumbnail.setBackgroundResource(0);
            holder.thumbnail.setImageResource(0);
            holder.musicIcon.setVisibility(View.GONE);
        }
        // A selected row gets the pink title background. The pink tint goes on the thumbnail when
        // flavourId is 0 and on the music icon for other themes, while filters get no tint. Only
        // the unselected branch clears the container background.
        if(item.containsKey("SELECTED") && (Boolean) item.get("SELECTED")) {
            holder.titleText.setBackgroundColor(selectedBackgroundColor);
            if (flavourId == 0) {
                applyColorFilter(holder.thumbnail, selectedColorFilter);
            } else if (item.containsKey("FLAVOUR_ID")) {
                applyColorFilter(holder.musicIcon, selectedColorFilter);
            }
        } else {
            if (flavourId == 0) {
                applyColorFilter(holder.thumbnail, unselectedColorFilter);
            } else if (item.containsKey("FLAVOUR_ID")) {
                applyColorFilter(holder.musicIcon, unselectedColorFilter);
            }
            holder.container.setBackground(null);
            holder.titleText.setBackgroundColor(unselectedBackgroundColor);
        }

        holder.titleText.setText((int) item.get("FLAVOUR_NAME_STRING"));
    }

    /**
     * Shows the unlocked badge variant when proUnlockManager reports a watched ad for this id,
     * otherwise hides the badge.
     */
    private void showUnlockBadge(ThemeFilterViewHolder holder, int flavourId) {
        if(proUnlockManager.hasWatchedAdFor(flavourId)) {
            holder.proBadge.setBackgroundResource(R.drawable.pro_badge_themes_unlocked);
            holder.proBadge.setVisibility(View.VISIBLE);
        } else {
            holder.proBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the filter first, then sets the same drawable back on the view.
     */
    private void applyColorFilter(ImageView imageView, PorterDuffColorFilter filter) {
        Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(filter);
        imageView.setImageDrawable(drawable);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Redraws only when the value changes, so repeated identical reports trigger no rebind. The
     * row is found by id, and findPosition returns items.size() when no row matches.
     */
    public void updateDownloadProgress(int progress, int flavourId)
    {
        if(downloadProgress != progress) {
            downloadProgress = progress;
            notifyItemChanged(findPosition(flavourId));
        }
    }

    /**
     * Linear scan that compares themes by FLAVOUR_ID and filters by FILTER_VIDEO_EFFECT. The first
     * match wins, so when a theme and a filter share a number, the earlier row is returned.
     */
    public int findPosition(int itemId) {
        int index = 0;
        for(HashMap<String, Object> filterOrFlavour : items) {
            boolean isFlavour = filterOrFlavour.containsKey("FLAVOUR_ID");
            boolean isFilter = !filterOrFlavour.containsKey("FLAVOUR_ID");
            if( (isFlavour && ((int) filterOrFlavour.get("FLAVOUR_ID"))==itemId)
                || (isFilter && ((int) filterOrFlavour.get("FILTER_VIDEO_EFFECT")) == itemId)) {
                break;
            }
            index++;
        }

        return index;
    }

    // Moves the item with video effect 506 to the front of the list
    private void moveDefaultToFront() {
        // Any exception is swallowed and the order stays as it was.
        try {
            for (HashMap<String, Object> filterOrFlavour : items) {
                if (filterOrFlavour.containsKey("FILTER_VIDEO_EFFECT") && ((int) filterOrFlavour.get("FILTER_VIDEO_EFFECT")) == 506) {
                    items.remove(filterOrFlavour);
                    items.add(0, filterOrFlavour);
                    break;
                }
            }
        } catch (Exception e) {

        }
    }
}
