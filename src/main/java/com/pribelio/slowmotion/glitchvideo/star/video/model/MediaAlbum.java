package com.pribelio.slowmotion.glitchvideo.star.video.model;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One date section of a folder ("Today", "March, 2024", ...). Collapsed, it shows its first three
 * items; its label ("+N") covers the third one when more are hidden.
 */
public class MediaAlbum {

    private static final int COLLAPSED_ITEMS = 3;

    private final String title;
    private final ArrayList<MediaItem> items;
    private MediaFolder.ExpandState expandState = MediaFolder.ExpandState.COLLAPSED;
    private boolean selected;

    public MediaAlbum(String title, ArrayList<MediaItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The number of items past the first two, e.g. "+5" for seven items.
     */
    public String getLabel() {
        return "+" + (getTotalCount() - (COLLAPSED_ITEMS - 1));
    }

    public MediaFolder.ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandState(MediaFolder.ExpandState expandState) {
        this.expandState = expandState;
    }

    public void toggleExpandState() {
        expandState = expandState == MediaFolder.ExpandState.EXPANDED ?
                MediaFolder.ExpandState.COLLAPSED : MediaFolder.ExpandState.EXPANDED;
    }

    public int getTotalCount() {
        return items.size();
    }

    public List getMediaItems() {
        return items;
    }

    public ArrayList<MediaItem> getAllItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selected when every item of the album is among the selected media.
     */
    public void updateSelectionState() {
        selected = !items.isEmpty() && AADazzleApplication.getSelectedMedias().containsAll(getPaths());
    }

    private ArrayList<String> getPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
