/*
 * Reads images and videos from the MediaStore external tables, keeps only supported file types,
 * and returns them as MediaItem lists sorted newest first. The mediaType field picks images,
 * videos or both; if it matches none of the three values, the queries return an empty list.
 * getFolders groups that list by parent directory and drops folders that are missing, hidden, or
 * marked by a .nomedia file in them or above them. The cursor and grouping loops check the
 * cancelled flag and stop early, so a cancelled scan returns partial results. scanOnboardingVideo
 * separately reads one video from a fixed on-boarding folder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MediaScanner {
    private static final String TAG = "i";

    /**
     * Set by the loaders' cancel methods while a scan runs on a pool thread; volatile makes that
     * write visible to the scanning loops.
     */
    volatile boolean cancelled = false;
    protected AppUtils.FileLoadCallback mediaType;

    /**
     * Folders whose first item has no parent path, or whose checks throw, are kept.
     */
    HashMap<String, ArrayList<MediaItem>> getFolders(Context context) {
        ArrayList<MediaItem> mediaFiles = queryMedia("", context);
        HashMap<String, ArrayList<MediaItem>> folderAndItems = groupByFolder(mediaFiles);
        ArrayList<String> skipped = new ArrayList<>();
        // Keys to drop are collected first and removed afterwards, because removing from the map
        // while iterating its key set would throw ConcurrentModificationException.
        for (String s : folderAndItems.keySet()) {
            try {
                String parent = new File(folderAndItems.get(s).get(0).getPath()).getParent();
                if (parent == null) continue;
                if (!new File(parent).exists() || !isAllowedFolder(parent)) {
                    skipped.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String s : skipped) {
            folderAndItems.remove(s);
        }
        return folderAndItems;
    }

    ArrayList<MediaItem> queryMedia(String path, Context context) {
        return queryAllMedia(path, context);
    }

    public void setMediaType(AppUtils.FileLoadCallback mediaType) {
        this.mediaType = mediaType;
    }

    public AppUtils.FileLoadCallback getMediaType() {
        return mediaType;
    }

    /**
     * Returns null when the folder is missing or empty, holds no .mp4 file, or metadata reading
     * fails. Returns an empty list when the file has no video track. With several .mp4 files, the
     * last one in listing order is used, and the item gets id -1.
     */
    ArrayList<MediaItem> scanOnboardingVideo() {
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        String folderPath = AppUtils.getBaseDirectory() + File.separator + "On-boarding";
        String[] files = new File(folderPath).list();
        MediaMetadataRetriever metaRetriever = null;
        MediaItem file = null;
        if (files == null || files.length == 0) {
            return null;
        } else {
            String path = null;
            for (String s : files) {
                try {
                    if (s.endsWith(".mp4")) {
                        path = folderPath + File.separator + s;
                    }
                } catch (Exception e) {
                }
            }
            if (path != null) {
                try {
                    metaRetriever = new MediaMetadataRetriever();
                    file = new MediaItem();
                    metaRetriever.setDataSource(path);
                    if ("yes".equals(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                        file.setPath(path);
                        file.setMediaType(MediaItem.MediaType.VIDEO);
                        file.setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        file.setId(-1);
                        arrayList.add(file);
                    }
                    metaRetriever.release();
                } catch (Exception e) {
                    if (metaRetriever != null) {
                        try {
                            metaRetriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                    return null;
                }
            } else {
                return null;
            }
        }
        return arrayList;
    }

    /**
     * With ALL, images are added before videos and the sort then merges them by date added, newest
     * first. Collections.sort is stable, so items with equal dates keep images ahead of videos.
     */
    private ArrayList<MediaItem> queryAllMedia(String path, Context context) {
        ArrayList<MediaItem> result = new ArrayList<>();
        if (getMediaType() == AppUtils.FileLoadCallback.IMAGE) {
            result.addAll(queryImages(context));
        }
        if (getMediaType() == AppUtils.FileLoadCallback.VIDEO) {
            result.addAll(queryVideos(context));
        }
        if (getMediaType() == AppUtils.FileLoadCallback.ALL) {
            result.addAll(queryImages(context));
            result.addAll(queryVideos(context));
        }
        Collections.sort(result, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return compareByDate(o1, o2);
            }

            public int compareByDate(MediaItem o1, MediaItem o2) {
                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
            }
        });
        return result;
    }

    /**
     * A LinkedHashMap keeps folders in first-seen order, so with newest-first input the folders
     * are ordered by their newest item. Keys are lower-cased parent paths, so directories that
     * differ only in case share one group. Items with an empty parent are skipped.
     */
    private HashMap<String, ArrayList<MediaItem>> groupByFolder(ArrayList<MediaItem> mediaItems) {
        HashMap<String, ArrayList<MediaItem>> mapByFolder = new LinkedHashMap<>();
        for (MediaItem m : mediaItems) {
            if (cancelled) {
                break;
            }
            String pathWithoutFileName = new File(m.getPath()).getParent().toLowerCase();
            if (pathWithoutFileName.equalsIgnoreCase(""))  continue;
            if (mapByFolder.containsKey(pathWithoutFileName)) {
                mapByFolder.get(pathWithoutFileName).add(m);
            } else {
                ArrayList<MediaItem> group = new ArrayList<>(Arrays.asList(m));
                mapByFolder.put(pathWithoutFileName, group);
            }
        }
        return mapByFolder;
    }

    /**
     * Returns true without further checks when the path is not a directory, when its canonical and
     * absolute forms differ (as with a symbolic link), or when a check throws. Otherwise the
     * condition below reduces to returning false when the folder has a .nomedia file, any path
     * segment starts with a dot, or an ancestor has a .nomedia file.
     */
    private boolean isAllowedFolder(String path) {
        File folder = new File(path);
        try {
            if (folder.isDirectory() && folder.getCanonicalFile().equals(folder.getAbsoluteFile())) {
                boolean disallowed = false;
                if (hasNoMediaFile(folder) || path.contains("/.")) {
                    disallowed = true;
                }
                if (!disallowed && hasNoMediaAncestor(folder.getParentFile()) || disallowed) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private boolean hasNoMediaFile(File dir) {
        if (dir.isDirectory()) {
            File f = new File(dir, ".nomedia");
            return f.exists();
        }
        return false;
    }

    /**
     * Checks each directory from dir upward and stops once it reaches the root, without checking
     * the root itself. Starting at /storage/emulated, it checks that directory and /storage.
     */
    private boolean hasNoMediaAncestor(File dir) {
        while (true) {
            if (hasNoMediaFile(dir))
                return true;
            dir = dir.getParentFile();
            if (dir.getAbsolutePath().equalsIgnoreCase("/"))
                break;
        }
        return false;
    }

    private ArrayList<MediaItem> queryImages(Context context) {
        ArrayList<MediaItem> images = new ArrayList<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA
        };
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    queryUri,
                    projection,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // moveToFirst returning false means the result is empty; the cursor is then closed in
            // the else branch.
            if (cursor != null && cursor.moveToFirst()) {
                int columnPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnDate = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int columnId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    try {
                        // This break leaves the do-while loop, and the cursor is still closed
                        // after the loop.
                        if (cancelled) {
                            break;
                        }
                        String path = cursor.getString(columnPath);
                        String extension = AppUtils.getFileExtension(path);
                        MediaItem.MediaType type = MediaItem.MediaType.IMAGE;
                        int id = cursor.getInt(columnId);
                        // DATE_ADDED is stored in seconds; multiplying by 1000L gives milliseconds
                        // in long arithmetic.
                        long date = cursor.getInt(columnDate) * 1000L;
                        // Only jpg, jpeg, png and bmp files are kept, ignoring case.
                        if (extension.equalsIgnoreCase("jpg")
                                || extension.equalsIgnoreCase("jpeg")
                                || extension.equalsIgnoreCase("png")
                                || extension.equalsIgnoreCase("bmp")) {
                            MediaItem m = new MediaItem(path, type, date, 0, id, false);
                            images.add(m);
                        }
                    } catch (Exception e) {
                        // A row that throws is skipped, and the loop continues with the next row.
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Works like queryImages, but a row is kept only when its duration is nonzero and its
     * extension is mp4, mov or 3gp. The column indexes are looked up before checking for rows, so
     * the cursor is closed whether or not it has any.
     */
    private ArrayList<MediaItem> queryVideos(Context context) {
        ArrayList<MediaItem> videos = new ArrayList<>();
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    queryUri,
                    projection,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int columnPath = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int columnDate = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int columnDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int columnId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            if (cancelled) {
                                break;
                            }
                            String path = cursor.getString(columnPath);
                            String extension = AppUtils.getFileExtension(path);
                            long date = cursor.getInt(columnDate) * 1000L;
                            long duration = cursor.getLong(columnDuration);
                            if (duration != 0) {  //skip broken
                                int id = cursor.getInt(columnId);
                                if (extension.equalsIgnoreCase("mp4")
                                        || extension.equalsIgnoreCase("mov")
                                        || extension.equalsIgnoreCase("3gp")) {
                                    MediaItem v = new MediaItem(path, MediaItem.MediaType.VIDEO,
                                            date, duration, id, true);
                                    videos.add(v);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }
}
