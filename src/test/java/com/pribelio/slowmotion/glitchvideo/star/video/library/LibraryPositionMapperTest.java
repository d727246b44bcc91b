/*
 * Checks that LibraryPositionMapper flattens folders, albums and items into list positions and
 * maps positions back. In TYPE_FOLDERS, an expanded folder gives a header, then for each album a
 * section header followed by its shown items; a folder that is not expanded gives a header and one
 * card. An album that is not expanded shows three of its five items. TYPE_CONTENT drops the folder
 * header. After an expand state changes, invalidate is called before countItems recounts.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaAlbum;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LibraryPositionMapperTest {

    /**
     * Builds a folder with one album per entry of albumSizes, each album filled with that many
     * image items.
     */
    private static MediaFolder folder(String name, int... albumSizes) {
        MediaFolder folder = new MediaFolder("/f/" + name, "", name, 0);
        for (int size : albumSizes) {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                items.add(new MediaItem("/f/" + name + i, MediaItem.MediaType.IMAGE, 0, 0, i, false));
            }
            folder.albums.add(new MediaAlbum("album", items));
        }
        return folder;
    }

    @Test
    public void mapsFlatPositionsToFolderAlbumItemAndBack() {
        ArrayList<MediaFolder> folders = new ArrayList<>();
        folders.add(folder("camera", 5, 2));
        folders.add(folder("downloads", 4));
        // Only camera is expanded; downloads stays a header plus a card.
        folders.get(0).setExpandState(MediaFolder.ExpandState.EXPANDED);
        LibraryPositionMapper mapper = new LibraryPositionMapper(LibraryPositionMapper.LibrarySourceType.TYPE_FOLDERS);

        // header, section, 3 of 5 items, section, 2 items, header, folder card
        assertEquals(10, mapper.countItems(folders));
        assertTrue(mapper.isFolderHeader(0));
        assertTrue(mapper.isSectionHeader(5));
        // Position 5 is a section header, so it maps to no item and returns -1.
        assertEquals(-1, mapper.getMediaIndex(5));
        // Position 7 is item 1 of album 1 (position 6 is item 0).
        assertEquals(1, mapper.getAlbumIndex(7));
        assertEquals(1, mapper.getMediaIndex(7));
        assertEquals(1, mapper.getFolderIndex(9));
        assertEquals(7, mapper.getFlatPosition(0, 1, 1));
        // Item 4 of album 0 is hidden while that album is collapsed, so it has no position.
        assertEquals(-1, mapper.getFlatPosition(0, 0, 4));
        // Position 10 is past the last position, 9.
        assertEquals(-1, mapper.getFolderIndex(10));

        folders.get(0).albums.get(0).setExpandState(MediaFolder.ExpandState.EXPANDED);
        mapper.invalidate();
        // Expanding album 0 shows items 3 and 4 as well, so the count rises from 10 to 12. Item 4
        // then sits at 2 + 4 = 6.
        assertEquals(12, mapper.countItems(folders));
        assertEquals(6, mapper.getFlatPosition(0, 0, 4));
    }

    @Test
    public void contentSourceHasNoFolderHeader() {
        ArrayList<MediaFolder> folders = new ArrayList<>();
        folders.add(folder("Gallery", 2));
        folders.get(0).setExpandState(MediaFolder.ExpandState.EXPANDED);
        LibraryPositionMapper mapper = new LibraryPositionMapper(LibraryPositionMapper.LibrarySourceType.TYPE_CONTENT);

        // With no folder header, the layout is the section at 0 and the two items at 1 and 2.
        assertEquals(3, mapper.countItems(folders));
        assertTrue(mapper.isSectionHeader(0));
        assertEquals(1, mapper.getFlatPosition(0, 0, 0));
    }
}
