/*
 * Shows thumbnails in a RecyclerView, one row per ThumbnailItem, with each image taken from a
 * ThumbnailLoader keyed by the item's source. Every row uses the single GifViewHolder type.
 * updateItems swaps in a new list and loader and redraws everything. release empties and drops the
 * list, the loader and the context, after which getItemCount falls back to 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailItem;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailLoader;

import java.util.ArrayList;

public class GifAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ThumbnailItem> items;
    private ThumbnailLoader loader;
    /**
     * Flips between 0 and 1 on every updateItems call.
     */
    public int variant = 0;

    public GifAdapter(Context context, ArrayList<ThumbnailItem> items, ThumbnailLoader thumbnailLoader) {
        this.context = context;
        this.items = items;
        this.loader = thumbnailLoader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGifViewHolder((GifViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGifViewHolder(parent, viewType);
    }

    public GifViewHolder createGifViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_view, parent, false);
        return new GifViewHolder(view);
    }

    public void bindGifViewHolder(GifViewHolder holder, int position) {
        // Rows are recycled, so the grey backdrop and the bitmap are set again on every bind, not
        // only when the holder is created.
        holder.thumbnail.setBackgroundColor(Color.parseColor("#575757"));
        holder.thumbnail.setImageBitmap(loader.getBitmap(items.get(position).getSource()));
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void updateItems(ArrayList<ThumbnailItem> thumbnailItems, ThumbnailLoader thumbnailLoader) {
        items = thumbnailItems;
        loader = thumbnailLoader;
        if (variant == 0)
            variant = 1;
        else
            variant = 0;
        notifyDataSetChanged();
    }

    public void release() {
        if (context != null) {
            context = null;
        }
        if (items != null) {
            // clear empties the same ArrayList the caller passed in, not a copy, before the
            // reference is dropped.
            items.clear();
            items = null;
        }
        if (loader != null) {
            // The cache is cleared before the loader is released. Once the field is null, items is
            // already null too, so getItemCount is 0 and no row binds against the missing loader.
            loader.clearCache();
            loader.release();
            loader = null;
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }
}
