package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;

/**
 * Start-up work of the home screen: unpacks the bundled sound clips, tunes, theme tracks and the
 * default outro logo into the app's files, off the main thread.
 */
public class BundledAssets {

    public static void init(Context context) {
        final MediaAssetManager assets = MediaAssetManager.getInstance(
                context.getFilesDir().getAbsolutePath());
        new Thread("ExtractAssets") {
            @Override
            public void run() {
                assets.extractAssets();
            }
        }.start();
    }
}
