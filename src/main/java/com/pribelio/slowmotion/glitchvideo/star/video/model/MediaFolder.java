package com.pribelio.slowmotion.glitchvideo.star.video.model;

import com.pribelio.slowmotion.glitchvideo.star.video.gallery.GroupedFileList;
import com.pribelio.slowmotion.glitchvideo.star.video.gallery.LibraryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of media as the library shows it: a header with its name and count, and one album per
 * date section of its grouped list. A folder starts collapsed (shown as one card).
 */
public class MediaFolder implements LibraryItem {

    public enum ExpandState {
        EXPANDED, COLLAPSED
    }

    /**
     * Row kinds of the library list; ordinal() is the view type.
     */
    public enum FolderItemType {
        FOLDER_HEADER, SECTION_HEADER, FOLDER_GALLERY, ITEM
    }

    public String name;
    public List<MediaAlbum> albums = new ArrayList<>();

    private String folderPath;
    private String coverPath;
    private int count;
    private ArrayList<MediaItem> items = new ArrayList<>();
    private GroupedFileList groupedList;
    private ExpandState expandState = ExpandState.COLLAPSED;

    public MediaFolder(String folderPath, String coverPath, String name, int count) {
        this.folderPath = folderPath;
        this.coverPath = coverPath;
        this.name = name;
        this.count = count;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
    }

    /**
     * Builds the albums from the list's sections, in section order.
     */
    public void setGroupedList(GroupedFileList groupedList) {
        this.groupedList = groupedList;
        albums = new ArrayList<>();
        for (int section = 0; section < groupedList.getSectionCount(); section++) {
            albums.add(new MediaAlbum(groupedList.getSectionName(section),
                    groupedList.getFilesInSection(section)));
        }
    }

    public int getTotalCount() {
        return count;
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }
}
