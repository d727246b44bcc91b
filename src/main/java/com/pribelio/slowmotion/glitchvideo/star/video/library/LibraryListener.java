/*
 * Callbacks from the media library: done pressed, the library closed, and an item selected or
 * deselected, with deselection given by path and media type.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.library;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;

public interface LibraryListener {
    void onDonePressed();
    void onLibraryFragmentClosed();
    void onSelectingMedia(MediaItem item);
    void onDeselectingMedia(String path, MediaItem.MediaType type);
}
