/*
 * Deletes a file or a whole directory tree on its own thread named "DeleteFileThread", then tells
 * the listener. deleteInBackground builds and starts that thread. run deletes depth-first and
 * calls the listener afterwards, on the worker thread rather than the caller's.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.tasks;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;

public class FileDeleter extends Thread
{
    public interface FileDeleteListener {
        void onFileDeleted();
    }

    private String filePath;
    private FileDeleteListener listener;
    private FileDeleter(@NonNull String threadName, String filePath, FileDeleteListener listener)
    {
        super(threadName);
        this.filePath = filePath;
        this.listener = listener;
    }

    public static void deleteInBackground(String filePath, FileDeleteListener listener)
    {
        FileDeleter deleter = new FileDeleter("DeleteFileThread", filePath, listener);
        deleter.start();
    }

    @Override
    public void run()
    {
        deleteRecursively(filePath);
        // Reached even when nothing was deleted, such as for a null or missing path.
        listener.onFileDeleted();
    }

    private void deleteRecursively(String filePath)
    {
        if (filePath == null) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        // Children go first because File.delete removes only an empty directory. A failed child
        // delete is only logged, so its parent's delete then fails too.
        if(file.isDirectory() ) {
            for (String child: file.list()) {
                deleteRecursively(file.getAbsolutePath() + File.separator + child);
            }
        }

        boolean success = file.delete();
        Log.d("DeleteFileThread", "deleteResources: "+file.getAbsolutePath() + " " + success);
    }
}
