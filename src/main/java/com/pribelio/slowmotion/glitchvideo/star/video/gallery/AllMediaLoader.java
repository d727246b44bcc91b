/*
 * Loads every image and/or video on a background pool thread and hands them to the caller as one
 * folder labelled "Gallery". start copies the chosen media type into a private MediaScanner and
 * then runs AllMediaLoadTask. The task's background step queries the scanner and builds a
 * GroupedFileList and a MediaFolder, and its main-thread step passes the result to
 * AllMediaCallback. setMediaType must be called before start, and each instance can be started
 * only once because an AsyncTask executes only once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

public class AllMediaLoader {

    private static final String TAG = "g";

    private AllMediaCallback callback;
    private MediaScanner scanner;
    private AllMediaLoadTask loadTask;
    private AppUtils.FileLoadCallback mediaType;

    AllMediaLoader(AllMediaCallback callback) {
        this.scanner = new MediaScanner();
        this.callback = callback;
        this.loadTask = new AllMediaLoadTask();
    }

    /**
     * The media type is copied into the scanner at this point, so a later setMediaType call does
     * not affect a load that is already running.
     */
    public void start() {
        scanner.setMediaType(getMediaType());
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        loadTask.cancelLoad();
    }

    public void setMediaType(AppUtils.FileLoadCallback mediaType) {
        this.mediaType = mediaType;
    }

    public AppUtils.FileLoadCallback getMediaType() {
        return mediaType;
    }

    public interface AllMediaCallback {
        void onAllMediaLoaded(MediaFolder result);
    }

    private class AllMediaLoadTask extends AsyncTask<Void, Void, MediaFolder> {

        protected MediaFolder doInBackground(Void... voids) {
            return loadAllMedia(voids);
        }

        protected void onPostExecute(MediaFolder mediaFolders) {
            deliverResult(mediaFolders);
        }

        /**
         * Returns null when the scan finds no items. Otherwise the first on-boarding video, if
         * there is one, becomes the grouped list's current file before loadFiles runs.
         */
        protected MediaFolder loadAllMedia(Void... voids) {
            MediaFolder folder = null;
            ArrayList<MediaItem> items = scanner.queryMedia("", AADazzleApplication.getAppContext());
            ArrayList<MediaItem> onBoardingItem = scanner.scanOnboardingVideo();
            if (items != null && items.size() > 0) {
                GroupedFileList currentFolder = new GroupedFileList(items);
                if (onBoardingItem != null && onBoardingItem.size() > 0) {
                    currentFolder.setCurrentFile(onBoardingItem.get(0));
                }
                currentFolder.loadFiles();
                folder = new MediaFolder("", "", "Gallery", items.size());
                folder.setItems(items);
                folder.setGroupedList(currentFolder);
            }
            return folder;
        }

        protected void deliverResult(MediaFolder result) {
            try {
                callback.onAllMediaLoaded(result);
            } catch (Exception e) {
            }
        }

        /**
         * Raising the scanner's flag makes its cursor loops stop early. Once cancelled, the task
         * runs onCancelled instead of onPostExecute, so the callback is not invoked.
         */
        protected void cancelLoad() {
            scanner.cancelled = true;
            cancel(true);
        }
    }
}
