package com.pribelio.slowmotion.glitchvideo.star.video.customui.progress;

import android.util.SparseIntArray;

/**
 * The last download progress reported for each item id; 0 until the first report.
 */
public class DownloadProgressTracker {
    private final SparseIntArray mProgress = new SparseIntArray();

    public int getProgress(int id) {
        return mProgress.get(id, 0);
    }

    public void setProgress(int id, int progress) {
        mProgress.put(id, progress);
    }
}
