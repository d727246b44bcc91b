/*
 * Loads media on a background pool thread and turns each source folder into a MediaFolder with its
 * own grouped list, then passes the whole list to FolderCallback on the main thread. start copies
 * the media type into the private MediaScanner before running FolderLoadTask, so setMediaType must
 * come first. Each instance can run only once. cancel sets the scanner's flag and cancels the
 * task, after which the callback is not called.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import android.os.AsyncTask;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaFolder;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FolderLoader {

    private static final String TAG = "f";

    private FolderCallback callback;
    private MediaScanner scanner;
    private FolderLoadTask loadTask;
    private AppUtils.FileLoadCallback mediaType;

    public FolderLoader(FolderCallback callback) {
        this.scanner = new MediaScanner();
        this.callback = callback;
        this.loadTask = new FolderLoadTask();
    }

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

    private class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<MediaFolder>> {

        protected ArrayList<MediaFolder> doInBackground(Void... voids) {
            return loadFolders(voids);
        }

        protected void onPostExecute(ArrayList<MediaFolder> mediaFolders) {
            deliverResult(mediaFolders);
        }

        /**
         * Folders come in the scanner map's order, which follows each folder's newest item. An
         * exception anywhere stops the loop and returns only the folders built so far; the
         * returned list is never null.
         */
        protected ArrayList<MediaFolder> loadFolders(Void... voids) {
            ArrayList<MediaFolder> folders = new ArrayList<>();
            try {
                HashMap<String, ArrayList<MediaItem>> folderAndItems = scanner.getFolders(AADazzleApplication.getAppContext());
                for (Map.Entry<String, ArrayList<MediaItem>> entry : folderAndItems.entrySet()) {
                    // The first item's path stands for the whole folder: its parent directory
                    // becomes the folder path, and the last segment of that directory becomes the
                    // display name.
                    String path = entry.getValue().get(0).getPath();
                    String folderPath = new File(path).getParent();
                    String folderName = DateUtils.getFileName(folderPath);
                    GroupedFileList currentFolder = new GroupedFileList(entry.getValue());
                    currentFolder.loadFiles();
                    MediaFolder folder = new MediaFolder(folderPath, path, folderName, entry.getValue().size());
                    folder.setItems(entry.getValue());
                    folder.setGroupedList(currentFolder);
                    folders.add(folder);
                }
            } catch (Exception e) {
            }
            return folders;
        }

        /**
         * Exceptions thrown by the callback are caught here and not rethrown.
         */
        protected void deliverResult(ArrayList<MediaFolder> result) {
            try {
                callback.onFoldersLoaded(result);
            } catch (Exception e) {
            }
        }

        public void cancelLoad() {
            scanner.cancelled = true;
            cancel(true);
        }
    }

    public interface FolderCallback {
        void onFoldersLoaded(ArrayList<MediaFolder> result);
    }
}
