/*
 * Runs AppUtils.cleanupTempFiles on a new background thread, and prints any exception it throws
 * instead of letting it end the thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.tasks;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class CleanupThread extends Thread
{
    public static void launch()
    {
        new CleanupThread().start();
    }

    @Override
    public void run()
    {
        try {
            AppUtils.cleanupTempFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
