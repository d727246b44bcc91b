/*
 * Loads all media as one folder through an AllMediaLoader. loadFiles starts the loader, and
 * onAllMediaLoaded stores the folder and notifies the listener. The count is 0 before that and 1
 * after it. release cancels loading.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class SingleItemAdapter implements AllMediaLoader.AllMediaCallback {

    private static final String TAG = "e";
    private MediaFolder item;
    private AllMediaLoader loader;
    private FileLoadingListener listener;

    public SingleItemAdapter() {
        loader = new AllMediaLoader(this);
    }

    public void loadFiles(AppUtils.FileLoadCallback mediaType, FileLoadingListener listener) {
        loader.setMediaType(mediaType);
        loader.start();
        this.listener = listener;
    }

    public int getCount() {
        return item != null ? 1 : 0;
    }

    public LibraryItem getItem(int position) {
        // The position is ignored, since at most one item exists.
        return item;
    }

    @Override
    public void onAllMediaLoaded(MediaFolder item) {
        this.item = item;
        listener.onFileLoadingCompletion();
    }

    public void release() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
