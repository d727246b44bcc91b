/*
 * Builds download requests for music tracks and derives each track's local mp3 path and the
 * preference key that marks it downloaded.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.network;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.io.File;

public class Mp3TaskFactory {
    private static final String TAG = "e";

    public DownloadRequest createTask(MusicTrack track) {
        DownloadRequest request = new DownloadRequest();

        // The preference key passed here must match buildPrefKey's output, or isDownloaded will
        // not see the finished download.
        request.configure(track.getDownloadUrl(), track.getSize(), getMp3Path(track), buildPrefKey(track), track.getId());
        return request;
    }

    public static String getMp3Path(MusicTrack track) {
        // Folder "pop" and id 7 give the base path followed by "pop/7.mp3"; no separator is
        // inserted between the base path and the folder.
        return AssetLoader.getViztunesDownloadPath() + track.getFolder() + File.separator + track.getId() + ".mp3";
    }

    public boolean isDownloaded(MusicTrack musicTrack) {
        // Checks only the stored flag, not whether the file is present on disk.
        return AppPrefs.getBoolean(buildPrefKey(musicTrack));
    }

    private String buildPrefKey(MusicTrack track) {
        StringBuilder builder = new StringBuilder();
        // Track id 42 gives "Viztunes_42".
        builder.append("Viztunes_").append(track.getId());
        return builder.toString();
    }
}
