/*
 * Shows gallery videos as square grid cells with their durations and thumbnails, and lets the user
 * pick at most one. During bind, ThumbnailLoader hands back a bitmap or null, and its
 * onThumbnailReceived callback rebinds the row for that path. Selection is kept both as
 * selectedPosition, which bind uses, and as the border and tick views of the chosen cell, which a
 * tap on another cell hides directly. The VideoSelectionListener is told of each selection and
 * deselection. release nulls the list, context and loader that binding and lookups depend on.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.GalleryMedia;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

/**
 * Video grid with single selection, held as the position and the border and tick views of the last
 * tapped cell.
 * Each thumbnail that arrives redraws the first row with that path.
 */
public class RecommendedGalleryAdapter extends RecyclerView.Adapter
        implements DownloadItem.ThumbnailListener
{
    private ArrayList<GalleryMedia> mediaItems;
    private ThumbnailLoader thumbnailLoader;
    private Context context;
    private VideoSelectionListener listener;
    /**
     * Views of the last selected cell, hidden directly when a different cell is tapped.
     */
    private ImageView selectedBorder, selectedTick;
    private Typeface appTypeface;
    /**
     * NO_POSITION when nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((RecommendedGalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    public RecommendedGalleryAdapter(Context context, VideoSelectionListener listener, ArrayList<GalleryMedia> mediaItems)
    {
        this.mediaItems = mediaItems;
        this.context = context;
        this.listener = listener;
        // The loader reports finished thumbnails back to this adapter.
        this.thumbnailLoader = new ThumbnailLoader(this);
    }

    /**
     * Redraws everything but keeps selectedPosition, so the selection marks whatever item now sits
     * at that index.
     */
    public void setMediaItems(ArrayList<GalleryMedia> mediaItems) {
        this.mediaItems = mediaItems;
        notifyDataSetChanged();
    }

    /**
     * Returns the loader's thumbnail for the first item whose file name matches, or null when none
     * matches. A NullPointerException along the way is logged and also gives null.
     */
    public Bitmap getThumbnailForMedia(String fileName) {
        Bitmap bmp = null;
        try
        {
            for(GalleryMedia g : mediaItems) {
                if(g.getFileName().equals(fileName)){
                    bmp = thumbnailLoader.getThumbnail(g.getPath());
                    break;
                }
            }
        }catch (NullPointerException ne){
            Log.e("DZRecommendedGalleryAda","getThumbnailForMedia: null pointer exception");
            ne.printStackTrace();
        }

        return bmp;
    }

    public RecommendedGalleryAdapter.RecommendedGalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommened_video_single_layout, parent, false);
        // The typeface is fetched each time a holder is created, and bind applies it.
        appTypeface = AADazzleApplication.getAppTypeface();
        return new RecommendedGalleryAdapter.RecommendedGalleryViewHolder(view);
    }

    public void bindHolder(final RecommendedGalleryAdapter.RecommendedGalleryViewHolder holder, int position)
    {
        // Each bind sizes the cell and resets it to the placeholder colour, so a recycled cell
        // never shows another video's thumbnail.
        resizeToGrid(holder.cardBase);
        holder.gridImage.setImageResource(R.color.no_theme_color);
        holder.durationView.setTypeface(appTypeface);
        holder.durationView.setText(mediaItems.get(position).getDuration());
        // Selection marks follow the position, not the holder, since holders are reused.
        boolean selected = position == selectedPosition;
        holder.thumbnailBorder.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.selectionTick.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            // Rebinding the selected position refreshes the stored views to the holder now showing
            // it.
            selectedBorder = holder.thumbnailBorder;
            selectedTick = holder.selectionTick;
        }

        if(mediaItems.get(position) != null) {
            // A null from the loader leaves the placeholder colour in place.
            Bitmap bit = thumbnailLoader.getThumbnail(mediaItems.get(position).getPath());

            if (bit == null)
                holder.gridImage.setImageResource(R.color.no_theme_color);
            else
                holder.gridImage.setImageBitmap(bit);

        }

        holder.cardBase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Taps on a holder that no longer has an adapter position are ignored.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                // The border's visibility decides the toggle: hidden means select, visible means
                // deselect.
                if(holder.thumbnailBorder.getVisibility() == View.GONE) {
                    if (selectedBorder != null) {
                        selectedBorder.setVisibility(View.GONE);
                        selectedBorder = holder.thumbnailBorder;
                        // selectedTick is always set together with selectedBorder, so it is
                        // non-null here too.
                        selectedTick.setVisibility(View.GONE);
                        selectedTick = holder.selectionTick;
                    } else {
                        selectedBorder = holder.thumbnailBorder;
                        selectedTick = holder.selectionTick;
                    }
                    holder.thumbnailBorder.setVisibility(View.VISIBLE);
                    holder.selectionTick.setVisibility(View.VISIBLE);
                    selectedPosition = holder.getAdapterPosition();

                    if (listener != null) {
                        Bitmap bit=null;
                        // The placeholder is a ColorDrawable, so a bitmap is passed only once a
                        // real thumbnail is shown; otherwise the listener gets null.
                        if(!(holder.gridImage.getDrawable() instanceof ColorDrawable)) {
                            bit = ((BitmapDrawable) holder.gridImage.getDrawable()).getBitmap();
                        }
                        listener.onVideoSelection(mediaItems.get(holder.getAdapterPosition()),bit,holder.getAdapterPosition());
                    }
                } else {
                    // Tapping the selected cell clears all selection state.
                    holder.thumbnailBorder.setVisibility(View.GONE);
                    holder.selectionTick.setVisibility(View.GONE);
                    selectedBorder = null;
                    selectedTick = null;
                    selectedPosition = RecyclerView.NO_POSITION;
                    if(listener != null)
                        listener.onVideoDeselection();
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        if(mediaItems != null)
            return mediaItems.size();
        else
            return 0;
    }

    @Override
    public void onThumbnailReceived(Bitmap thumbnail, String path, int mediaType)
    {
        for(int i = 0; i < mediaItems.size(); i++)
            if(mediaItems.get(i).getPath().equals(path)) {
                notifyItemChanged(i);
                break;
            }
    }

    /**
     * Hides the marks and clears the selected position but keeps the references, so the next tap
     * elsewhere still hides this cell first.
     */
    public void hideSelection() {
        selectedPosition = RecyclerView.NO_POSITION;
        if(selectedBorder != null)
            selectedBorder.setVisibility(View.GONE);
        if(selectedTick != null)
            selectedTick.setVisibility(View.GONE);
    }

    /**
     * Splits the screen width into equal square cells with a 10 px gap at each edge and between
     * columns. Example: width 1080 and 3 columns gives (1080 - 4*10) / 3 = 346 px per side.
     */
    private void resizeToGrid(FrameLayout v)
    {
        int screenWidth = AppUtils.screenWidth;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
        int columns = context.getResources().getInteger(R.integer.gallery_grid_num_of_column);
        screenWidth = (screenWidth - ((columns + 1) * 10)) / columns;
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;

        if(v != null)
            v.setLayoutParams(layoutParams);
    }

    /**
     * Pending loads are cancelled and the cache cleared before the loader is dropped.
     */
    public void release(){
        appTypeface = null;
        context = null;
        mediaItems = null;
        if(thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
            thumbnailLoader.clearCache();
        }
        thumbnailLoader = null;
        selectedBorder = null;
        selectedTick = null;
    }

    public class RecommendedGalleryViewHolder extends RecyclerView.ViewHolder
    {
        ImageView gridImage, selectionTick;
        public ImageView thumbnailBorder;
        FrameLayout cardBase;
        TextView durationView;

        RecommendedGalleryViewHolder(View view)
        {
            super(view);
            gridImage = (ImageView) view.findViewById(R.id.grid_image);
            cardBase = (FrameLayout) view.findViewById(R.id.card_base);
            thumbnailBorder = (ImageView) view.findViewById(R.id.thumbnail_border);
            selectionTick = (ImageView) view.findViewById(R.id.selection_tick);
            durationView = (TextView) view.findViewById(R.id.duration);
        }
    }
}
