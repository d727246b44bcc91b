package com.pribelio.slowmotion.glitchvideo.star.video_framework.download;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

/**
 * Downloads the theme, audio clip and sticker packs that do not ship with the app.
 */
public interface DownloadManager {

    void setBasePath(String path);

    DownloadRequest createThemeDownloader(ThemeType type);

    DownloadRequest createAudioDownloader(AudioClip type);

    DownloadRequest createStickerDownloader(StickerType type);

    boolean isThemeDownloaded(ThemeType theme);

    boolean isAudioDownloaded(AudioClip audioClip);

    boolean isStickerDownloaded(StickerType stickerType);
}
