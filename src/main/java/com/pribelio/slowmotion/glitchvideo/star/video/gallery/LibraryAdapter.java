/*
 * Loads media folders through a FolderLoader and serves them as a counted, indexed list. loadFiles
 * sets the media type and starts the loader. When the loader calls onFoldersLoaded, the list is
 * stored and the listener is told. release cancels any loading.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

public class LibraryAdapter implements FolderLoader.FolderCallback {

    private static final String TAG = "b";
    private ArrayList<MediaFolder> items;
    private FolderLoader loader;
    private FileLoadingListener listener;

    public LibraryAdapter() {
        loader = new FolderLoader(this);
    }

    public void loadFiles(AppUtils.FileLoadCallback mediaType, FileLoadingListener listener) {
        loader.setMediaType(mediaType);
        loader.start();
        this.listener = listener;
    }

    public int getCount() {
        // Stays 0 until the folders arrive.
        return items != null ? items.size() : 0;
    }

    public LibraryItem getItem(int position) {
        // Call this only after loading completes, because items is null before then.
        return items.get(position);
    }

    @Override
    public void onFoldersLoaded(ArrayList<MediaFolder> folderList) {
        this.items = folderList;
        listener.onFileLoadingCompletion();
    }

    public void release() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
