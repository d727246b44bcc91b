package com.pribelio.slowmotion.glitchvideo.star.video_framework.api;

/**
 * Exports the player's movie, with its current effects and music, to an MP4 file.
 */
public interface PlayerControls {

    interface ExportListener {
        void onExportStarted();

        void onExportCancelled();

        void onExportFinished();

        /** The export wrote no file. */
        void onExportFailed();
    }

    void export(String outputPath, ExportListener listener);

    void cancel();
}
