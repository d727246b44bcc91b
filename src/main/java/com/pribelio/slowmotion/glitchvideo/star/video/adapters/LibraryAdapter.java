/*
 * Turns a list of media folders, each holding albums of media items, into one flat RecyclerView
 * list made of folder headers, album section headers and square media cards. A
 * LibraryPositionMapper maps each flat adapter position to folder, album and media indices, and
 * every bind and click handler goes through it. Any change to an expand state changes which rows
 * exist, so refreshAllItems invalidates the mapper before it notifies. Selection lives in
 * AADazzleApplication's shared selected-media list and library count: click handlers write to it,
 * and the bind methods read it to draw ticks, borders and order numbers. Thumbnails come from a
 * ThumbnailLoader that calls back onThumbnailReceived with a row position, which rebinds that row.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryPositionMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LibraryPositionMapper.LibrarySourceType;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaAlbum;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder.ExpandState;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder.FolderItemType;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem.MediaType;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem.ThumbnailListener;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils2;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Serves as the adapter and as the loader's thumbnail callback, because initializeDependencies
 * hands this instance to the ThumbnailLoader.
 */
public class LibraryAdapter extends RecyclerView.Adapter
        implements ThumbnailListener {

    private ThumbnailLoader thumbnailLoader;
    private Context context;
    private Typeface typeface;
    /**
     * Used to size gallery cards and to stagger fade-in durations. updateColumnCount does not
     * change it; only setColumnCount does.
     */
    private int columnCount = 3;
    /**
     * When true, selected cards show their order number and clearAllSelections empties the shared
     * selection list. When false, a new pick replaces the one at selectedPosition.
     */
    private boolean multiSelect = false;
    private boolean singleSelectMode;
    /**
     * Flat position of the last card selected through a click. It starts at Java's default of 0
     * and is set to -1 by clearAllSelections, which tells the single-pick replacement step that
     * there is nothing to unselect.
     */
    private int selectedPosition;
    private boolean pickerMode;
    private boolean limitedMode;
    /**
     * Highest index already faded in, so scrolling back over cards does not replay the animation.
     */
    private int lastAnimatedPosition = -1;
    private boolean proOwned;
    private boolean trialActive;
    private ArrayList<MediaFolder> folders;
    private LibraryPositionMapper positionMapper;
    /**
     * TYPE_CONTENT makes folder headers unclickable and records picks under the source name
     * "Gallery" with the album title. Any other type uses "Albums" and the folder name.
     */
    private LibrarySourceType sourceType;
    private LibraryListener listener;
    private boolean outroMode;
    /**
     * Cap on the shared library count, checked before a new pick is added. It is set by
     * updateSelectionLimits.
     */
    private int maxSelection;
    private String maxSelectionMessage;
    /**
     * The value "main_screen" sends media clicks into selection handling instead of preview.
     */
    private final String sourceScreen;
    /**
     * May be null. refreshVisibleRange then falls back to a full refresh.
     */
    private VisibleRangeProvider visibleRangeProvider;

    /**
     * The cast holds because createLibraryViewHolder only creates subclasses of BaseViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLibraryViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLibraryViewHolder(parent, viewType);
    }

    /**
     * Fields are assigned before initializeDependencies because it builds the mapper from
     * sourceType and may call listener. The folders list is kept by reference, so later changes to
     * it, including release clearing it, are shared with the caller.
     */
    public LibraryAdapter(Context context, String sourceScreenName,
                          LibraryListener listener, boolean pickerMode,
                          boolean limitedMode, LibrarySourceType sourceType,
                          ArrayList<MediaFolder> folders,
                          VisibleRangeProvider visibleRangeProvider) {
        this.context = context;
        this.pickerMode = pickerMode;
        this.limitedMode = limitedMode;
        this.listener = listener;
        this.sourceScreen = sourceScreenName;
        this.sourceType = sourceType;
        this.folders = folders;
        this.visibleRangeProvider = visibleRangeProvider;
        initializeDependencies();
        proOwned = AppUtils2.isProOwned(context);
        trialActive = AppUtils2.isTrialActive(context);
        updateSelectionLimits();
    }

    /**
     * The selection limits are not recomputed here. Call updateSelectionLimits afterwards so
     * single-select gets the device-based limit.
     */
    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    /**
     * Picker and single-select modes take the limit and message from DeviceUtils; every other mode
     * uses a fixed cap of 10 with the string resource alert. It also re-reads the trial flag, so a
     * trial that changed since construction is seen.
     */
    public void updateSelectionLimits() {
        if (pickerMode || singleSelectMode) {
            maxSelection = DeviceUtils.getMaxSelection(context);
            maxSelectionMessage = DeviceUtils.getMaxSelectionMessage(context);
        } else {
            maxSelection = 10;
            maxSelectionMessage = context.getResources().getString(
                    R.string.maximum_media_selection_alert
            );
        }
        updateTrialFlag();
    }

    private void updateTrialFlag() {
        trialActive = AppUtils2.isTrialActive(context);
    }

    /**
     * Only indices above the last animated one fade in. The duration grows by column: with 3
     * columns, index 0 takes 100 ms, 1 takes 200 ms, 2 takes 300 ms and 3 wraps back to 100 ms.
     */
    private void animateItemIn(View itemView, int adapterPosition) {
        if (adapterPosition > lastAnimatedPosition) {
            AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
            fade.setDuration((adapterPosition % columnCount + 1) * 100);
            itemView.startAnimation(fade);
            lastAnimatedPosition = adapterPosition;
        }
    }

    /**
     * The mapper must exist before getItemCount or any bind runs. In picker mode the listener is
     * asked to refresh its count at once.
     */
    private void initializeDependencies() {
        positionMapper = new LibraryPositionMapper(sourceType);
        typeface = AADazzleApplication.getLibraryTypeface();
        thumbnailLoader = new ThumbnailLoader(this);
        if (pickerMode) {
            listener.updateMediaCount();
        }
    }

    /**
     * Sets only the loader's thumbnail width, to a third of the display width (1080 px gives 360),
     * whatever columnCount holds. A NullPointerException, for example from an activity without a
     * window, is logged and the width stays unchanged.
     */
    public void updateColumnCount(Activity activity) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            thumbnailLoader.setThumbnailWidth(width / 3);
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    public void setMultiSelect(boolean isMultiSelect) {
        this.multiSelect = isMultiSelect;
    }

    /**
     * Entering outro mode makes the listener refresh its media count right away; leaving it does
     * nothing else.
     */
    public void setOutroMode(boolean outroMode) {
        this.outroMode = outroMode;
        if (this.outroMode)
            listener.updateMediaCount();
    }

    /**
     * Out-of-range upper indices return silently. Callers still refresh afterwards, so a bad index
     * simply redraws the list unchanged.
     */
    private void toggleAlbumExpandState(int folderIndex, int albumIndex) {
        if (folderIndex >= folders.size() || albumIndex >= folders.get(folderIndex).albums.size())
            return;
        folders.get(folderIndex).albums.get(albumIndex).toggleExpandState();
    }

    /**
     * Media rows in a collapsed folder become FOLDER_GALLERY and those in an expanded folder
     * become ITEM. Both still get a MediaViewHolder; bindMediaItem chooses the look from the
     * folder state.
     */
    @Override
    public int getItemViewType(int position) {
        if (positionMapper.isFolderHeader(position)) {
            return FolderItemType.FOLDER_HEADER.ordinal();
        } else if (positionMapper.isSectionHeader(position)) {
            return FolderItemType.SECTION_HEADER.ordinal();
        } else {
            return (isFolderCollapsed(position)) ? FolderItemType.FOLDER_GALLERY.ordinal() : FolderItemType.ITEM.ordinal();
        }
    }

    /**
     * Any failure while mapping or looking up the folder counts as not collapsed, so the row falls
     * back to the ITEM type.
     */
    private boolean isFolderCollapsed(int position) {
        try {
            int folderIndex = positionMapper.getFolderIndex(position);
            return folders.get(folderIndex).getExpandState() == ExpandState.COLLAPSED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both media view types share the gallery_card layout, so holders can be recycled between
     * collapsed and expanded folders.
     */
    public BaseViewHolder createLibraryViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        if (viewType == FolderItemType.FOLDER_HEADER.ordinal()) {
            viewHolder = new FolderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.album_folder_header_layout, parent, false));
        } else if (viewType == FolderItemType.SECTION_HEADER.ordinal()) {
            viewHolder = new SectionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.section_header_layout, parent, false));
        } else {
            viewHolder = new MediaViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gallery_card, parent, false));
        }

        return viewHolder;
    }

    /**
     * Each bind method re-reads getAdapterPosition rather than using position. Exceptions are
     * swallowed, so a stale or out-of-range row keeps whatever it showed before.
     */
    public void bindLibraryViewHolder(BaseViewHolder holder, final int position) {
        try {
            if (holder instanceof MediaViewHolder) {
                bindMediaItem(holder);
            } else if (holder instanceof FolderViewHolder) {
                bindFolderHeader(holder);
            } else if (holder instanceof SectionViewHolder) {
                bindSectionHeader(holder);
            }
        } catch (Exception ignored) {
        }
    }

    private void bindSectionHeader(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int folderIndex = positionMapper.getFolderIndex(position);
        int albumIndex = positionMapper.getAlbumIndex(position);

        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        MediaAlbum album = folders.get(folderIndex).albums.get(albumIndex);

        sectionHolder.title.setText(album.getTitle());
        sectionHolder.title.setTypeface(typeface);
        sectionHolder.expandButton.setText(
                context.getString(album.getExpandState() == ExpandState.COLLAPSED ?
                        R.string.more : R.string.less));
        sectionHolder.expandButton.setTypeface(typeface);

        // The more/less button shows when the album has more items than are loaded or more than
        // three in total. A total of 3 with 3 loaded hides it; a total of 5 shows it.
        int imageCount = album.getTotalCount();
        if (imageCount > album.getMediaItems().size() || imageCount > 3) {
            sectionHolder.expandButton.setVisibility(View.VISIBLE);
        } else {
            sectionHolder.expandButton.setVisibility(View.GONE);
        }

        // The select-all tick mirrors the album's selected flag that selectAlbumItems and
        // clearAllSelections maintain.
        if (album.isSelected()) {
            sectionHolder.selectAllButton.setVisibility(View.VISIBLE);
        } else {
            sectionHolder.selectAllButton.setVisibility(View.GONE);
        }
    }

    private void bindFolderHeader(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        int folderIndex = positionMapper.getFolderIndex(position);

        FolderViewHolder folderHolder = (FolderViewHolder) holder;
        MediaFolder folder = folders.get(folderIndex);

        // Yields text such as "Camera, 42": the folder name followed by its total count.
        String title = folder.name + ", " + folders.get(folderIndex).getTotalCount();
        folderHolder.title.setText(title);

        if (folder.getExpandState() == ExpandState.EXPANDED) {
            folderHolder.title.setTextColor(context.getResources().getColor(R.color.library_selected_color));
        } else {
            folderHolder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }

        folderHolder.title.setTypeface(typeface);
    }

    /**
     * Resolves the row to folder, album and media indices, resets the recycled card, then draws
     * one of three looks: a regular media card, the album's "more" cell, or a folder cover.
     */
    private void bindMediaItem(BaseViewHolder holder) {
        int flatPosition = holder.getAdapterPosition();
        int folderIndex = positionMapper.getFolderIndex(flatPosition);
        int albumIndex = positionMapper.getAlbumIndex(flatPosition);
        int mediaIndex = positionMapper.getMediaIndex(flatPosition);

        // Receives the index within the album, not the flat position, so the stagger follows the
        // card's place in its album grid.
        animateItemIn(holder.itemView, mediaIndex);

        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        try {
            // Holders are recycled, so every overlay is hidden first and each branch below turns
            // on only what it needs. Without this, ticks or placeholders from an earlier item
            // would remain.
            layoutGalleryCard(mediaHolder.cardBase);
            mediaHolder.noThumbnailLayout.setVisibility(View.GONE);
            mediaHolder.selectedOverlay.setVisibility(View.GONE);
            mediaHolder.selectCount.setVisibility(View.GONE);
            mediaHolder.selectionTick.setVisibility(View.GONE);
            mediaHolder.thumbnailBorder.setVisibility(View.GONE);
            mediaHolder.mediaCount.setVisibility(View.GONE);
            mediaHolder.folderDecorator.setVisibility(View.GONE);

            MediaFolder folder = folders.get(folderIndex);

            // An expanded folder shows its real cards. A collapsed folder shows a single cover
            // built from the first item of its first album.
            if (folder.getExpandState() == ExpandState.EXPANDED) {
                MediaAlbum album = folder.albums.get(albumIndex);

                // Every cell except the expansion cell of a collapsed album is drawn as a normal
                // selectable card.
                if (!canExpandAlbum(folderIndex, albumIndex, mediaIndex)) {
                    mediaHolder.duration.setTypeface(typeface);
                    mediaHolder.selectCount.setTypeface(typeface);

                    MediaItem media = (MediaItem) album.getMediaItems().get(mediaIndex);

                    // A missing duration is shown as "00:00" rather than left blank.
                    if (media.getDuration() == null) {
                        mediaHolder.duration.setText("00:00");
                    } else {
                        mediaHolder.duration.setText(media.getDuration());
                    }
                    mediaHolder.expandButton.setVisibility(View.VISIBLE);

                    // Images hide the duration and show the expand icon; videos show the duration
                    // and the playback icon.
                    if (media.getMediaType() == MediaType.IMAGE) {
                        // The requested row position is handed to the loader, and
                        // onThumbnailReceived later rebinds that row. A null result therefore
                        // leaves the view blank until then.
                        mediaHolder.thumbnail = thumbnailLoader.loadImageThumbnail(
                                media.getPath(), media.getTimestamp(), flatPosition);
                        mediaHolder.duration.setVisibility(View.GONE);
                        mediaHolder.expandButton.setImageResource(R.drawable.icon_expand);

                    } else {
                        mediaHolder.thumbnail = thumbnailLoader.loadVideoThumbnail(
                                media.getPath(), media.getTimestamp(), flatPosition);
                        mediaHolder.duration.setVisibility(View.VISIBLE);
                        mediaHolder.expandButton.setImageResource(R.drawable.icon_playback);

                    }
                    if (mediaHolder.thumbnail != null) {
                        mediaHolder.thumbnailView.setImageBitmap(mediaHolder.thumbnail);
                    } else {
                        mediaHolder.thumbnailView.setImageBitmap(null);
                        // When the loader marks the path as missing, the no-thumbnail placeholder
                        // is shown instead of an empty card.
                        if (thumbnailLoader.isMissing(media.getPath())) {
                            mediaHolder.noThumbnailText.setTypeface(typeface);
                            mediaHolder.noThumbnailLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    updateMediaCardState(mediaHolder, media);
                    // Clears any album label left on this recycled holder by bindCollapsedCard.
                    mediaHolder.mediaCount.setText("");
                } else {
                    // The expansion cell shows the album's label over its thumbnail; clicking it
                    // later expands the album.
                    bindCollapsedCard(mediaHolder, (MediaItem) folders.get(folderIndex)
                            .albums.get(albumIndex).getMediaItems().get(mediaIndex), folderIndex, albumIndex);
                }
            } else {
                MediaItem media = (MediaItem) folder.albums.get(0).getMediaItems().get(0);
                // Folder sizing replaces the gallery sizing applied above.
                layoutFolderCard(mediaHolder.cardBase);
                bindFolderCard(mediaHolder, media);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A card counts as selected when its path is in the shared list or when it is the outro logo.
     * The order number shows only in multi-select and only for paths in the list: list index 0 is
     * shown as "1".
     */
    private void updateMediaCardState(MediaViewHolder mediaHolder, MediaItem media) {
        if (isMediaSelected(media) || isOutroMedia(media)) {
            mediaHolder.thumbnailBorder.setVisibility(View.VISIBLE);
            mediaHolder.selectedOverlay.setVisibility(View.VISIBLE);
            mediaHolder.selectionTick.setVisibility(View.VISIBLE);

            if (AADazzleApplication.getSelectedMedias().contains(media.getPath()) && multiSelect) {
                mediaHolder.selectCount.setVisibility(View.VISIBLE);
                int index = AADazzleApplication.getSelectedMedias().indexOf(media.getPath());
                mediaHolder.selectCount.setText(String.valueOf(index + 1));
            }
        } else {
            mediaHolder.selectCount.setText("");
            mediaHolder.selectCount.setVisibility(View.INVISIBLE);
            mediaHolder.thumbnailBorder.setVisibility(View.GONE);
            mediaHolder.selectedOverlay.setVisibility(View.GONE);
            mediaHolder.selectionTick.setVisibility(View.GONE);
        }

        // In limited mode outside picker and single-select, the preview button is hidden even for
        // selected cards.
        if (!pickerMode && !singleSelectMode && limitedMode) {
            mediaHolder.expandButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only the top margin is changed here, replacing the margin/2 that layoutFolderCard set, which
     * leaves room for the folder header above the cover.
     */
    private void bindFolderCard(MediaViewHolder mediaHolder, MediaItem media) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mediaHolder.cardBase.getLayoutParams();
        params.topMargin = (int) AppUtils.getDimension(context, R.dimen.library_gallery_header_top_margin);
        mediaHolder.cardBase.setLayoutParams(params);

        mediaHolder.duration.setVisibility(View.GONE);
        mediaHolder.expandButton.setVisibility(View.GONE);
        mediaHolder.folderDecorator.setVisibility(View.VISIBLE);

        if (media.getMediaType() == MediaType.IMAGE) {
            mediaHolder.thumbnail = thumbnailLoader.loadImageThumbnail(media.getPath(), media.getTimestamp(), mediaHolder.getAdapterPosition());
        } else {
            mediaHolder.thumbnail = thumbnailLoader.loadVideoThumbnail(media.getPath(), media.getTimestamp(), mediaHolder.getAdapterPosition());
        }

        if (mediaHolder.thumbnail != null) {
            mediaHolder.thumbnailView.setImageBitmap(mediaHolder.thumbnail);
        } else {
            mediaHolder.thumbnailView.setImageBitmap(null);
            if (thumbnailLoader.isMissing(media.getPath())) {
                mediaHolder.noThumbnailText.setTypeface(typeface);
                mediaHolder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        mediaHolder.mediaCount.setVisibility(View.GONE);
        mediaHolder.selectedOverlay.setVisibility(View.GONE);
    }

    /**
     * The overlay stays visible and the album label sits on top, so the cell reads as a count of
     * further items rather than a selectable card.
     */
    private void bindCollapsedCard(MediaViewHolder mediaHolder, MediaItem media, int folderIndex, int albumIndex) {
        mediaHolder.selectedOverlay.setVisibility(View.VISIBLE);
        mediaHolder.expandButton.setVisibility(View.GONE);
        mediaHolder.duration.setVisibility(View.GONE);
        mediaHolder.thumbnailBorder.setVisibility(View.GONE);
        mediaHolder.selectCount.setVisibility(View.GONE);
        mediaHolder.selectionTick.setVisibility(View.GONE);
        mediaHolder.mediaCount.setText(folders.get(folderIndex).albums.get(albumIndex).getLabel());

        if (media.getMediaType() == MediaType.IMAGE) {
            mediaHolder.thumbnail = thumbnailLoader.loadImageThumbnail(media.getPath(), media.getTimestamp(), mediaHolder.getAdapterPosition());
        } else {
            mediaHolder.thumbnail = thumbnailLoader.loadVideoThumbnail(media.getPath(), media.getTimestamp(), mediaHolder.getAdapterPosition());
        }

        if (mediaHolder.thumbnail != null) {
            mediaHolder.thumbnailView.setImageBitmap(mediaHolder.thumbnail);
        } else {
            mediaHolder.thumbnailView.setImageBitmap(null);
            if (thumbnailLoader.isMissing(media.getPath())) {
                mediaHolder.noThumbnailText.setTypeface(typeface);
                mediaHolder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        mediaHolder.mediaCount.setVisibility(View.VISIBLE);
    }

    // True for the third cell of a collapsed album with more than three items; that cell opens the album.
    private boolean canExpandAlbum(int folderIndex, int albumIndex, int position) {
        if (folders.get(folderIndex).albums.get(albumIndex).getExpandState() == ExpandState.EXPANDED) {
            return false;
        }
        return folders.get(folderIndex).albums.get(albumIndex).getTotalCount() > 3 && position == 2;
    }

    /**
     * Exact, case-sensitive path match over the shared list, whereas isOutroMedia ignores case.
     */
    private boolean isMediaSelected(MediaItem media) {
        for (String path : AADazzleApplication.getSelectedMedias()) {
            if (path.equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count comes entirely from the mapper, so it changes whenever expand states change and
     * the mapper is invalidated.
     */
    @Override
    public int getItemCount() {
        return positionMapper.countItems(folders);
    }

    /**
     * Card width is (screen - (columns + 1) * margin) / columns. With 1080 px, 3 columns and a 12
     * px margin, that is (1080 - 48) / 3 = 344 px, and the card is square. Each side gets
     * margin/2, so neighbouring cards sit one full margin apart.
     */
    private void layoutGalleryCard(FrameLayout cardContainer) {
        int margin = (int) AppUtils.getDimension(context, R.dimen.library_card_margin);
        int width = AppUtils.screenWidth;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        layoutParams.width = (width - (columnCount + 1) * margin) / columnCount;
        layoutParams.height = layoutParams.width;
        layoutParams.bottomMargin = layoutParams.leftMargin =
                layoutParams.rightMargin = layoutParams.topMargin = margin / 2;

        cardContainer.setLayoutParams(layoutParams);
    }

    /**
     * A folder cover is square: its side is the folder width plus the decorator width, whatever
     * the column count.
     */
    private void layoutFolderCard(FrameLayout cardContainer) {
        int margin = (int) AppUtils.getDimension(context, R.dimen.library_card_margin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardContainer.getLayoutParams();
        layoutParams.width = (int) AppUtils.getDimension(context, R.dimen.library_folder_width) +
                (int) AppUtils.getDimension(context, R.dimen.library_folder_decorator_width);
        layoutParams.height = layoutParams.width;
        layoutParams.bottomMargin = layoutParams.leftMargin = layoutParams.rightMargin =
                layoutParams.topMargin = margin / 2;

        cardContainer.setLayoutParams(layoutParams);
    }

    /**
     * The bitmap is ignored; rebinding the row makes bindMediaItem ask the loader again. The
     * position is the one captured at request time, so rows shifted by an expand in the meantime
     * rebind whichever item now occupies it.
     */
    @Override
    public synchronized void onThumbnailReceived(Bitmap thumbnail, String path, int position) {
        notifyItemChanged(position);
    }

    public void stopThumbnailLoading() {
        if (thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }
    }

    /**
     * In multi-select the shared list is emptied, passing false as the notify flag in
     * single-select and true otherwise. In outro mode the outro logo is cleared. Album select
     * flags are reset and selectedPosition becomes -1, so the next single pick has nothing to
     * replace.
     */
    public void clearAllSelections() {
        if (multiSelect) {
            if (singleSelectMode) {
                clearSelectedMedia(false);
            } else {
                clearSelectedMedia(true);
            }
        }

        if (outroMode)
            AADazzleApplication.clearOutro();

        refreshAllItems();

        for (int i = 0; i < folders.size(); i++) {
            for (int j = 0; j < folders.get(i).albums.size(); j++) {
                folders.get(i).albums.get(j).setSelected(false);
            }
        }

        selectedPosition = -1;
    }

    private void clearSelectedMedia(boolean notify) {
        AADazzleApplication.clearSelectedMedias(notify);
    }

    /**
     * Walks every folder, album and item looking for the path. The first selected match decides
     * the result: it is removed only when the mapper gives it a flat position other than -1, which
     * also lowers the library count by one. Returns true only when a removal happened; a path that
     * is absent or never selected returns false after a visible refresh.
     */
    public boolean deselectMedia(String mediaPath) {
        boolean found;

        for (int i = 0; i < folders.size(); i++) {
            for (int j = 0; j < folders.get(i).albums.size(); j++) {
                for (int k = 0; k < folders.get(i).albums.get(j).getMediaItems().size(); k++) {
                    MediaItem media = (MediaItem) folders.get(i).albums.get(j).getMediaItems().get(k);
                    if (media.getPath().equals(mediaPath)) {
                        if (isMediaSelected(media)) {
                            found = positionMapper.getFlatPosition(i, j, k) != -1;
                            if (found) {
                                AADazzleApplication.removeSelectedMedia(media.getPath(), true);
                                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);

                                folders.get(i).albums.get(j).setSelected(false);
                                refreshVisibleRange();
                            }
                            return found;
                        }
                    }
                }
            }
        }

        refreshVisibleRange();
        return false;
    }

    /**
     * Afterwards the adapter must not be bound again. Because folders was kept by reference,
     * clearing it also empties the caller's list. The mapper is released but the field is kept.
     */
    public void release() {
        if (thumbnailLoader != null) {
            thumbnailLoader.destroy();
            thumbnailLoader = null;
        }

        if (positionMapper != null) {
            positionMapper.release();
        }

        if (folders != null) {
            folders.clear();
            folders = null;
        }

        if (typeface != null) {
            typeface = null;
        }

        if (context != null) {
            context = null;
        }
    }

    private void refreshSelection() {
        refreshVisibleRange();
    }

    /**
     * Rebinds only the on-screen rows when both ends are known. With first 4 and last 12 it
     * notifies 9 items starting at 4; an unknown end gives -1 and triggers a full refresh.
     */
    private void refreshVisibleRange() {
        int firstVisible = -1;
        int lastVisible = -1;

        if (visibleRangeProvider != null) {
            firstVisible = visibleRangeProvider.getFirstVisibleItem();
            lastVisible = visibleRangeProvider.getLastVisibleItem();
        }

        if (firstVisible == -1 || lastVisible == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1);
        }
    }

    /**
     * The mapper returns -1 for any index that does not apply, as for header rows. Null then means
     * the position holds no media item.
     */
    private MediaItem getMediaAt(int position) {
        int folderIndex = positionMapper.getFolderIndex(position);
        int albumIndex = positionMapper.getAlbumIndex(position);
        int mediaIndex = positionMapper.getMediaIndex(position);

        if (folderIndex == -1 || albumIndex == -1 || mediaIndex == -1) {
            return null;
        } else {
            return (MediaItem) folders.get(folderIndex).albums.get(albumIndex).getMediaItems().get(mediaIndex);
        }
    }

    /**
     * Toggles one item's selection against the shared list and count. Deselecting also covers the
     * outro logo. Selecting honours maxSelection, or in single-pick mode replaces the previous
     * pick. limitReached is passed through unchanged to the listener.
     */
    private void handleMediaClick(boolean limitReached, int position, MediaItem media) {
        if (media == null) return;

        if (isMediaSelected(media) || isOutroMedia(media)) {
            if (pickerMode) {
                listener.onDeselectingMedia(media, media.getPath(), media.getMediaType());
            }

            // A limited picker keeps its items while the count is 3 or lower. With a count of 3
            // the listener is told, but nothing is removed and the count stays 3.
            if (AADazzleApplication.getLibraryCount() > 3 || !limitedMode || !pickerMode) {
                if (AADazzleApplication.getSelectedMedias().contains(media.getPath())) {
                    // Single-select removes with false as the notify flag, matching
                    // clearAllSelections.
                    if (!singleSelectMode) {
                        AADazzleApplication.removeSelectedMedia(media.getPath(), true);
                    } else {
                        AADazzleApplication.removeSelectedMedia(media.getPath(), false);
                    }
                }
                notifyItemChanged(position);
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
            }

            if (outroMode)
                AADazzleApplication.clearOutro();
        } else {
            // In outro mode the limit is always one above the current count, so the check below
            // never stops an outro pick.
            int selectionLimit = outroMode ?
                    (AADazzleApplication.getLibraryCount() + 1) :
                    maxSelection;

            // At the limit, picker and single-select modes pick between a toast and a trial popup
            // using the "did_enter_slideshow" preference, the trial flag and the slideshow
            // purchase state. Other modes only toast.
            if (AADazzleApplication.getLibraryCount() >= selectionLimit) {
                if (pickerMode || singleSelectMode) {
                    if (!AppUtils.getPreferences(context).getBoolean("did_enter_slideshow", false)
                            || trialActive
                            || GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {

                        // Even when the first test passes, owning pro without the slideshow
                        // purchase still shows the trial popup.
                        if (proOwned && !GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                            listener.showTrialPopup();
                        } else {
                            Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        listener.showTrialPopup();
                    }
                } else {
                    Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                // A path already in the list is not added twice and does not raise the count.
                if (!AADazzleApplication.getSelectedMedias().contains(media.getPath())) {
                    String sourceName = (sourceType == LibrarySourceType.TYPE_CONTENT) ?
                            "Gallery" : "Albums";
                    // Content sources keep everything in folder 0, so the album title names the
                    // pick. Other sources use the folder's name.
                    String folderName = (sourceType == LibrarySourceType.TYPE_CONTENT) ?
                            folders.get(0).albums.get(positionMapper.getAlbumIndex(position)).getTitle() :
                            folders.get(positionMapper.getFolderIndex(position)).name;

                    if (outroMode) {
                        AADazzleApplication.saveOutroLogo(media.getPath(), sourceName, folderName);
                    } else {
                        AADazzleApplication.addSelectedMedia(media.getPath(), sourceName, folderName);
                    }

                    AADazzleApplication.setLibraryCount(
                            AADazzleApplication.getLibraryCount() + 1);
                }

                if (pickerMode) {
                    listener.onSelectingMediaWithMediaType(limitReached, media);
                }

                // Single pick: the count is forced back to 1, the previous card rebinds, and its
                // media is looked up and removed from the shared list.
                if (!multiSelect && selectedPosition != -1) {
                    AADazzleApplication.setLibraryCount(1);
                    notifyItemChanged(selectedPosition);

                    try {
                        MediaItem previousMedia = getMediaAt(selectedPosition);
                        if (previousMedia != null) {
                            AADazzleApplication.removeSelectedMedia(previousMedia.getPath(), true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                selectedPosition = position;
            }
        }

        // Runs after every branch, including when the limit blocked the pick, so the host can
        // refresh its counters.
        listener.onSelectingDeselectingMedia();
        notifyItemChanged(position);
    }

    private boolean isOutroMedia(MediaItem media) {
        return AADazzleApplication.getOutroPath() != null && AADazzleApplication.getOutroPath().equalsIgnoreCase(media.getPath());
    }

    /**
     * Bulk variant used by select-all. Unlike handleMediaClick it takes the path and type from the
     * caller, ignores the outro logo when deciding whether an item is selected, always reports
     * false as limitReached, and does not call onSelectingDeselectingMedia.
     */
    private void handleSelectionWithType(MediaItem media, int position, String path, MediaType type) {
        if (media == null) return;

        if (isMediaSelected(media)) {
            if (pickerMode) {
                listener.onDeselectingMedia(media, path, type);
            }

            // The same guard as in handleMediaClick keeps a limited picker from dropping to 3 or
            // fewer items.
            if (AADazzleApplication.getLibraryCount() > 3 || !limitedMode || !pickerMode) {
                if (AADazzleApplication.getSelectedMedias().contains(path)) {
                    AADazzleApplication.removeSelectedMedia(path, true);
                }
                notifyItemChanged(position);
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
            }
        } else {
            // Outro mode allows one item above maxSelection.
            int selectionLimit = outroMode ? (maxSelection + 1) : maxSelection;

            if (AADazzleApplication.getLibraryCount() >= selectionLimit) {
                // Shows a toast only when the user has not entered the slideshow and either lacks
                // pro or owns the slideshow purchase; every other case shows the trial popup.
                if (!AppUtils.getPreferences(context).getBoolean("did_enter_slideshow", false)
                        && (!proOwned || GateKeepClass.getInstance(context).isSlideshowProOwned(0))) {
                    Toast.makeText(context, maxSelectionMessage, Toast.LENGTH_SHORT).show();
                } else {
                    listener.showTrialPopup();
                }
            } else {
                String sourceName = (sourceType == LibrarySourceType.TYPE_CONTENT) ?
                        "Gallery" : "Albums";
                String folderName = (sourceType == LibrarySourceType.TYPE_CONTENT) ?
                        folders.get(0).albums.get(positionMapper.getAlbumIndex(position)).getTitle() :
                        folders.get(positionMapper.getFolderIndex(position)).name;

                if (outroMode) {
                    AADazzleApplication.saveOutroLogo(path, sourceName, folderName);
                } else {
                    AADazzleApplication.addSelectedMedia(path, sourceName, folderName);
                }

                AADazzleApplication.setLibraryCount(
                        AADazzleApplication.getLibraryCount() + 1);

                if (pickerMode) {
                    listener.onSelectingMediaWithMediaType(false, media);
                }

                // Single pick: the count is forced back to 1 and the previously selected cell
                // rebinds.
                if (!multiSelect && selectedPosition != -1) {
                    AADazzleApplication.setLibraryCount(1);
                    notifyItemChanged(selectedPosition);

                    try {
                        AADazzleApplication.removeSelectedMedia(media.getPath(), true);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }

                selectedPosition = position;
            }
        }
    }

    /**
     * The mapper has to be invalidated before the notify, because expand changes alter how many
     * rows exist and where each one sits.
     */
    private void refreshAllItems() {
        positionMapper.invalidate();
        notifyDataSetChanged();
    }

    /**
     * Either end may be -1 to signal that the range is unknown.
     */
    public interface VisibleRangeProvider {
        int getFirstVisibleItem();

        int getLastVisibleItem();
    }

    public interface LibraryListener {
        void onSelectingMediaWithMediaType(boolean limitReached, MediaItem media);

        void onDeselectingMedia(MediaItem media, String path, MediaType type);

        void onSingleClick(int position);

        void showTrialPopup();

        void onSelectingDeselectingMedia();

        void updateMediaCount();

        void onSelectingMedia(String path, String duration, String timestamp, MediaType type, ImageView imageView, Bitmap bitmap);
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the last bitmap it showed so that click handlers can hand it to the listener along
     * with the image view.
     */
    public class MediaViewHolder extends BaseViewHolder implements View.OnClickListener {
        public RecyclerImageView thumbnailView;
        FrameLayout cardBase;
        LinearLayout noThumbnailLayout;
        FrameLayout galleryCardLayout;
        ImageView thumbnailBorder;
        ImageView selectedOverlay;
        TextView noThumbnailText;
        TextView duration;
        TextView selectCount;
        ImageView selectionTick;
        RelativeLayout folderDecorator;
        TextView mediaCount;
        ImageButton expandButton;
        Bitmap thumbnail = null;

        MediaViewHolder(View itemView) {
            super(itemView);
            noThumbnailLayout = itemView.findViewById(R.id.no_thumbnail_layout);
            selectCount = itemView.findViewById(R.id.select_count);
            noThumbnailText = itemView.findViewById(R.id.no_thumbnail_text);
            thumbnailView = itemView.findViewById(R.id.thumbnail_img);
            cardBase = itemView.findViewById(R.id.card_base);
            thumbnailBorder = itemView.findViewById(R.id.thumbnail_border);
            duration = itemView.findViewById(R.id.duration);
            selectedOverlay = itemView.findViewById(R.id.selectedOverlay);
            galleryCardLayout = itemView.findViewById(R.id.gallery_card_layout);
            selectionTick = itemView.findViewById(R.id.selection_tick);
            expandButton = itemView.findViewById(R.id.btnExpandItem);
            mediaCount = itemView.findViewById(R.id.mediaCount);
            folderDecorator = itemView.findViewById(R.id.folder_decorator);

            // The folder decorator is mirrored for right-to-left layouts.
            if (AppUtils.isRtl()) {
                folderDecorator.setScaleX(-1);
            }

            mediaCount.setTypeface(typeface);
            itemView.setOnClickListener(this);
            expandButton.setOnClickListener(this);
        }

        /**
         * The expand button always opens the item through onSelectingMedia. A tap elsewhere
         * expands a collapsed folder, or expands the album from its expansion cell. Otherwise it
         * selects (main screen or picker) or opens the item, then updates the album's selection
         * state and rebinds the visible rows.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition(); // get media position here
            int folderIndex = positionMapper.getFolderIndex(position);
            int albumIndex = positionMapper.getAlbumIndex(position);
            int mediaIndex = positionMapper.getMediaIndex(position);

            // Header rows, and positions that are stale or NO_POSITION, map to -1 and are ignored.
            if (folderIndex == -1 || albumIndex == -1 || mediaIndex == -1) {
                return;
            }

            try {
                switch (v.getId()) {
                    case R.id.btnExpandItem:

                        MediaItem media = (MediaItem) folders.get(folderIndex).albums.get(albumIndex).getMediaItems().get(mediaIndex);
                        listener.onSelectingMedia(media.getPath(),
                                media.getDuration(),
                                String.valueOf(media.getTimestamp()),
                                media.getMediaType(), thumbnailView, thumbnail);
                        break;
                    default:
                        if (folders.get(folderIndex).getExpandState() == ExpandState.COLLAPSED) {
                            folders.get(folderIndex).setExpandState(ExpandState.EXPANDED);
                            // Expanding the folder changes the row count, so the mapper must be
                            // rebuilt.
                            refreshAllItems();
                        } else {
                            MediaAlbum selectedAlbum;
                            if (canExpandAlbum(folderIndex, albumIndex, mediaIndex)) {
                                folders.get(folderIndex).albums.get(albumIndex).setExpandState(ExpandState.EXPANDED);
                                refreshAllItems();
                                // Returning early skips the selection update, so a tap on the
                                // expansion cell never selects it.
                                return;
                            }

                            MediaItem mediaItem = (MediaItem) folders.get(folderIndex).albums.get(albumIndex).getMediaItems().get(mediaIndex);
                            if (sourceScreen != null && sourceScreen.equals("main_screen")) {
                                // Passes whether this card already has a thumbnail as the
                                // limitReached flag.
                                handleMediaClick(thumbnail != null, position, mediaItem);
                                listener.onSingleClick(position);
                            } else if (pickerMode) {
                                handleMediaClick(thumbnail != null, position, mediaItem);
                                listener.onSingleClick(position);
                            } else {
                                listener.onSelectingMedia(mediaItem.getPath(), mediaItem.getDuration(),
                                        String.valueOf(mediaItem.getTimestamp()),
                                        mediaItem.getMediaType(), thumbnailView, thumbnail);
                            }

                            selectedAlbum = folders.get(folderIndex).albums.get(albumIndex);
                            selectedAlbum.updateSelectionState();
                            refreshSelection();
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The select-all layout and button start hidden. Only the expand button gets a click listener
     * here.
     */
    private class SectionViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView title;
        TextView expandButton;
        RelativeLayout selectAllLayout;
        ImageView selectAllButton;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(typeface);

            expandButton = itemView.findViewById(R.id.expandButton);
            selectAllButton = itemView.findViewById(R.id.select_all_button);

            expandButton.setTypeface(typeface);
            expandButton.setOnClickListener(this);
            selectAllLayout = itemView.findViewById(R.id.select_all_layout);
            selectAllLayout.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // An unbound holder reports NO_POSITION, which must not reach the mapper.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            switch (v.getId()) {
                case R.id.select_all_layout:
                    selectAlbumItems(position);
                    break;
                case R.id.expandButton:
                    int folderIndex = positionMapper.getFolderIndex(position);
                    int albumIndex = positionMapper.getAlbumIndex(position);
                    toggleAlbumExpandState(folderIndex, albumIndex);
                    refreshAllItems();
                    break;
            }
        }

        /**
         * When the album is not yet selected, it collects the album's items that are missing from
         * the shared list. If adding them would pass the device limit (8 selected plus 5 new
         * against 10), it only shows a toast. Otherwise it selects each one, then marks the album
         * expanded and selected. A selected album instead deselects each of its items that is
         * still in the list.
         */
        private void selectAlbumItems(int position) {
            try {
                int folderIndex = positionMapper.getFolderIndex(position);
                int albumIndex = positionMapper.getAlbumIndex(position);
                ArrayList<MediaItem> mediaItems = folders.get(folderIndex).albums.get(albumIndex).getAllItems();
                ArrayList<String> selectedMedias = AADazzleApplication.getSelectedMedias();

                boolean isSelected = folders.get(folderIndex).albums.get(albumIndex).isSelected();

                if (!isSelected) {
                    ArrayList<MediaItem> unselectedItems = new ArrayList<>();

                    for (int i = 0; i < mediaItems.size(); i++) {
                        if (!selectedMedias.contains(mediaItems.get(i).getPath())) {
                            unselectedItems.add(mediaItems.get(i));
                        }
                    }

                    // The check is made once for the whole batch, so either all missing items are
                    // added or none are.
                    if (AADazzleApplication.getSelectedMedias().size() + unselectedItems.size() > DeviceUtils.getMaxSelection(context)) {
                        Toast.makeText(context, DeviceUtils.getMaxSelectionMessage(context), Toast.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < unselectedItems.size(); i++) {
                            handleSelectionWithType(unselectedItems.get(i), position, unselectedItems.get(i).getPath(), unselectedItems.get(i).getMediaType());
                            // The listener hears about each item with the same section-header
                            // position.
                            listener.onSingleClick(position);
                        }

                        folders.get(folderIndex).albums.get(albumIndex).setExpandState(ExpandState.EXPANDED);
                        folders.get(folderIndex).albums.get(albumIndex).setSelected(true);
                        selectAllLayout.setSelected(true);
                        refreshAllItems();
                    }
                } else if (isSelected) {
                    for (int i = 0; i < mediaItems.size(); i++) {
                        if (selectedMedias.contains(mediaItems.get(i).getPath())) {
                            handleSelectionWithType(mediaItems.get(i), position, mediaItems.get(i).getPath(), mediaItems.get(i).getMediaType());
                            listener.onSingleClick(position);
                        }
                    }

                    selectAllLayout.setSelected(false);
                    folders.get(folderIndex).albums.get(albumIndex).setSelected(false);
                    // Deselection changes no expand state, so a plain notify is used without
                    // invalidating the mapper.
                    notifyDataSetChanged();
                }

                // The tick is set from the album's final state, which is unchanged when the batch
                // was refused.
                if (folders.get(folderIndex).albums.get(albumIndex).isSelected()) {
                    selectAllButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Folder titles respond to taps only for non-content sources. A tap toggles the folder between
     * expanded and collapsed and rebuilds the rows.
     */
    private class FolderViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView title;

        FolderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(typeface);

            if (sourceType != LibrarySourceType.TYPE_CONTENT) {
                title.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition(); // get folder position here
            int folderIndex = positionMapper.getFolderIndex(position);

            if (folders.get(folderIndex).getExpandState() == ExpandState.EXPANDED) {
                folders.get(folderIndex).setExpandState(ExpandState.COLLAPSED);
            } else {
                folders.get(folderIndex).setExpandState(ExpandState.EXPANDED);
            }
            refreshAllItems();
        }
    }
}
