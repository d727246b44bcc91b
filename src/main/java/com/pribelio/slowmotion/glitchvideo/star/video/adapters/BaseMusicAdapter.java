/*
 * Holds the shared list and selection state for music-picking RecyclerView adapters, leaving row
 * drawing and the no-music row rules to subclasses. allItems is the full list and items is the one
 * shown. They are the same list object until a filter query publishes a narrower copy, and an
 * empty query makes them one list again. A null entry stands for the no-music row, so indexOf on a
 * null selectedItem finds that row, usually at 0, rather than returning -1. Selection lives in
 * selectedItem, selectedPath and each track's own selected flag, and changes are reported to the
 * MusicSelectionListener before a redraw is asked for.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;

import java.util.ArrayList;

public abstract class BaseMusicAdapter extends RecyclerView.Adapter<BaseMusicAdapter.BaseViewHolder> implements Filterable {

    public abstract void removeNoMusicEntry();

    public abstract void addNoMusicEntry();

    public abstract boolean hasSelectableMusic();

    public abstract boolean canSelectNext();

    public abstract boolean canSelectPrevious();

    class BaseViewHolder extends RecyclerView.ViewHolder{

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks into the screen that owns playback: the adapter reports selection changes and
     * reads back the active path and the playing state, which decides whether a selected row's bar
     * animation runs.
     */
    public interface MusicSelectionListener {
        boolean onAudioSelected(MusicTrack track);
        void onAudioDeselected();
        void pausePlayer();
        boolean isPlaying();
        void onNoMusicAvailable();
        String getActivePath();
        void updateMusicControls();
    }

    private final String logTag = getClass().getSimpleName();

    Context context;
    ArrayList<MusicTrack> items;
    float elevation;
    MusicSelectionListener listener;
    /**
     * selectedIndex indexes items and is set only by selectByPath and syncWithActivePath, with -1
     * meaning none; pendingSelection tells the bind code that a path match still has to be
     * applied.
     */
    int selectedIndex = -1;
    MusicTrack selectedItem = null;
    String selectedPath = null;
    boolean pendingSelection = false;

    ArrayList<MusicTrack> allItems;

    private MusicFilter filter;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Adds the no-music row only when the full list is empty, but redraws in every case.
     */
    public void ensureNoMusicEntry() {
        if (allItems.size() == 0) {
            allItems.add(0, null);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the first track whose path equals selectedPath, records its index and sets its start
     * position from the active flavour info's track_start_position; the selection itself is
     * applied later, when that row is bound and sees pendingSelection.
     */
    void selectByPath() {
        for (MusicTrack e : items) {
            if (e != null && e.getPath().equals(selectedPath)) {
                selectedIndex = items.indexOf(e);
                e.setStartPosition((int) AADazzleApplication.getmActiveFlavourInfo().get("track_start_position"));
                pendingSelection = true;
                break;
            }
        }
    }

    /**
     * Appends to items: when unfiltered that is the allItems list, but under an active filter the
     * track goes only into the filtered copy.
     */
    public void addItem(MusicTrack track) {
        items.add(track);
        notifyItemInserted(items.size()-1);
    }

    /**
     * Reloads the path from the listener and rebuilds the selection from it; a matching track is
     * taken only if the flavour info holds track_start_position, and every other track loses its
     * selected flag, with no redraw requested here.
     */
    public void syncWithActivePath() {
        this.selectedPath = listener.getActivePath();
        this.selectedIndex = -1;
        this.selectedItem = null;
        for (MusicTrack e : items) {
            if (e != null) {
                if (e.getPath().equals(this.selectedPath)) {
                    if (AADazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                        this.selectedItem = e;
                        this.selectedIndex = items.indexOf(e);
                    }
                }else {
                    e.setSelected(false);
                }
            }
        }
    }

    public void clearSelection() {
        if(this.selectedItem != null) {
            this.selectedItem.setSelected(false);
            this.selectedItem = null;
            selectedPath = "";
            notifyDataSetChanged();
        }
    }

    /**
     * With nothing selected, index is the null row's, so with [null, a, b] index is 0 and a
     * becomes selected; with no null row index is -1 and items[0] is chosen. If the last track is
     * already selected, neither branch runs and the selection stays.
     */
    public void selectNext() {
        int index = items.indexOf(this.selectedItem);

        if (this.selectedItem != null && index < items.size()-1) {
            items.get(index).setSelected(false);
            this.selectedItem = null;
        }

        if (index < items.size()-1) {
            MusicTrack track = items.get(index+1);
            track.setSelected(true);
            selectedPath = track.getPath();
            this.selectedItem = track;
            listener.onAudioSelected(track);
        }
        notifyDataSetChanged();
    }

    public void selectPrevious() {

        if (this.selectedItem != null) {
            this.selectedItem.setSelected(false);
        }

        int index = items.indexOf(this.selectedItem);

        // Index 0 or -1, or the no-music row before the track, falls back to no selection, and the
        // listener is told audio was deselected.
        if (index > 0 && items.get(index-1) != null) {
            MusicTrack track = items.get(index-1);
            track.setSelected(true);
            selectedPath = track.getPath();
            this.selectedItem = track;
            listener.onAudioSelected(track);
        }else {
            listener.onAudioDeselected();
            selectedPath = "";
            this.selectedItem = null;
        }
        notifyDataSetChanged();
    }

    public void notifySelectedChanged() {
        // With no selection this and getSelectedPosition give the no-music row's position, or -1
        // when there is no such row.
        notifyItemChanged(items.indexOf(this.selectedItem));
    }

    public int getSelectedPosition() {
        return items.indexOf(this.selectedItem);
    }

    public String getSelectedPath() {
        if (this.selectedItem != null) {
            return this.selectedItem.getPath();
        }else{
            return null;
        }
    }

    public MusicTrack getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Reads selectedIndex rather than selectedItem, so it reflects the last path lookup and not
     * later clicks or next/previous moves.
     */
    public MusicTrack getItemAtSelectedIndex() {
        if (selectedIndex != -1) {
            return items.get(selectedIndex);
        }
        return null;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if (filter == null) {
            filter = new MusicFilter();
        }
        return filter;
    }

    private class MusicFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query returns allItems itself, so publishing it makes items and
            // allItems the same list again.
            if (charSequence != null && charSequence.length() > 0) {


                ArrayList<MusicTrack> temp = new ArrayList<>();

                for (MusicTrack m : allItems){
                    // Case-insensitive substring match on either the title or the description; the no-music
                    // row never matches.
                    if (m != null && (m.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase()) ||
                            m.getDescription().toLowerCase().contains(charSequence.toString().toLowerCase()))){
                        temp.add(m);
                    }
                }

                filterResults.count = temp.size();
                filterResults.values = temp;
            } else {
                filterResults.count = allItems.size();
                filterResults.values = allItems;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter calls this on the main thread after running performFiltering on a worker
            // thread; it swaps in the displayed list and redraws every row.
            items = (ArrayList<MusicTrack>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
