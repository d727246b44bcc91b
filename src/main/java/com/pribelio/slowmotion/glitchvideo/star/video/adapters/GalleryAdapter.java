/*
 * Binds a list of MediaItem entries to square grid cards in a RecyclerView. Image or video
 * thumbnails come from a ThumbnailLoader, which calls back into onThumbnailReceived so the
 * matching row is redrawn. A tap on a card either goes through toggleSelection or goes straight to
 * the GalleryListener, depending on the screen name and selection mode. Selection state lives in
 * two places that toggleSelection keeps in step: this adapter's selectedFlags and
 * selectedPositions, and the application-wide selected media list and library count in
 * AADazzleApplication. bindHolder reads that state back to draw borders, ticks and the 1-based
 * selection number.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem.ThumbnailListener;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * This class sets the adapter to the RecyclerView to populate the gallery.
 */
public class GalleryAdapter extends RecyclerView.Adapter implements ThumbnailListener {
    /**
     * singleMode is static, so its value is shared by every GalleryAdapter instance.
     */
    private static boolean singleMode;
    private String screenMode;
    private static boolean DEBUG = false;
    private static final String TAG = "v";
    private ThumbnailLoader thumbnailProvider;
    /**
     * May be null: getItemCount and onThumbnailReceived treat null as empty, but bindHolder and
     * getItemId index it directly.
     */
    private ArrayList<MediaItem> mediaItems;
    private GalleryListener listener;
    private Context context;
    private Typeface labelFont;
    private Typeface durationFont;
    private View firstItemView;
    /**
     * Selection flags keyed by adapter position; a missing key counts as not selected.
     */
    private SparseBooleanArray selectedFlags;
    /**
     * Positions in the order they were selected, used after a deselection to redraw the cards
     * picked later so their shown numbers shift down.
     */
    private ArrayList<Integer> selectedPositions;
    private boolean loadThumbnails = true;
    /**
     * Turns false as soon as any thumbnail request returns a null bitmap and is not set back in
     * this class; from then on, cards without a bitmap show the no-thumbnail label.
     */
    private boolean hasThumbnails = true;
    /**
     * The most recent selected position, or -1 before any selection; used when index display is
     * off to drop the previous pick.
     */
    private int lastSelectedPosition = -1;
    /**
     * When true, selected cards show their 1-based order and selections add up; when false, each
     * new pick replaces the last one.
     */
    private boolean showSelectionIndex = false;
    /**
     * Divisor in setSquareLayout, so it must be non-zero, and it is read on every bind, so set it
     * before items are drawn.
     */
    private int columnCount = 2;
    private boolean selectionMode = false;
    /**
     * When true together with selectionMode, toggleSelection refuses a deselection while the
     * library count is 3 or less.
     */
    private boolean limitEnabled = false;

    /**
     * screenName is the calling screen ("main_screen" routes taps through selection); in
     * selection mode a tap toggles the item, otherwise it opens it through the listener.
     */
    public GalleryAdapter(Context context, String screenName, GalleryListener listener,
                          boolean selectionMode, boolean limitEnabled, ArrayList<MediaItem> mediaItems) {
        this.context = context;
        screenMode = screenName;
        this.listener = listener;
        this.selectionMode = selectionMode;
        this.limitEnabled = limitEnabled;
        this.mediaItems = mediaItems;
        selectedFlags = new SparseBooleanArray();
        selectedPositions = new ArrayList<>();
        labelFont = AADazzleApplication.getAppTypeface();
        durationFont = AADazzleApplication.getLibraryTypeface();
        // The loader reports finished thumbnails back to this adapter's onThumbnailReceived.
        thumbnailProvider = new ThumbnailLoader(this);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderItem, final int position) {
        final GalleryViewHolder holder = (GalleryViewHolder) holderItem;
        bindHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setShowSelectionIndex(boolean showIndex) {
        showSelectionIndex = showIndex;
    }

    /**
     * Interface called when gallery item is selected
     */
    public interface GalleryListener {
        void showPurchasePopup();

        void showTrialPopup();

        void onSingleClick(int selectedPosition);

        /**
         * Called when an item is selected.
         *
         * @param selectedItemPath     Absolute Path to the item
         * @param selectedItemDuration Duration text of the item
         * @param selectedItemId       Id of the item
         * @param mediaType            Type of the media selected
         * @param imageView            Image
         * @param thumbnailImage       thumbnail
         */
        void onSelectingMedia(String selectedItemPath, String selectedItemDuration,
                              String selectedItemId, MediaItem.MediaType mediaType,
                              ImageView imageView, Bitmap thumbnailImage);

        void onSelectingDeselectingMedia();

        void onSelectingMediaWithMediaType(boolean isChecked, MediaItem mediaItem);

        void onDeselectingMedia(MediaItem mediaItem, String assetPath, MediaItem.MediaType mSelectedMediaType);

        void updateMediaCount();
    }


    public GalleryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.gallery_card, parent, false);
        return new GalleryViewHolder(itemView);
    }

    public void bindHolder(final GalleryViewHolder holder, final int position) {
        final String itemPath = mediaItems.get(position).getPath();
        // The position is stored as a tag; the main_screen tap handler reads it back from the
        // thumbnail tag rather than asking for the adapter position.
        holder.itemView.setTag(position);

        if (((Integer) holder.itemView.getTag()) == 0) {
            firstItemView = holder.itemView;
        }
        holder.thumbnailImage.setTag(position);
        setSquareLayout(holder.cardBase);
        holder.durationText.setTypeface(durationFont);
        holder.selectCountText.setTypeface(durationFont);

        // A missing duration is shown as 00:00.
        if (mediaItems.get(position).getDuration() == null) {
            holder.durationText.setText("00:00");
        } else {
            holder.durationText.setText(mediaItems.get(position).getDuration());
        }
        // Recycled cards are reset first, so a previous item's bitmap or no-thumbnail label does
        // not show through.
        holder.noThumbnailLayout.setVisibility(View.INVISIBLE);
        holder.thumbnailImage.setImageBitmap(null);

        // Images hide the duration and show an expand icon; every other media type is handled as
        // video, with the duration and a playback icon.
        if (mediaItems.get(position).getMediaType() == MediaItem.MediaType.IMAGE) {
            holder.thumbnailBitmap = thumbnailProvider.getImageThumbnail(
                    mediaItems.get(position).getPath(), mediaItems.get(position).getId());
            holder.durationText.setVisibility(View.GONE);
            holder.expandButton.setImageResource(R.drawable.icon_expand);
        } else {

            holder.thumbnailBitmap = thumbnailProvider.getVideoThumbnail(mediaItems.get(position).getPath(),
                    mediaItems.get(position).getId());
            holder.durationText.setVisibility(View.VISIBLE);
            holder.expandButton.setImageResource(R.drawable.icon_playback);
        }

        // A null bitmap leaves the card blank; the no-thumbnail label appears only once
        // hasThumbnails has turned false.
        if (holder.thumbnailBitmap != null) {
            holder.thumbnailImage.setImageBitmap(holder.thumbnailBitmap);
        } else {
            holder.thumbnailImage.setImageBitmap(null);
            if (!hasThumbnails) {
                holder.noThumbnailText.setTypeface(labelFont);
                holder.noThumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        // Selected cards get a border, overlay and tick. The number appears only when index
        // display is on and the path is in the application-wide list, e.g. a path at index 2 shows
        // 3.
        if (selectedFlags.get(position, false)) {
            holder.thumbnailBorder.setVisibility(View.VISIBLE);
            holder.selectedOverlay.setVisibility(View.VISIBLE);
            holder.selectionTick.setVisibility(View.VISIBLE);

            if (AADazzleApplication.getSelectedMedias().contains(itemPath) && showSelectionIndex) {
                holder.selectCountText.setVisibility(View.VISIBLE);
                int index = AADazzleApplication.getSelectedMedias().indexOf(itemPath);
                holder.selectCountText.setText(String.valueOf(index + 1));
            }
        } else {
            holder.selectCountText.setText("");
            holder.selectCountText.setVisibility(View.INVISIBLE);
            holder.thumbnailBorder.setVisibility(View.GONE);
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.selectionTick.setVisibility(View.GONE);
        }

        // On main_screen the position comes from the view tag, and in single mode only the card at
        // position 0 reacts, so any other tap there does nothing. On other screens the live
        // adapter position is used, and a tap either toggles selection or opens the item through
        // onSelectingMedia.
        holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenMode != null && screenMode.equals("main_screen")) {
                    int pos = (int) v.getTag();
                    String path = mediaItems.get(pos).getPath();
                    MediaItem.MediaType type = mediaItems.get(pos).getMediaType();
                    if (singleMode) {
                        if (pos == 0) {
                            // The boolean tells the listener whether this card had a bitmap when
                            // it was tapped.
                            toggleSelection(holder.thumbnailBitmap == null ? false : true, pos,
                                    mediaItems.get(pos));
                            listener.onSingleClick(pos);
                            return;
                        }
                    } else {
                        toggleSelection(holder.thumbnailBitmap == null ? false : true, pos, mediaItems.get(pos));
                        listener.onSingleClick(pos);
                        return;
                    }
                } else {
                    int pos = holder.getAdapterPosition();
                    String path = mediaItems.get(pos).getPath();
                    MediaItem.MediaType type = mediaItems.get(pos).getMediaType();

                    if (selectionMode) {
                        toggleSelection(holder.thumbnailBitmap == null ? false : true, pos, mediaItems.get(pos));
                        listener.onSingleClick(pos);
                    } else {
                        listener.onSelectingMedia(mediaItems.get(pos).getPath(), mediaItems.get(position).getDuration(),
                                String.valueOf(mediaItems.get(pos).getId()), mediaItems.get(pos).getMediaType(),
                                holder.thumbnailImage, holder.thumbnailBitmap);
                    }
                }

            }
        });


        // The expand button opens the item whatever the selection mode is.
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();

                if (DEBUG)
                    Log.d(TAG, "onClick: Image = " + holder.thumbnailImage);

                listener.onSelectingMedia(mediaItems.get(pos).getPath(), mediaItems.get(position).getDuration(),
                        String.valueOf(mediaItems.get(pos).getId()), mediaItems.get(pos).getMediaType(),
                        holder.thumbnailImage, holder.thumbnailBitmap);
            }
        });
        // A tap anywhere on the card is forwarded to the thumbnail's handler, so both behave the
        // same.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(TAG, "Clicked:" + holder.durationText.getText());
                holder.thumbnailImage.callOnClick();
            }
        });
    }

    @Override
    public synchronized void onThumbnailReceived(Bitmap bitmap, String path, int requestCode) {
        // One null bitmap is enough to switch every later blank card to the no-thumbnail label.
        if (bitmap == null)
            hasThumbnails = false;

        if (mediaItems != null) {
            // Only the first row with a matching path is redrawn; later rows that share the path
            // are not refreshed by this call.
            for (int i = 0; i < mediaItems.size(); ++i) {
                if (mediaItems.get(i).getPath().equals(path)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mediaItems != null) {
            return mediaItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the media id; RecyclerView relies on this only when stable ids are enabled.
        return mediaItems.get(position).getId();
    }

    public void toggleSelection(boolean isThumbnailAvailable, final int position, MediaItem mediaItem) {
        if (DEBUG)
            Log.d(TAG, "toggle get value: " + position + "  " + selectedFlags.get(position));

        // Deselect branch. In selection mode the listener is told first, even when the limit rule
        // below then keeps the item selected.
        if (selectedFlags.get(position, false)) {
            if (selectionMode) {
                Log.d(TAG, "toggleSelection: "+AADazzleApplication.getLibraryCount());
                listener.onDeselectingMedia(mediaItem, mediaItem.getPath(), mediaItem.getMediaType());
            }
            // With both limitEnabled and selectionMode set, the item stays selected while the
            // library count is 3 or less; e.g. a count of 3 keeps it, and a count of 4 removes it
            // and drops the count to 3.
            if (AADazzleApplication.getLibraryCount()>3||!limitEnabled||!selectionMode) {
                selectedFlags.delete(position);
                if (AADazzleApplication.getSelectedMedias().contains(mediaItem.getPath())) {
                    AADazzleApplication.removeSelectedMedia(mediaItem.getPath(), true);
                }
                // Cards selected after this one are redrawn so their numbers, read from the
                // application-wide list that just lost this path, move down; e.g. order [5, 8, 2]
                // with 5 deselected redraws 8 and 2.
                if (selectedPositions.contains(position)) {
                    int index = selectedPositions.indexOf(position);
                    selectedPositions.remove(index);
                    if (DEBUG)
                        Log.d("toggleSelection", "index and SelectedPostion: " + index + ":" + position + ":" + selectedPositions.size());

                    for (int i = index; i < selectedPositions.size(); i++) {
                        notifyItemChanged(selectedPositions.get(i));
                    }
                }
                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() - 1);
            }
        } else {
            // Select branch. Selection mode takes its cap and message from DeviceUtils, and other
            // screens cap at 10; at or above the cap only a toast is shown.
            int mediaLimit;
            String message;
            if (selectionMode) {
                mediaLimit = DeviceUtils.getMaxSelection(context);
                message = DeviceUtils.getMaxSelectionMessage(context);
            } else {
                mediaLimit = 10;
                message = context.getResources().getString(R.string.maximum_media_selection_alert);
            }

            if (AADazzleApplication.getLibraryCount() >= mediaLimit) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                // The flag, application list, order list and count are updated together, so
                // bindHolder and later toggles see the same selection.
                selectedFlags.put(position, true);
                AADazzleApplication.addSelectedMedia(mediaItem.getPath(), "Gallery", "Gallery");
                selectedPositions.add(position);

                if (DEBUG)
                    Log.d("toggleSelection", "SelectedPostion: " + position + selectedPositions.size());

                AADazzleApplication.setLibraryCount(AADazzleApplication.getLibraryCount() + 1);
                if (selectionMode) {
                    listener.onSelectingMediaWithMediaType(isThumbnailAvailable, mediaItem);
                }


                // Without index display this behaves as single selection: earlier flags are
                // cleared, the previous card is redrawn, the count is reset to 1 and the previous
                // path is removed, so only the new position stays selected. A lastSelectedPosition
                // beyond the current list is caught and printed.
                if (!showSelectionIndex && lastSelectedPosition != -1) {

                    AADazzleApplication.setLibraryCount(1);
                    selectedFlags.clear();

                    notifyItemChanged(lastSelectedPosition);

                    selectedFlags.put(position, true);

                    try {
                        selectedPositions.clear();
                        selectedPositions.add(position);

                        AADazzleApplication.removeSelectedMedia(mediaItems.get(lastSelectedPosition).getPath(), true);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
                lastSelectedPosition = position;
            }
        }

        // The listener and the tapped card are refreshed on every path, including when the cap
        // blocked the selection.
        listener.onSelectingDeselectingMedia();
        notifyItemChanged(position);
    }

    /**
     * This method sets the square layout to the grid items.
     */
    private void setSquareLayout(FrameLayout cardBase) {
        // Card side = (screen width - (columns + 1) * 10) / columns, which leaves a 10-unit gap
        // around each column; e.g. width 1080 with 2 columns gives (1080 - 30) / 2 = 525, and the
        // height matches it.
        int space = 10;
        int screenWidth = AppUtils.screenWidth;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cardBase.getLayoutParams();
        lp.width = (screenWidth - (columnCount + 1) * space) / columnCount;
        lp.height = lp.width;

        if (cardBase != null) {
            cardBase.setLayoutParams(lp);
        }
    }

    /**
     * GalleryViewHolder class to store the attributes of the item contents.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImage;
        TextView durationText;
        TextView noThumbnailText;
        TextView selectCountText;
        /**
         * The bitmap from the last bind, passed to the listener by the click handlers and used to
         * tell whether a thumbnail was available.
         */
        Bitmap thumbnailBitmap = null;
        ImageView thumbnailBorder;
        FrameLayout cardBase;
        LinearLayout noThumbnailLayout;
        FrameLayout galleryCardLayout;
        ImageView selectedOverlay;
        ImageView selectionTick;
        ImageButton expandButton;

        GalleryViewHolder(View itemView) {
            super(itemView);
            noThumbnailLayout = (LinearLayout) itemView.findViewById(R.id.no_thumbnail_layout);
            selectCountText = (TextView) itemView.findViewById(R.id.select_count);
            noThumbnailText = (TextView) itemView.findViewById(R.id.no_thumbnail_text);
            thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnail_img);
            cardBase = (FrameLayout) itemView.findViewById(R.id.card_base);
            thumbnailBorder = (ImageView) itemView.findViewById(R.id.thumbnail_border);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            selectedOverlay = (ImageView) itemView.findViewById(R.id.selectedOverlay);
            galleryCardLayout = (FrameLayout) itemView.findViewById(R.id.gallery_card_layout);
            selectionTick = (ImageView) itemView.findViewById(R.id.selection_tick);
            expandButton = (ImageButton) itemView.findViewById(R.id.btnExpandItem);
        }
    }
}
