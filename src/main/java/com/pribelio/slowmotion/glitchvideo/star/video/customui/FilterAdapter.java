/*
 * Backs a paged, horizontally scrolled RecyclerView of filter tiles. It keeps one list of video
 * filters and one of audio filters, each picked by ID from a flavour's arrays and padded with null
 * slots to a multiple of columnCount. The mode (0 video, 1 audio) picks the current list. Per-item
 * widths and per-row offsets share the container's spare width across each page, and both are
 * rebuilt when rotation, mode or container size change. Binding works out the badge, download,
 * progress, dimming and selection state of each tile. A click either starts or cancels a download,
 * or records a pending selection that applySelection applies on rebind by updating the app-wide
 * active filter and the callback, so setCallback has to be called before applyDefaultFilter or any
 * click.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.FilterModeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.progress.DownloadProgressTracker;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.player.VideoPlayerFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RegionalProductManager;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.UnlockedProductsManager;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManagerFactory;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class FilterAdapter extends RecyclerView.Adapter implements InstantActionRecyclerView.InstantActionListener, PlaybackController.PlaybackListener {

    /**
     * Tiles per page and per row. The field is static, so every constructor call resets it for all
     * instances: 7 on tablets, 4 otherwise.
     */
    public static int columnCount;
    private static final String logTag = "d";
    /**
     * Extra end spacing for each row, indexed by position / columnCount. It stays null until
     * recalculateOffsets runs with a positive container size.
     */
    private int[] rowOffsets;
    /**
     * Used only to measure filter names when sizing portrait tiles; its typeface and text size are
     * set in the constructor.
     */
    private Paint textPaint = new Paint();
    /**
     * The plain margin fields are used at rotation 0, and the "Land" ones at rotation 90 or 270.
     */
    private int itemMarginHalf;
    private int itemMarginEndHalf;
    private int itemMarginStart;
    private int firstItemMargin;
    private int itemMarginHalfLand;
    private int itemMarginEndHalfLand;
    private int firstItemMarginLand;
    /**
     * Tint for the selected tile. It starts from a color resource and is replaced by
     * pickSelectedColor only when the callback is a VideoPlayerFragment.
     */
    private int selectedColor;
    /**
     * Fixed tile width in landscape: the landscape thumb size plus the text top margin plus the
     * text size.
     */
    private int landscapeItemWidth;
    /**
     * Runs parallel to currentFilters, one width per entry including null padding slots, so its
     * length is always a multiple of columnCount.
     */
    private int[] itemWidths;
    /**
     * Stays -1 until setContainerSize gets a value. While it is not positive, recalculateOffsets
     * computes no offsets.
     */
    private int containerSize = -1;
    private float thumbSize;
    private float thumbSizeLand;
    /**
     * 0 means video list, 1 means audio list. applyDefaultFilter sets -1 so that the next
     * setMode(0) or setMode(1) always counts as a change.
     */
    private int mode = 0;
    private FilterModeListener callback;
    /**
     * Page shown by the pager; applyItemLayout uses it to pick the margins at page edges.
     */
    private int currentPage = 0;
    private Context context;
    /**
     * Set once null slots are appended. The last-row offset in recalculateOffsets uses it to
     * choose its formula.
     */
    private boolean paddedVideo = false;
    private boolean paddedAudio = false;
    private FilterCatalog catalog = new FilterCatalog();
    private Typeface typeface;
    /**
     * Both lists keep the order of the flavour's ID arrays, not the order of allFilters.
     */
    private ArrayList<HashMap<String, Object>> videoFilters = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> audioFilters = new ArrayList<HashMap<String, Object>>();
    /**
     * Master list passed in by the caller. Every tile map is looked up here by FILTER_ID.
     */
    private ArrayList<HashMap<String, Object>> allFilters;
    /**
     * Chooses the EDIT_FLAVOUR_* ID arrays over the LIVE_FLAVOUR_* ones.
     */
    private boolean editMode;
    private DownloadManager audioClipDownloader;
    private DownloadManager stickerDownloader;
    private DownloadProgressTracker progressTracker;
    private int downloadOverlayColor;
    private TypedValue selectableBackground = new TypedValue();
    /**
     * Holds the same list object as videoFilters or audioFilters, so the in-place rebuild in
     * applyDefaultFilter shows up here without reassignment.
     */
    private ArrayList<HashMap<String, Object>> currentFilters;
    /**
     * When true, tiles the store reports as unowned are dimmed and ignore taps.
     */
    private boolean restrictUnowned = false;
    /**
     * Layout position of the last tap. It is -1 except between a click and the applySelection that
     * consumes it.
     */
    private int pendingSelection = -1;
    /**
     * Selected index in each list, -1 for none. Each list keeps its own value, so switching mode
     * shows that list's selection.
     */
    private int selectedVideoPosition = -1;
    private int selectedAudioPosition = -1;
    /**
     * When true, the next pickSelectedColor advances the app's color position once and then clears
     * this flag.
     */
    private boolean randomColorPending;
    /**
     * Rotation in degrees applied to each tile. Only 90 and 270 count as landscape throughout this
     * class.
     */
    private float rotation = 0;
    /**
     * Bound to the looper of the thread that built the adapter. The end-of-action callbacks post
     * to it so list and selection changes run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays null if the unlock manager lookup in the constructor throws.
     */
    private UnlockedProductsManager proUnlocks;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Every holder comes from inflateViewHolder, so the cast to FilterViewHolder holds.
        bindViewHolder((FilterAdapter.FilterViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public FilterAdapter(final Context context, final ArrayList<HashMap<String, Object>> instantActionItemList, final boolean isEditFlavour) {
        this.context = context;
        // Must be set before the padding below, because padding rounds each list up to a multiple
        // of this count.
        columnCount = (AppUtils.isTablet(this.context)) ? 7 : 4;
        HashMap<String, Object> theFlavour = null;
        ArrayList<HashMap<String, Object>> flAllFlavours = FilterListFactory.getFlavours();

        // Keeps the flavour with FLAVOUR_ID 0. If several match, the last one wins; if none match,
        // theFlavour stays null and the array reads below throw.
        for (HashMap<String, Object> flavour : flAllFlavours) {
            int flavourId = (Integer) flavour.get("FLAVOUR_ID");

            if (flavourId == 0) {
                theFlavour = flavour;
            }
        }

        typeface = AADazzleApplication.getAppTypeface();

        allFilters = instantActionItemList;
        editMode = isEditFlavour;
        progressTracker = new DownloadProgressTracker();
        // The ID arrays decide which filters become tiles and in what order. Either array may be
        // null, which leaves that list empty.
        int[] videoFxIdArray = editMode ? (int[]) theFlavour.get("EDIT_FLAVOUR_VIDEO_FX") : (int[]) theFlavour.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] audioFxIdArray = editMode ? (int[]) theFlavour.get("EDIT_FLAVOUR_AUDIO_FX") : (int[]) theFlavour.get("LIVE_FLAVOUR_AUDIO_FX");
        int padding;

        if (videoFxIdArray != null) {
            // Linear search for each ID. IDs missing from allFilters are skipped, and an ID listed
            // twice adds the same map twice.
            for (int videoFxId : videoFxIdArray) {
                for (HashMap<String, Object> item : allFilters) {
                    int currentFilterId = (Integer) item.get("FILTER_ID");

                    if (currentFilterId == videoFxId) {
                        videoFilters.add(item);
                        break;
                    }
                }
            }
        }

        if (audioFxIdArray != null) {
            for (int audioFxId : audioFxIdArray) {
                for (HashMap<String, Object> item : allFilters) {
                    int currentFilterId = (Integer) item.get("FILTER_ID");

                    if (currentFilterId == audioFxId) {
                        audioFilters.add(item);
                        break;
                    }
                }
            }
        }

        // Pads with null tiles up to a full page. For example, with 10 video filters and 4
        // columns, 10 % 4 = 2, so 2 nulls are added and the list holds 12 entries (3 pages). An
        // exact multiple adds nothing and leaves the padded flag false.
        if (videoFilters.size() % columnCount != 0) {
            padding = columnCount - (videoFilters.size() % columnCount);

            while (padding > 0) {
                paddedVideo = true;
                videoFilters.add(null);
                --padding;
            }
        }
        if (audioFilters.size() % columnCount != 0) {
            padding = columnCount - (audioFilters.size() % columnCount);

            while (padding > 0) {
                paddedAudio = true;
                audioFilters.add(null);
                --padding;
            }
        }

        final float textSize = getDimen(R.dimen.ia_item_text_size);
        thumbSize = getDimen(R.dimen.ia_item_image_size);
        thumbSizeLand = getDimen(R.dimen.ia_item_image_size_land);
        // currentFilters has to be assigned before recalculateWidths, because the widths are sized
        // from it.
        currentFilters = videoFilters;
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(textSize);
        // Widths are measured before landscapeItemWidth and the margins are loaded. This works
        // only because rotation starts at 0 and containerSize at -1, so neither value is read yet.
        recalculateWidths();
        recalculateOffsets();
        itemMarginHalf = (int) getDimen(R.dimen.ia_item_margin_normal_half);
        itemMarginEndHalf = (int) getDimen(R.dimen.ia_item_margin_end_half);
        firstItemMargin = (int) getDimen(R.dimen.ia_item_margin_first_start);
        itemMarginHalfLand = (int) getDimen(R.dimen.ia_item_margin_normal_half_land);
        itemMarginEndHalfLand = (int) getDimen(R.dimen.ia_item_margin_end_half_land);
        firstItemMarginLand = (int) getDimen(R.dimen.ia_item_margin_first_start_land);
        itemMarginStart = (int) getDimen(R.dimen.ia_item_margin_start);
        landscapeItemWidth = (int) (thumbSizeLand + getDimen(R.dimen.ia_text_margin_top_land) + textSize);
        selectedColor = AppUtils.getColor(this.context, R.color.ia_selected_color);
        // Two separate managers, one for audio clips and one for stickers, each with its own base
        // path.
        audioClipDownloader = DownloadManagerFactory.create();
        stickerDownloader = DownloadManagerFactory.create();
        audioClipDownloader.setBasePath("http://cdn.example/on_demand/AudioClips/");
        stickerDownloader.setBasePath("http://cdn.example/on_demand/Themes/");

        // From Lollipop on, the borderless ripple attribute is used; older versions fall back to
        // the bounded one. setHighlighted applies the resolved resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        } else {
            this.context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);
        }

        downloadOverlayColor = AppUtils.getColor(this.context, R.color.effects_image_download_overlay);

        // If this throws, proUnlocks stays null and construction still completes.
        try {
            RegionalProductManager proProvider = RegionalProductManager.getSharedInstance(this.context);

            proUnlocks = proProvider.getUnlockManager();
        } catch (Exception ex) {
            // Should catch unlocked pro provider failure
        }
    }

    public void setRestrictUnowned(boolean val) {
        // Rebinds every tile so the dimming and click state follow the new flag.
        this.restrictUnowned = val;

        notifyDataSetChanged();
    }

    public ArrayList<HashMap<String, Object>> getCurrentFilters() {
        return currentFilters;
    }

    private float getDimen(int id) {
        return context.getResources().getDimension(id);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        // Widths and offsets depend on landscape versus portrait, so both are rebuilt, but only
        // when the angle actually changes.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            recalculateWidths();
            recalculateOffsets();
        }
    }

    /**
     * Rebuilds both lists from a new flavour, clears every selection and active filter (telling
     * the callback about both types), then marks the flavour's default filter as selected and
     * switches mode to its type.
     */
    public void applyDefaultFilter(HashMap<String, Object> flavourItem) {
        videoFilters.clear();
        audioFilters.clear();
        paddedVideo = false;
        paddedAudio = false;

        currentPage = 0;
        pendingSelection = -1;
        selectedVideoPosition = -1;
        selectedAudioPosition = -1;

        AADazzleApplication.setActiveVideoFilter(null);
        AADazzleApplication.setActiveAudioFilter(null);

        // The callback takes the same type codes as FILTER_TYPE: 0 for audio, 1 for video.
        callback.onRemoveFilter(0); // 0 - Audio
        callback.onRemoveFilter(1); // 1 - Video

        HashMap<String, Object> defaultFilter = FilterListFactory.getFilterById((Integer) flavourItem.get("default_filter_id"));

        // Makes the pickSelectedColor call for the default tile advance the color position.
        randomColorPending = true;

        int defaultFilterId = (Integer) defaultFilter.get("FILTER_ID");
        int defaultFilterType = (Integer) defaultFilter.get("FILTER_TYPE");

        int[] videoFxIdArray = editMode ? (int[]) flavourItem.get("EDIT_FLAVOUR_VIDEO_FX") : (int[]) flavourItem.get("LIVE_FLAVOUR_VIDEO_FX");
        int[] audioFxIdArray = editMode ? (int[]) flavourItem.get("EDIT_FLAVOUR_AUDIO_FX") : (int[]) flavourItem.get("LIVE_FLAVOUR_AUDIO_FX");

        if (videoFxIdArray != null) {
            // Counts only IDs found in allFilters, so it equals the item's index in the rebuilt
            // list.
            int videoItemIndex = 0;
            for (int videoFxId : videoFxIdArray) {
                for (HashMap<String, Object> item : allFilters) {
                    int currentFilterId = (Integer) item.get("FILTER_ID");

                    if (currentFilterId == videoFxId) {
                        // When the default filter is found, its index becomes the selected video
                        // position and the selection color is picked before the item is added.
                        if ((Integer) item.get("FILTER_ID") == defaultFilterId) {
                            selectedVideoPosition = videoItemIndex;
                            pickSelectedColor(false); // false - Video
                            notifyItemChanged(selectedVideoPosition);
                        }

                        videoFilters.add(item);
                        videoItemIndex++;
                        break;
                    }
                }
            }
        }

        if (audioFxIdArray != null) {
            int audioItemIndex = 0;
            for (int audioFxId : audioFxIdArray) {
                for (HashMap<String, Object> item : allFilters) {
                    int currentFilterId = (Integer) item.get("FILTER_ID");

                    if (currentFilterId == audioFxId) {
                        // Same as the video pass, but stores the audio index and picks an audio
                        // color.
                        if ((Integer) item.get("FILTER_ID") == defaultFilterId) {
                            pickSelectedColor(true); // true - Audio
                            selectedAudioPosition = audioItemIndex;
                            notifyItemChanged(selectedAudioPosition);
                        }

                        audioFilters.add(item);
                        audioItemIndex++;
                        break;
                    }
                }
            }
        }

        // Same padding as in the constructor, recomputed because the lists were cleared.
        if (videoFilters.size() % columnCount != 0) {
            int padding = columnCount - (videoFilters.size() % columnCount);

            while (padding > 0) {
                paddedVideo = true;
                videoFilters.add(null);
                --padding;
            }
        }
        if (audioFilters.size() % columnCount != 0) {
            int padding = columnCount - (audioFilters.size() % columnCount);

            while (padding > 0) {
                paddedAudio = true;
                audioFilters.add(null);
                --padding;
            }
        }

        // After this, setMode always sees a change, so currentFilters, widths and offsets are
        // rebuilt for whatever mode the callback requests.
        mode = -1;
        // A video default asks for mode 0. An audio default asks for mode 1, except ID 100, which
        // asks for mode 0. Any other type leaves mode at -1.
        if (defaultFilterType == 1) { // 1 - Video
            AADazzleApplication.setActiveVideoFilter(defaultFilter);
            callback.changeMode(0);
        } else if (defaultFilterType == 0) { // 0 - Audio
            AADazzleApplication.setActiveAudioFilter(defaultFilter);
            if (defaultFilterId == 100) {
                callback.changeMode(0);
            } else {
                callback.changeMode(1);
            }
        }
    }

    public void setCallback(FilterModeListener callback) {
        this.callback = callback;
    }

    /**
     * Only a VideoPlayerFragment callback changes selectedColor; otherwise the last value stays.
     * The app's color position advances only while randomColorPending is set, so redraws reuse the
     * same color.
     */
    private void pickSelectedColor(boolean isAudioPicker) {
        if (!(this.callback instanceof VideoPlayerFragment)) {
            return;
        }

        if (isAudioPicker) {
            if (randomColorPending) {
                AADazzleApplication.incrementAudioRandomColorPosition();
                randomColorPending = false;
            }
            // The app hands out a color value; it is formatted as a hex string and parsed back
            // into an int for tinting.
            String hexColor = FilterListFactory.toHexColor(AADazzleApplication.getRandomAudioColor());
            selectedColor = Color.parseColor(hexColor);
        } else {
            if (randomColorPending) {
                AADazzleApplication.incrementRandomColorPosition();
                randomColorPending = false;
            }
            String hexColor = FilterListFactory.toHexColor(AADazzleApplication.getRandomColor());
            selectedColor = Color.parseColor(hexColor);
        }
    }

    /**
     * Multiplies the thumbnail by selectedColor. The same drawable is set again so the view
     * redraws with the filter.
     */
    private void tintThumbnail(ImageView imageView, boolean isAudioPicker) {
        pickSelectedColor(isAudioPicker);
        final Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    private void tintDownloading(ImageView imageView) {
        // Clears any earlier view-level tint so only the download overlay color applies.
        imageView.clearColorFilter();

        final Drawable drawable = imageView.getDrawable();
        imageView.setColorFilter(new PorterDuffColorFilter(downloadOverlayColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    private void dimItem(ImageView imageView, TextView textView, View statusView) {
        // All three views share one alpha, so a dimmed tile fades as a whole; undimItem restores
        // 1.
        imageView.setAlpha(0.4f);
        textView.setAlpha(0.4f);
        statusView.setAlpha(0.4f);
    }

    private void undimItem(ImageView imageView, TextView textView, View statusView) {
        imageView.setAlpha(1f);
        textView.setAlpha(1f);
        statusView.setAlpha(1f);
    }

    /**
     * Multiplying by white leaves the image's colors unchanged.
     */
    private int unselectedColor = Color.WHITE;

    private void tintUnselected(ImageView imageView) {
        // Removes the view-level filter set by tintThumbnail or tintDownloading, then puts the
        // white multiply filter on the drawable itself.
        imageView.clearColorFilter();
        Drawable drawable = imageView.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(unselectedColor, PorterDuff.Mode.MULTIPLY));
        imageView.setImageDrawable(drawable);
    }

    public void clearSelection() {
        // Each old index is notified before it is reset, so the old tile gets rebound later and
        // draws unselected.
        AADazzleApplication.setActiveVideoFilter(null);
        notifyItemChanged(selectedVideoPosition);
        selectedVideoPosition = -1;
        AADazzleApplication.setActiveAudioFilter(null);
        notifyItemChanged(selectedAudioPosition);
        selectedAudioPosition = -1;
    }

    @Override
    public void setMode(int mode) {

        // Repeating the current mode does nothing. Values other than 0 and 1 update mode but leave
        // currentFilters as it is.
        if (this.mode != mode) {
            this.mode = mode;

            switch (mode) {

                case 0:
                    callback.updateOnModeChanged(0); // 0 - FX
                    this.currentFilters = this.videoFilters;
                    break;

                case 1:
                    callback.updateOnModeChanged(1); // 1 - AUDIO
                    this.currentFilters = this.audioFilters;
                    break;

            }

            // A new list always starts on its first page. Widths are rebuilt before offsets,
            // because offsets sum the widths.
            currentPage = 0;
            recalculateWidths();
            recalculateOffsets();

        }
    }

    /**
     * In portrait a tile is as wide as the larger of its name and the thumbnail; for example, a
     * name measuring 80 px with a 64 px thumb gives 80. In landscape every real tile gets
     * landscapeItemWidth. Null slots get the thumb size for the orientation.
     */
    private void recalculateWidths() {
        itemWidths = new int[currentFilters.size()];
        int itemIndex = 0;

        for (HashMap<String, Object> item : currentFilters) {
            if (item != null) {
                if (rotation == 90 || rotation == 270) {
                    itemWidths[itemIndex] = landscapeItemWidth;
                } else {
                    final String string = context.getResources().getString(((Integer) item.get("FILTER_NAME_STRING")));
                    float measureText;
                    measureText = this.textPaint.measureText(string);
                    this.itemWidths[itemIndex] = (int) ((measureText > this.thumbSize) ? measureText : this.thumbSize);
                }
                ++itemIndex;
            } else {
                if (rotation == 90 || rotation == 270) {
                    this.itemWidths[itemIndex++] = (int) this.thumbSizeLand;
                } else {
                    this.itemWidths[itemIndex++] = (int) this.thumbSize;
                }
            }
        }
    }

    @Override
    public void setContainerSize(final int size) {
        // A new size rebuilds offsets, which in turn rebinds everything.
        if (containerSize != size) {
            containerSize = size;
            recalculateOffsets();
        }
    }

    /**
     * Each row's offset is (containerSize - occupied width) / columnCount, integer division, and
     * it becomes the end margin of that row's tiles. For example, with 4 columns, every width 100,
     * firstItemMargin 16, itemMarginEndHalf 8 and a 1080 container, row 0 gives
     * (1080-16-50-400-8)/4 = 151. The method always ends with notifyDataSetChanged, even when
     * nothing was computed.
     */
    private void recalculateOffsets() {

        if (containerSize > 0) {
            int columnIndex = 0;
            // Holds the number of rows, which is exact because the lists are padded to whole rows.
            // An empty list gives a zero-length array.
            int pageItemCount = this.itemWidths.length / columnCount;
            rowOffsets = new int[pageItemCount];
            for (int i = 0; i < pageItemCount; ) {
                // The first row counts its own widths, the first-item margin, the end half margin
                // and half of the next row's first tile. With a single row, firstItemMargin stands
                // in for that half tile. A list of one row takes only this branch.
                if (i == 0) {
                    int width = 0;

                    for (int j = columnIndex; j < columnCount + columnIndex; j++) {
                        width += this.itemWidths[j];
                    }

                    int widthNextColumn = 0;

                    if (this.itemWidths.length > columnCount) {
                        widthNextColumn = this.itemWidths[columnCount] / 2;
                    } else if (!(rotation == 90 || rotation == 270)) {
                        widthNextColumn = this.firstItemMargin;
                    } else {
                        widthNextColumn = this.firstItemMarginLand;
                    }

                    if (rotation == 90 || rotation == 270) {
                        rowOffsets[i] = (containerSize - firstItemMarginLand - widthNextColumn - width - itemMarginEndHalfLand - itemMarginStart) / columnCount;
                    } else {
                        rowOffsets[i] = (containerSize - firstItemMargin - widthNextColumn - width - itemMarginEndHalf) / columnCount;
                    }
                } else if (i == pageItemCount - 1) {
                    int width = 0;

                    if ((mode == 0 && paddedVideo) || (mode == 1 && paddedAudio)) {

                        for (int j = i * columnCount; j < columnCount + i * columnCount; j++) {
                            width += this.itemWidths[j];
                        }

                        if (rotation == 90 || rotation == 270) {
                            width += firstItemMarginLand + (itemMarginEndHalfLand + this.itemWidths[columnCount * i - 1] / 2);
                        } else {
                            width += firstItemMargin + (itemMarginEndHalf + this.itemWidths[columnCount * i - 1] / 2);
                        }
                    } else {
                        if (rotation == 90 || rotation == 270) {
                            width += itemMarginEndHalfLand + this.itemWidths[columnCount * i - 1] / 2;
                        } else {
                            width += itemMarginEndHalf + this.itemWidths[columnCount * i - 1] / 2;
                        }

                        int nextColumnIndex = (i + 1) * columnCount;

                        if (this.itemWidths.length > nextColumnIndex) {
                            if (rotation == 90 || rotation == 270) {
                                width += +this.itemWidths[nextColumnIndex] / 2 + itemMarginEndHalfLand;
                            } else {
                                width += +this.itemWidths[nextColumnIndex] / 2 + itemMarginEndHalf;
                            }
                        }

                        for (int j = i * columnCount; j < columnCount + i * columnCount; j++) {
                            width += this.itemWidths[j];
                        }

                        if (rotation == 90 || rotation == 270) {
                            width += firstItemMarginLand;
                        } else {
                            width += firstItemMargin;
                        }
                    }
                    rowOffsets[i] = (containerSize - width) / columnCount;
                } else {
                    // Middle rows count half of the previous row's last tile, half of the next
                    // row's first tile, the end half margins and their own widths.
                    int width = 0;
                    if (rotation == 90 || rotation == 270) {
                        width += itemMarginEndHalfLand + this.itemWidths[columnCount * i - 1]
                                / 2;
                    } else {
                        width += itemMarginEndHalf + this.itemWidths[columnCount * i - 1]
                                / 2;
                    }

                    columnIndex = (i + 1) * columnCount;
                    if (this.itemWidths.length > columnIndex) {
                        if (rotation == 90 || rotation == 270) {
                            width += +this.itemWidths[columnIndex] / 2 + itemMarginEndHalfLand;
                        } else {
                            width += +this.itemWidths[columnIndex] / 2 + itemMarginEndHalf;
                        }
                    }

                    columnIndex = i * columnCount;
                    for (int j = columnIndex; j < columnCount + columnIndex; j++) {
                        width += this.itemWidths[j];
                    }

                    rowOffsets[i] = (containerSize - width) / columnCount;
                }
                i++;
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemWidth(final int position) {
        // Indexes the current list's widths, so position must be inside currentFilters.
        return this.itemWidths[position];
    }

    @Override
    public int getItemOffset(final int n) {
        // Throws if the container size was never positive, because rowOffsets is then null.
        return this.rowOffsets[n];
    }

    @Override
    public void setPage(final int currentPage) {
        // Only a real page change rebinds, so that edge-of-page margins move.
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            this.notifyDataSetChanged();
        }
    }

    public FilterAdapter.FilterViewHolder inflateViewHolder(final ViewGroup viewGroup, final int viewType) {
        View rootView;
        // Type 1 is the landscape layout and every other type is portrait, matching
        // getItemViewType.
        if (viewType == 1) {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_ia_layout_landscape, viewGroup, false);
        } else {
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_ia_layout, viewGroup, false);
        }

        return new FilterViewHolder(rootView);
    }

    @Override
    public int getItemViewType(final int position) {
        // Tiles are inflated for the orientation, so a rotation change gives the pool a different
        // view type.
        return (rotation == 90 || rotation == 270)?1:2;
    }

    private boolean isAudioOwned(int filterId) {
        // Starts as owned, so if the store lookup throws the filter is treated as owned.
        boolean isOwned = true;

        try {
            isOwned = GateKeepClass.getInstance(context).isAudioIAOwned(filterId);
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.e("Store", "Handle this!");
        }

        return isOwned;
    }

    private boolean isVideoOwned(int filterId) {
        boolean isOwned = true;

        try {
            isOwned = GateKeepClass.getInstance(context).isVideoIAOwned(filterId);
        } catch (final Exception ex) {
            ex.printStackTrace();
            Log.e("Store", "Handle this!");
        }
        return isOwned;
    }

    /**
     * Binds a real tile or a null padding slot. The order matters on recycled holders: badge,
     * layout, label and image first, then download marker, undim, selection tint, progress, and
     * dimming last. Any exception is logged and leaves the holder partly bound.
     */
    public void bindViewHolder(final FilterViewHolder vh, final int position) {
        try {
            final HashMap<String, Object> currentItem = this.currentFilters.get(position);
            boolean owned = true;
            boolean isIAPremium = false;

            if (currentItem != null) {
                // onClick reads this tag to know which filter was tapped.
                vh.root.setTag(currentItem);
                boolean isPurchasable = false;

                // When the key is missing, unboxing null throws, and the flag stays false.
                try {
                    isPurchasable = (Boolean) currentItem.get("is_purchasable");
                } catch (Exception ex) {
                    // No value found
                }

                final int filterId = (Integer) currentItem.get("FILTER_ID");
                final int filterType = (Integer) currentItem.get("FILTER_TYPE");

                // Type 0 is audio and type 1 is video. Any other type keeps owned true and
                // isIAPremium false.
                if (filterType == 0) {
                    owned = isAudioOwned(filterId);
                    isIAPremium = !owned;

                } else if (filterType == 1) {

                    owned = isVideoOwned(filterId);
                    isIAPremium = !owned;
                }

                // An unowned premium tile shows the pro badge, and its download marker background
                // is cleared; the on-demand check is skipped.
                if (isIAPremium) {
                    vh.downloadStatus.setBackgroundResource(0);
                    vh.proBadge.setBackgroundResource(R.drawable.pro_badge);
                    vh.proBadge.setVisibility(View.VISIBLE);
                } else {
                    // Owned tiles show the unlocked badge only if an ad was watched for them;
                    // otherwise the badge is hidden but keeps its space.
                    updateProBadge(vh, filterId);

                    // An on-demand resource not yet on disk is marked not owned here, which only
                    // brings up the download marker below.
                    if (currentItem.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) currentItem.get("RESOURCE_IS_ON_DEMAND")) {
                        if (filterType == 0) {
                            AudioClip clip = catalog.getAudioClip((Integer) currentItem.get("FILTER_ID"));
                            if (!audioClipDownloader.isAudioDownloaded(clip)) {
                                vh.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                                owned = false;
                            }
                        } else {
                            StickerType sticker = catalog.getStickerType(filterId);
                            if (!stickerDownloader.isStickerDownloaded(sticker)) {
                                vh.downloadStatus.setBackgroundResource(R.drawable.ondemand);
                                owned = false;
                            }
                        }
                    }
                }

                // A purchasable tile always shows the pro badge, even when owned.
                if (isPurchasable) {
                    vh.proBadge.setBackgroundResource(R.drawable.pro_badge);
                    vh.proBadge.setVisibility(View.VISIBLE);
                }
                applyItemLayout(vh, position, currentItem);
                vh.itemView.setRotation(rotation);
                vh.nameLabel.setText(((Integer) currentItem.get("FILTER_NAME_STRING")));
                vh.thumbnail.setImageDrawable(AppUtils.getDrawable(context, (int) currentItem.get("IMAGE"), context.getResources()));

                // The marker is placed after layout by posting, because getX and getWidth are
                // still 0 during binding. It is posted only while the marker is GONE, and it stays
                // hidden if the computed spot is negative.
                if (owned) {
                    vh.downloadStatus.setVisibility(View.GONE);
                } else {
                    if (vh.downloadStatus.getVisibility() == View.GONE) {
                        vh.root.post(new Runnable() {
                            @Override
                            public void run() {
                                View thumbView = vh.thumbnail;
                                float posX = thumbView.getX() + vh.holder.getX() + thumbView.getWidth();
                                float posY = vh.holder.getY();
                                // After detachContext, context is null and the margin adjustment
                                // is skipped.
                                if(context != null) {
                                    posX -= context.getResources().
                                            getDimension(R.dimen.ia_download_margin_start);
                                    posY -= context.getResources().
                                            getDimension(R.dimen.ia_download_margin_top);
                                }
                                if (posX < 0 || posY < 0) {
                                    return;
                                }
                                vh.downloadStatus.setX(posX);
                                vh.downloadStatus.setY(posY);
                                vh.downloadStatus.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                // Recycled holders may come in dimmed, so every tile except a restricted premium
                // one is undimmed and made clickable here.
                if (!isIAPremium || !restrictUnowned) {
                    undimItem(vh.thumbnail, vh.nameLabel, vh.downloadStatus);
                    vh.setHighlighted(true);
                }

                // Only the selected index of the list for the current mode gets selection
                // handling; all other tiles are reset to untinted.
                if ((mode == 0 && selectedVideoPosition == position) || (mode == 1 && selectedAudioPosition == position)) {
                    applySelection(vh, currentItem, filterId, filterType, position);
                } else {
                    tintUnselected(vh.thumbnail);
                    vh.nameLabel.setTextColor(unselectedColor);
                }

                vh.thumbnail.invalidate();

                // The callback owns the download state. A progress of 0 or less shows the spinner;
                // a positive value shows the circular bar.
                if (callback.isDownloading(filterId)) {
                    tintDownloading(vh.thumbnail);

                    int prog = progressTracker.getProgress(filterId);

                    if (prog <= 0) {
                        vh.indeterminateProgress.setVisibility(View.VISIBLE);
                        vh.determinateProgress.setVisibility(View.GONE);
                    } else {
                        vh.indeterminateProgress.setVisibility(View.GONE);
                        vh.determinateProgress.setProgress(prog);
                        vh.determinateProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.indeterminateProgress.setVisibility(View.GONE);
                    vh.determinateProgress.setVisibility(View.GONE);
                }

                // Runs after the tinting so a restricted premium tile ends faded and not
                // clickable.
                if (isIAPremium && restrictUnowned) {
                    dimItem(vh.thumbnail, vh.nameLabel, vh.downloadStatus);
                    vh.setHighlighted(false);
                }
            } else {
                bindEmptySlot(vh, position);
            }
        } catch (final Exception ex) {
            Log.w(logTag, "Todo, Handle This!");
            ex.printStackTrace();
        }
    }

    private void updateProBadge(FilterViewHolder vh, int filterId) {
        // proUnlocks has to be non-null here. If the lookup failed, this throws inside
        // bindViewHolder's try.
        if (proUnlocks.hasWatchedAdFor(filterId)) {
            vh.proBadge.setBackgroundResource(R.drawable.pro_badge_unlocked);
            vh.proBadge.setVisibility(View.VISIBLE);
        } else {
            vh.proBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works out start and end margins from the tile's column within its row and the row offsets of
     * the current page, then applies them per rotation to the root, label and thumbnail params.
     */
    private void applyItemLayout(final FilterViewHolder vh, final int filterIndex,
                                 final HashMap<String, Object> currentItem) {

        int itemMarginStartFromPage = 0;
        int itemMarginEndFromPage = 0;
        int filterTextviewMarginStart = 0;
        int filterTextviewMarginEnd = 0;

        // The last column of a row gets the end half margin on both sides.
        if ((filterIndex + 1) % columnCount == 0) {
            if (!(rotation == 90 || rotation == 270)) {
                itemMarginStartFromPage = this.itemMarginEndHalf;
                itemMarginEndFromPage = this.itemMarginEndHalf;
            } else {
                itemMarginStartFromPage = this.itemMarginEndHalfLand;
                itemMarginEndFromPage = this.itemMarginEndHalfLand;
            }
        } else {
            // The first column of a row gets no start margin, and the others get the half margin.
            // Every non-last column gets a half margin at the end.
            if (!(filterIndex == 0 || (filterIndex % columnCount) == 0)) {
                if (!(rotation == 90 || rotation == 270)) {
                    itemMarginStartFromPage = this.itemMarginHalf;
                } else {
                    itemMarginStartFromPage = this.itemMarginHalfLand;
                }
            }

            if (!(rotation == 90 || rotation == 270)) {
                itemMarginEndFromPage = this.itemMarginHalf;
            } else {
                itemMarginEndFromPage = this.itemMarginHalfLand;
            }
        }

        // Until offsets exist, the column-based margins above are used as they are.
        if (this.rowOffsets == null) {
            // case, do nothing
        } else {
            // On page 0, tiles 0 through columnCount-1 get the first row offset as end margin and
            // no start margin. Tile columnCount, the first of page 1, gets end half margins on
            // both sides.
            if (this.currentPage == 0 && filterIndex <= columnCount) {
                itemMarginEndFromPage = this.rowOffsets[0];
                if (filterIndex == columnCount) {
                    if (!(rotation == 90 || rotation == 270)) {
                        itemMarginStartFromPage = this.itemMarginEndHalf;
                        itemMarginEndFromPage = this.itemMarginEndHalf;
                    } else {
                        itemMarginStartFromPage = this.itemMarginEndHalfLand;
                        itemMarginEndFromPage = this.itemMarginEndHalfLand;
                    }

                } else {
                    itemMarginStartFromPage = 0;
                }
            } else {
                // On other pages, the first tile of the next page and the last tile of the
                // previous page get end half margins. Every other tile gets its own row's offset.
                // For example, with 4 columns on page 1, index 3 and index 8 take half margins and
                // index 5 takes rowOffsets[1].
                int lastOfPreviousPage = this.currentPage * columnCount - 1;
                if (filterIndex == (this.currentPage + 1) * columnCount || filterIndex == lastOfPreviousPage) {
                    if (!(rotation == 90 || rotation == 270)) {
                        itemMarginStartFromPage = this.itemMarginEndHalf;
                        itemMarginEndFromPage = this.itemMarginEndHalf;
                    } else {
                        itemMarginStartFromPage = this.itemMarginEndHalfLand;
                        itemMarginEndFromPage = this.itemMarginEndHalfLand;
                    }
                } else {
                    final int row = filterIndex / columnCount;
                    itemMarginEndFromPage = this.rowOffsets[row];
                    itemMarginStartFromPage = 0;
                }
            }
        }

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.root
                .getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) vh.nameLabel.getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) vh.thumbnail
                .getLayoutParams();
        // In portrait the margins go on the wider child: on the thumbnail when the tile width
        // equals the thumb size, otherwise on the label. The root gets fresh
        // WRAP_CONTENT/MATCH_PARENT params.
        if (rotation == 0) {
            layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int offset = 0;
            if (this.itemWidths[filterIndex] == (int) this.thumbSize) {
                filterTextviewMarginStart = 0;
                filterTextviewMarginEnd = 0;
                layoutParams2.topMargin = 0;
                layoutParams2.bottomMargin = 0;
                layoutParams2.leftMargin = filterTextviewMarginStart;
                layoutParams2.rightMargin = filterTextviewMarginEnd;
                layoutParams3.leftMargin = itemMarginStartFromPage;
                layoutParams3.rightMargin = itemMarginEndFromPage;
                layoutParams3.bottomMargin = offset;
                layoutParams3.topMargin = offset;
            } else {
                filterTextviewMarginStart = 0;
                filterTextviewMarginEnd = 0;
                layoutParams2.topMargin = offset;
                layoutParams2.bottomMargin = offset;
                layoutParams2.leftMargin = itemMarginStartFromPage;
                layoutParams2.rightMargin = itemMarginEndFromPage;
                layoutParams3.leftMargin = filterTextviewMarginStart;
                layoutParams3.rightMargin = filterTextviewMarginEnd;
                layoutParams3.bottomMargin = offset;
                layoutParams3.topMargin = offset;
            }
            // The outer first-item margin pads the left of the first tile and the right of the
            // last tile, framing the whole strip.
            if (filterIndex == 0 && this.rowOffsets != null) {
                if (!(rotation == 90 || rotation == 270)) {
                    layoutParams.leftMargin = this.firstItemMargin;
                } else {
                    layoutParams.leftMargin = this.firstItemMarginLand;
                }
                layoutParams.rightMargin = 0;
            } else if (filterIndex == this.itemWidths.length - 1) {
                layoutParams.leftMargin = 0;
                if (!(rotation == 90 || rotation == 270)) {
                    layoutParams.rightMargin = this.firstItemMargin;
                } else {
                    layoutParams.rightMargin = this.firstItemMarginLand;
                }
            } else {
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
            }
        } else if (rotation == 90) {
            layoutParams3.leftMargin = 0;
            layoutParams3.rightMargin = 0;
            layoutParams3.topMargin = 0;
            layoutParams3.bottomMargin = 0;
            layoutParams2.leftMargin = 0;
            layoutParams2.rightMargin = 0;
            layoutParams2.topMargin = 0;
            layoutParams2.bottomMargin = 0;
            if (filterIndex == 0 && this.rowOffsets != null) {
                layoutParams.leftMargin = firstItemMarginLand;
                layoutParams.rightMargin = 0;
            } else if (filterIndex == this.itemWidths.length - 1) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = firstItemMarginLand;
            } else {
                layoutParams.rightMargin = (layoutParams.leftMargin = 0);
            }
            layoutParams.width = landscapeItemWidth + itemMarginStartFromPage + itemMarginEndFromPage;
        } else if (rotation == 270) {
            layoutParams3.leftMargin = 0;
            layoutParams3.rightMargin = 0;
            layoutParams3.topMargin = 0;
            layoutParams3.bottomMargin = 0;
            layoutParams2.leftMargin = 0;
            layoutParams2.rightMargin = 0;
            layoutParams2.topMargin = 0;
            layoutParams2.bottomMargin = 0;
            if (filterIndex == 0 && this.rowOffsets != null) {
                layoutParams.leftMargin = firstItemMarginLand;
                layoutParams.rightMargin = 0;
            } else if (filterIndex == this.itemWidths.length - 1) {
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = firstItemMarginLand;
            } else {
                layoutParams.rightMargin = (layoutParams.leftMargin = 0);
            }
            layoutParams.width = landscapeItemWidth + itemMarginStartFromPage + itemMarginEndFromPage;
        }
        vh.root.setLayoutParams(layoutParams);
        vh.nameLabel.setLayoutParams(layoutParams2);
        vh.thumbnail.setLayoutParams(layoutParams3);
    }

    /**
     * Called only for the selected index of the current list. After a tap (pendingSelection set),
     * it toggles: tapping the active filter deselects it, and any other tile becomes the one
     * active filter across both types. Without a pending tap, it only redraws the existing
     * selection.
     */
    private void applySelection(final FilterViewHolder vh, final HashMap<String, Object> currentItem,
                                final int filterId, final int filterType, final int position) {

        HashMap<String, Object> selectedFilterItem;
        boolean isAudioFilter;

        if (filterType == 1) {  // type Video
            selectedFilterItem = AADazzleApplication.getActiveVideoFilter();
            isAudioFilter = false;
        } else {    // Type Audio
            selectedFilterItem = AADazzleApplication.getActiveAudioFilter();
            isAudioFilter = true;
        }

        if (pendingSelection != -1) {
            // Cleared on first use so the toggle runs only once per tap, even if the tile is
            // rebound again.
            pendingSelection = -1;

            if (selectedFilterItem != null) {
                int selectedFilterId = (Integer) selectedFilterItem.get("FILTER_ID");
                int selectedFilterType = (Integer) selectedFilterItem.get("FILTER_TYPE");
                boolean hasImagePressed = currentItem.containsKey("IMAGE_PRESSED");

                // Matching ID and type means the active filter was tapped again. It is switched
                // off, its original image and colors come back, and the callback removes that
                // type.
                if (selectedFilterType == filterType && selectedFilterId == filterId) {
                    if (hasImagePressed) {
                        vh.thumbnail.setImageDrawable(AppUtils.getDrawable(context, (int) currentItem.get("IMAGE"), context.getResources()));
                        tintUnselected(vh.thumbnail);
                    } else {
                        tintUnselected(vh.thumbnail);
                    }
                    vh.nameLabel.setTextColor(unselectedColor);
                    if (filterType == 1) {
                        AADazzleApplication.setActiveVideoFilter(null);
                        selectedVideoPosition = -1;
                    } else {
                        AADazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    }
                    callback.onRemoveFilter(filterType);
                } else {
                    // Tiles with a pressed image show that image untinted; pickSelectedColor is
                    // still called so the label gets the new color.
                    if (hasImagePressed) {
                        pickSelectedColor(isAudioFilter);
                        vh.thumbnail.setImageDrawable(AppUtils.getDrawable(context, (int) currentItem.get("IMAGE_PRESSED"), context.getResources()));
                        tintUnselected(vh.thumbnail);
                    } else {
                        tintThumbnail(vh.thumbnail, isAudioFilter);
                    }
                    vh.nameLabel.setTextColor(selectedColor);
                    // Only one filter is active across both types, so choosing one clears the
                    // other type's active filter and its position. That list is not the current
                    // one in this mode, so it is not rebound now.
                    if (filterType == 1) {
                        AADazzleApplication.setActiveVideoFilter(currentItem);
                        AADazzleApplication.setActiveAudioFilter(null);
                        selectedAudioPosition = -1;
                    } else {
                        AADazzleApplication.setActiveVideoFilter(null);
                        AADazzleApplication.setActiveAudioFilter(currentItem);
                        selectedVideoPosition = -1;
                    }
                    callback.onSelectingFilter(currentItem);
                }
            } else {
                if (currentItem.containsKey("IMAGE_PRESSED")) {
                    pickSelectedColor(isAudioFilter);
                    vh.thumbnail.setImageDrawable(AppUtils.getDrawable(context, (int) currentItem.get("IMAGE_PRESSED"), context.getResources()));
                    tintUnselected(vh.thumbnail);
                } else {
                    tintThumbnail(vh.thumbnail, isAudioFilter);
                }
                vh.nameLabel.setTextColor(selectedColor);
                if (filterType == 1) {
                    AADazzleApplication.setActiveVideoFilter(currentItem);
                    AADazzleApplication.setActiveAudioFilter(null);
                    selectedAudioPosition = -1;
                } else {
                    AADazzleApplication.setActiveVideoFilter(null);
                    AADazzleApplication.setActiveAudioFilter(currentItem);
                    selectedVideoPosition = -1;
                }
                callback.onSelectingFilter(currentItem);
            }
        } else {

            // With no active filter of this type, the thumbnail is left as the earlier steps drew
            // it.
            if (selectedFilterItem != null) {
                int selectedFilterId = (Integer) selectedFilterItem.get("FILTER_ID");

                if (selectedFilterId == filterId) {
                    if (currentItem.containsKey("IMAGE_PRESSED")) {
                        pickSelectedColor(isAudioFilter);
                        vh.thumbnail.setImageDrawable(AppUtils.getDrawable(context, (int) currentItem.get("IMAGE_PRESSED"), context.getResources()));
                        tintUnselected(vh.thumbnail);
                    } else {
                        tintThumbnail(vh.thumbnail, isAudioFilter);
                    }
                    vh.nameLabel.setTextColor(selectedColor);
                } else {
                    tintUnselected(vh.thumbnail);
                    vh.nameLabel.setTextColor(unselectedColor);
                }
            }

        }
    }

    /**
     * Fills a null padding slot with a blank, non-clickable tile. Its thumbnail end margin is the
     * row offset, so blanks space like real tiles. This reads rowOffsets, so it relies on a
     * positive container size having been set.
     */
    private void bindEmptySlot(final FilterViewHolder vh, final int position) {
        // Only the very last slot of the strip gets the outer right margin.
        if (position == this.itemWidths.length - 1) {
            final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) vh.root.getLayoutParams();
            layoutParams.leftMargin = 0;
            if (!(rotation == 90 || rotation == 270)) {
                layoutParams.rightMargin = this.firstItemMargin;
            } else {
                layoutParams.rightMargin = this.firstItemMarginLand;
            }
            vh.root.setLayoutParams(layoutParams);
        }
        final int row = position / columnCount;
        final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) vh.thumbnail
                .getLayoutParams();
        layoutParams2.leftMargin = 0;
        layoutParams2.rightMargin = this.rowOffsets[row];
        layoutParams2.topMargin = 0;
        layoutParams2.bottomMargin = 0;
        vh.thumbnail.setLayoutParams(layoutParams2);
        vh.root.setClickable(false);
        vh.thumbnail.setImageDrawable(null);
        vh.nameLabel.setText("");
        vh.downloadStatus.setVisibility(View.GONE);
        vh.proBadge.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // Includes the null padding slots, so the count is always a multiple of columnCount.
        return currentFilters.size();
    }

    @Override
    public void onEndOfVideoInstantAction() {
        // Effect Completion
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingSelection = -1;
                // The old index is notified before it is reset. The rebind happens later and draws
                // the tile unselected. The callback is told type 1, video.
                notifyItemChanged(selectedVideoPosition);
                selectedVideoPosition = -1;
                AADazzleApplication.setActiveVideoFilter(null);
                callback.onRemoveFilter(1);
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        // Effect Completion
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingSelection = -1;
                // Same as the video case, for the audio selection and type 0.
                notifyItemChanged(selectedAudioPosition);
                selectedAudioPosition = -1;
                AADazzleApplication.setActiveAudioFilter(null);
                callback.onRemoveFilter(0);
            }
        });
    }

    public void detachContext() {
        // After this, any code that reads context (dimensions, strings, drawables, new holders)
        // throws. Only the posted marker placement checks for null.
        this.context = null;
    }

    public int getMode() {
        // Reports 0 while mode is -1 after applyDefaultFilter.
        if (mode == -1) {
            // case, default value is FX Mode
            return 0;
        }
        return mode;
    }

    public void setDownloadProgress(int progress, int filterId) {
        // Stores the progress and rebinds the filter's tile. If the filter is not in the current
        // list, the index is -1.
        progressTracker.setProgress(filterId, progress);
        notifyItemChanged(indexOfFilter(filterId));
    }

    /**
     * Scans the current list, skipping null slots. The loop increments position only when it does
     * not break, so a match leaves position at its index. For example, finding B in [A, null, B]
     * gives 2, and a miss ends at size and is turned into -1.
     */
    private int indexOfFilter(int filterId) {
        int position = 0;

        for (ListIterator<HashMap<String, Object>> iterator = getCurrentFilters().listIterator();
             iterator.hasNext(); ++position) {
            HashMap<String, Object> item = iterator.next();

            if (item != null) {
                int itemId = (Integer) item.get("FILTER_ID");

                if (itemId == filterId) {
                    break;
                }
            }
        }
        if (position >= getCurrentFilters().size()) {
            // Position Out of Bounds. Return Error Position
            Log.w(logTag, "Position Out of Bounds:" + position);
            position = -1;
        }
        return position;
    }

    public void onInstantActionTick(int sec) {

    }

    public void onPurchaseUpdated(StoreProduct product, boolean success) {
    }

    @Override
    public void onEndOfTextInstantAction() {
        // Effect Completion
    }

    /**
     * An inner class, because it reads the adapter's typeface, context, flags and selection fields
     * directly.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int lastBoundPosition = -1;
        int lastBoundOffset = -1;
        View root;
        View holder;
        public TextView nameLabel;
        ImageView thumbnail;
        ProgressBar indeterminateProgress;
        DeterminateCircularProgressBar determinateProgress;
        View downloadStatus;
        ImageView proBadge;

        /**
         * Needs context to be non-null, because it reads colors and dimensions from it.
         */
        FilterViewHolder(final View root) {
            super(root);
            this.root = root;
            holder = root.findViewById(R.id.filter_item_holder);
            this.nameLabel = (TextView) root.findViewById(R.id.filter_name);
            this.thumbnail = (ImageView) root.findViewById(R.id.filter_image);
            indeterminateProgress = (ProgressBar) root.findViewById(R.id.effects_progress_indeterminate);
            determinateProgress = (DeterminateCircularProgressBar) root.findViewById(R.id.effects_progress_determinate);
            downloadStatus = root.findViewById(R.id.effects_download_status);
            proBadge = (ImageView) root.findViewById(R.id.pro_image);
            nameLabel.setTypeface(typeface);
            determinateProgress.setProgressColor(AppUtils.getColor(context, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(context.getResources().getDimension(R.dimen.effects_download_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(context.getResources().getDimension(R.dimen.effects_download_progress_outer_width));
        }

        /**
         * From Lollipop on, the ripple goes on the inner holder view; on older versions it goes on
         * the root. The click listener is switched along with it, so an unhighlighted tile ignores
         * taps.
         */
        private void setHighlighted(boolean highlighted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (highlighted) {
                    holder.setBackgroundResource(selectableBackground.resourceId);
                } else {
                    holder.setBackgroundResource(0);
                }
            } else {
                if (highlighted) {
                    root.setBackgroundResource(selectableBackground.resourceId);
                } else {
                    root.setBackgroundResource(0);
                }
            }
            if (highlighted) {
                root.setOnClickListener(this);
            } else {
                root.setOnClickListener(null);
            }
        }

        /**
         * A tap either toggles a download for an on-demand resource that is missing, or records
         * the tile as pending and rebinds the old and new selected tiles so applySelection can
         * finish the work.
         */
        @Override
        public void onClick(View view) {
            HashMap<String, Object> viewTag = (HashMap<String, Object>) view.getTag();
            // Set before the tag check, so even a tap on a tagless tile makes the next color pick
            // advance.
            randomColorPending = true;

            if (viewTag == null) { // No tag data found, return
                return;
            }

            int filterId = (Integer) viewTag.get("FILTER_ID");
            int filterType = (Integer) viewTag.get("FILTER_TYPE");
            // Stays false for types other than 0 or 1, so with restrictUnowned on, those taps are
            // rejected.
            boolean owned = false;

            if (filterType == 0) {
                owned = isAudioOwned(filterId);
            } else if (filterType == 1) {
                owned = isVideoOwned(filterId);
            }

            if (owned == false && restrictUnowned) {
                Log.w(logTag, "Not Owned:" + viewTag.get("FILTER_NAME").toString());
                return;
            }

            // A missing on-demand resource turns the tap into a download toggle: cancel if the
            // callback reports it running, otherwise start a new request. The tile is rebound to
            // show the state, and no selection happens.
            if (viewTag.containsKey("RESOURCE_IS_ON_DEMAND") && (Boolean) viewTag.get("RESOURCE_IS_ON_DEMAND")) {
                if (filterType == 0) {
                    AudioClip clip = catalog.getAudioClip(filterId);

                    if (!audioClipDownloader.isAudioDownloaded(clip)) {
                        if (callback.isDownloading(filterId)) {
                            callback.cancelDownload(filterId);
                        } else {
                            DownloadRequest req = audioClipDownloader.createAudioDownloader(clip);
                            callback.onStartDownload(req, filterId);
                        }
                        notifyItemChanged(this.getAdapterPosition());

                        return;
                    }
                } else {
                    StickerType sticker = catalog.getStickerType(filterId);

                    if (!stickerDownloader.isStickerDownloaded(sticker)) {
                        if (callback.isDownloading(filterId)) {
                            callback.cancelDownload(filterId);
                        } else {
                            DownloadRequest req = stickerDownloader.createStickerDownloader(sticker);
                            callback.onStartDownload(req, filterId);
                        }
                        notifyItemChanged(this.getAdapterPosition());

                        return;
                    }
                }
            }
            // Apply selection
            pendingSelection = this.getLayoutPosition();

            // The old and new indices are both rebound. Tapping the already selected tile gives
            // old equal to new, and applySelection then deselects it. If nothing was selected
            // before, old is -1.
            if ((Integer) viewTag.get("FILTER_TYPE") == 1) {

                randomColorPending = true; // any video filter selection will bring new color!
                int oldPosition = selectedVideoPosition;
                selectedVideoPosition = pendingSelection;
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedVideoPosition);
            } else {
                randomColorPending = true;
                int oldPosition = selectedAudioPosition;
                selectedAudioPosition = pendingSelection;
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedAudioPosition);
            }
        }
    }
}
