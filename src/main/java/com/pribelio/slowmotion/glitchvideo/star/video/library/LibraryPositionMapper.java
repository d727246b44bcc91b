package com.pribelio.slowmotion.glitchvideo.star.video.library;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaAlbum;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;

import java.util.ArrayList;

/**
 * Maps the library's flat list positions to folder / album / item indexes and back.
 * <p>
 * Rows, per folder: a folder header (not for the content source, which has one "Gallery"
 * folder); then, collapsed, one card for the whole folder, or, expanded, for each album a
 * section header and its items (the first three while the album is collapsed).
 * An index that does not apply to a row is -1. The table is built by countItems and kept until
 * invalidate.
 */
public class LibraryPositionMapper {

    public enum LibrarySourceType {
        TYPE_CONTENT, TYPE_FOLDERS
    }

    private static final int COLLAPSED_ALBUM_ITEMS = 3;

    private final LibrarySourceType sourceType;
    private ArrayList<MediaFolder> folders;
    // one entry per row: {folder, album, media, isFolderHeader, isSectionHeader}
    private ArrayList<int[]> rows;

    public LibraryPositionMapper(LibrarySourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int countItems(ArrayList<MediaFolder> folders) {
        if (this.folders != folders || rows == null) {
            this.folders = folders;
            build();
        }
        return rows.size();
    }

    public void invalidate() {
        rows = null;
    }

    public void release() {
        rows = null;
        folders = null;
    }

    public boolean isFolderHeader(int position) {
        int[] row = rowAt(position);
        return row != null && row[3] == 1;
    }

    public boolean isSectionHeader(int position) {
        int[] row = rowAt(position);
        return row != null && row[4] == 1;
    }

    public int getFolderIndex(int position) {
        int[] row = rowAt(position);
        return row == null ? -1 : row[0];
    }

    public int getAlbumIndex(int position) {
        int[] row = rowAt(position);
        return row == null ? -1 : row[1];
    }

    public int getMediaIndex(int position) {
        int[] row = rowAt(position);
        return row == null ? -1 : row[2];
    }

    /**
     * The row showing the given item, or -1 when it is not shown.
     */
    public int getFlatPosition(int folderIndex, int albumIndex, int mediaIndex) {
        ensureRows();
        if (rows == null) {
            return -1;
        }
        for (int position = 0; position < rows.size(); position++) {
            int[] row = rows.get(position);
            if (row[3] == 0 && row[4] == 0 && row[0] == folderIndex
                    && row[1] == albumIndex && row[2] == mediaIndex) {
                return position;
            }
        }
        return -1;
    }

    private int[] rowAt(int position) {
        ensureRows();
        if (rows == null || position < 0 || position >= rows.size()) {
            return null;
        }
        return rows.get(position);
    }

    private void ensureRows() {
        if (rows == null && folders != null) {
            build();
        }
    }

    private void build() {
        rows = new ArrayList<>();
        if (folders == null) {
            return;
        }
        for (int f = 0; f < folders.size(); f++) {
            MediaFolder folder = folders.get(f);
            if (sourceType != LibrarySourceType.TYPE_CONTENT) {
                rows.add(new int[]{f, -1, -1, 1, 0});
            }
            if (folder.getExpandState() == MediaFolder.ExpandState.COLLAPSED) {
                rows.add(new int[]{f, 0, 0, 0, 0});
                continue;
            }
            for (int a = 0; a < folder.albums.size(); a++) {
                MediaAlbum album = folder.albums.get(a);
                rows.add(new int[]{f, a, -1, 0, 1});
                int shown = album.getMediaItems().size();
                if (album.getExpandState() == MediaFolder.ExpandState.COLLAPSED) {
                    shown = Math.min(shown, COLLAPSED_ALBUM_ITEMS);
                }
                for (int m = 0; m < shown; m++) {
                    rows.add(new int[]{f, a, m, 0, 0});
                }
            }
        }
    }
}
