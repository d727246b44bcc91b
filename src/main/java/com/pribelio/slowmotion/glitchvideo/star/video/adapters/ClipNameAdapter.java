/*
 * Supplies a RecyclerView with one label per clip of a ClipCollection plus one blank row at the
 * end. getItemCount and getItemViewType agree that the row at index clipCount is the blank one.
 * onCreateViewHolder therefore gives that row an EmptyViewHolder and onBindViewHolder clears its
 * text, while each earlier row gets a numbered clip label. updateClips rebuilds the collection
 * from a MoviePlayer and redraws the whole list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipCollection;
import com.pribelio.slowmotion.glitchvideo.star.video.model.VerticalTextView;

import java.util.Locale;

public class ClipNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ClipCollection clips;

    public ClipNameAdapter(ClipCollection clips) {
        this.clips = clips;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_clip_name, viewGroup, false);
        // Type 0x01 comes from getItemViewType for every row before the last one. Both holder
        // kinds inflate the same layout and differ only in how they are set up and bound.
        if (viewType == 0x01) {
            return new ClipNameViewHolder(view);
        } else {
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The label is the clip_name format filled with a one-based number, so with three clips,
        // rows 0, 1 and 2 read as clips 1, 2 and 3.
        if (viewHolder instanceof ClipNameViewHolder) {
            ((ClipNameViewHolder)viewHolder).nameView.setText(String.format(Locale.getDefault(),
                    AADazzleApplication.getAppContext().getString(R.string.clip_name), position + 1));
        } else {
            ((EmptyViewHolder)viewHolder).nameView.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // With no collection the list is empty. Otherwise the blank row is always added, so zero
        // clips give 1 row and three clips give 4.
        if (clips == null) {
            return 0;
        } else if (clips.getClipCount() == 0) {
            return 1;
        } else {
            return clips.getClipCount() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isAddItemPosition(position))
            return 0x02;
        return 0x01;
    }

    public void updateClips(MoviePlayer player) {
        clips = new ClipCollection(player);
        notifyDataSetChanged();
    }

    private boolean isAddItemPosition(int position) {
        // RecyclerView asks for view types only at positions below getItemCount, which is 0 when
        // clips is null, so clips is not null here.
        return position == clips.getClipCount();
    }

    class ClipNameViewHolder extends RecyclerView.ViewHolder {
        private VerticalTextView nameView;

        ClipNameViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
            // Only clip rows get the library typeface; the blank row keeps the layout's default.
            nameView.setTypeface(AADazzleApplication.getLibraryTypeface());
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private VerticalTextView nameView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
        }
    }
}
