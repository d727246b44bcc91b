package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.exception.InitException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadManager;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.download.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog.FilterCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.io.File;

/**
 * Provides a way to download additional resources to application.
 * Can deduce an appropriate URL to get a resource by a resource type.
 */
public class DownloadProvider implements DownloadManager {

  private String basePath = null;

  @Override
  public void setBasePath(String path) {
    basePath = path;
  }


  @Override
  public DownloadRequest createThemeDownloader(ThemeType type) {
    if (basePath == null) {
      throw new InitException(2);
    }

    ResourceDownloader downloader = new ResourceDownloader();
    String urlString = themeFileName(type, true);
    if (urlString == null) {
      // Theme does not need downloading
      return null;
    }

    String preferencesKey = themeFileName(type, false);
    String filesDir = AppPrefs.getFilesDir();
    String folder = filesDir + File.separator + "Themes/";
    downloader.configure(urlString, preferencesKey, folder, new FilterCatalog().getId(type));
    return downloader;
  }

  @Override
  public DownloadRequest createAudioDownloader(AudioClip type) {
    if (basePath == null) {
      throw new InitException(2);
    }

    ResourceDownloader downloader = new ResourceDownloader();
    String urlString = audioFileName(type, true);
    if (urlString == null) {
      // AudioClip does not need downloading
      return null;
    }
    String preferencesKey = audioFileName(type, false);
    String filesDir = AppPrefs.getFilesDir();
    String folder = filesDir + File.separator + "AudioClips/";
    downloader.configure(urlString, preferencesKey, folder, new FilterCatalog().getId(type));
    return downloader;
  }

  @Override
  public DownloadRequest createStickerDownloader(StickerType type) {
    if (basePath == null) {
      throw new InitException(2);
    }

    ResourceDownloader downloader = new ResourceDownloader();
    String urlString = stickerFileName(type, true);
    if (urlString == null) {
      // Sticker does not need downloading
      return null;
    }
    String preferencesKey = stickerFileName(type, false);
    String filesDir = AppPrefs.getFilesDir();
    String folder = filesDir + File.separator + "Themes/";
    downloader.configure(urlString, preferencesKey, folder, new FilterCatalog().getId(type));
    return downloader;
  }


  @Override
  public boolean isThemeDownloaded(ThemeType theme) {
    String fileKey = themeFileName(theme, false);
    if (fileKey != null) {
      return AppPrefs.getBoolean(fileKey);
    } else {
      return true; // Themes that do not need download are always considered 'downloaded'
    }
  }

  @Override
  public boolean isAudioDownloaded(AudioClip audioClip) {
    String fileKey = audioFileName(audioClip, false);
    if (fileKey != null) {
      return AppPrefs.getBoolean(fileKey);
    } else {
      return true; // Audio clips that do not need download are always considered 'downloaded'
    }
  }

  @Override
  public boolean isStickerDownloaded(StickerType stickerType) {
    String fileKey = stickerFileName(stickerType, false);
    if (fileKey != null) {
      return AppPrefs.getBoolean(fileKey);
    } else {
      return true; // Stickers that do not need download are always considered 'downloaded'
    }
  }

  /**
   * Returns a path to a file, needed to download a theme. if the result is null, the theme does not need downloading.
   *
   * @param t        theme type to download
   * @param fullPath true if you want to get url of a file for downloading. false if you want to get shorter path to store in preferences.
   * @return url of the theme archive or its preferences key, null if the theme does not need downloading.
   */
  private String themeFileName(ThemeType t, boolean fullPath) {
    switch (t) {
    case VZChaplinTheme:
      return fullPath ? basePath + "Chaplin.zip" : "Chaplin";
    case VZSciFiTheme:
      return fullPath ? basePath + "SciFi.zip" : "SciFi";
    case VZ8MMTheme:
      return fullPath ? basePath + "EightMM.zip" : "EightMM";
    case VZHauntedTheme:
      return fullPath ? basePath + "Haunted.zip" : "Haunted";
    case VZLovestruckTheme:
      return fullPath ? basePath + "Lovestruck.zip" : "Lovestruck";
    case VZChristmasTheme:
      return fullPath ? basePath + "Christmas.zip" : "Christmas";
    case VZFunnyTalkTheme:
      return fullPath ? basePath + "FunnyTalks.zip" : "FunnyTalks";
    case VZHiphopTheme:
      return fullPath ? basePath + "HipHop.zip" : "HipHop";
    case VZDreamyTheme:
      return fullPath ? basePath + "stopMotionLightLeak_1.zip" : "stopMotionLightLeak_1";
    case VZJuly4Theme:
      return fullPath ? basePath + "july4theme_4.zip" : "july4theme_4";
    case VZCreepTheme:
      return fullPath ? basePath + "creep_theme_1.zip" : "creep_theme_1";
    default:
      return null;
    }
  }

  /**
   * Returns a path to a file, needed to download a AudioClip. if the result is null, the AudioClip does not need downloading.
   *
   * @param t        AudioClip to download
   * @param fullPath true if you want to get url of a file for downloading. false if you want to get shorter path to store in preferences.
   * @return url of the audio archive or its preferences key, null if the AudioClip does not need downloading.
   */
  private String audioFileName(AudioClip t, boolean fullPath) {
    switch (t) {
    case VZApplauseAudioClip:
      return fullPath ? basePath + "Applause_AUDIO.zip" : "Applause_AUDIO";
    case VZBoingAudioClip:
      return fullPath ? basePath + "Boing_AUDIO.zip" : "Boing_AUDIO";
    case VZBooAudioClip:
      return fullPath ? basePath + "Boo_AUDIO.zip" : "Boo_AUDIO";
    case VZClapsAudioClip:
      return fullPath ? basePath + "Clap_AUDIO.zip" : "Clap_AUDIO";
    case VZFailAudioClip:
      return fullPath ? basePath + "Fail_AUDIO.zip" : "Fail_AUDIO";
    case VZGiggleAudioClip:
      return fullPath ? basePath + "Giggle_AUDIO.zip" : "Giggle_AUDIO";
    case VZLaughAudioClip:
      return fullPath ? basePath + "Laugh_AUDIO.zip" : "Laugh_AUDIO";
    case VZTwangAudioClip:
      return fullPath ? basePath + "Twang_AUDIO.zip" : "Twang_AUDIO";
    case VZChristmasWishAudioClip:
      return fullPath ? basePath + "Xmas_AUDIO.zip" : "Xmas_AUDIO";
    case VZChristmasSantaAudioClip:
      return fullPath ? basePath + "HoHoHo_AUDIO.zip" : "HoHoHo_AUDIO";
    case VZKissAudioClip:
      return fullPath ? basePath + "Kiss_AUDIO.zip" : "Kiss_AUDIO";
    case VZLoveyouAudioClip:
      return fullPath ? basePath + "LoveYou_AUDIO.zip" : "LoveYou_AUDIO";
    default:
      return null;
    }
  }

  /**
   * Returns a path to a file, needed to download a Sticker Type. if the result is null, the stickerType does not need downloading.
   *
   * @param t        StickerType to download
   * @param fullPath true if you want to get url of a file for the downloading. false if you want to get shorter path to store in preferences.
   * @return url of the sticker archive or its preferences key, null if the sticker does not need downloading.
   */
  private String stickerFileName(StickerType t, boolean fullPath) {
    switch (t) {
    case VZSmileySticker:
      return fullPath ? basePath + "Smiley.zip" : "Smiley";
    case VZHeartSticker:
      return fullPath ? basePath + "Heart.zip" : "Heart";
    case VZBoomSticker:
      return fullPath ? basePath + "Boom.zip" : "Boom";
    case VZKissSticker:
      return fullPath ? basePath + "Kiss.zip" : "Kiss";
    case VZLoveYouSticker:
      return fullPath ? basePath + "LoveYou.zip" : "LoveYou";
    case VZBeMineSticker:
      return fullPath ? basePath + "BeMine.zip" : "BeMine";
    case VZChristmasWishSticker:
      return fullPath ? basePath + "ChristmasWish.zip" : "ChristmasWish";
    case VZValentineHeartAnimation:
      return fullPath ? basePath + "ValentineHeart.zip" : "ValentineHeart";
    case VZValentineWishAnimation:
      return fullPath ? basePath + "ValentineWish.zip" : "ValentineWish";
    case VZChristmasTreeAnimation:
      return fullPath ? basePath + "ChristmasTree.zip" : "ChristmasTree";
    case VZChristmasGiftsAnimation:
      return fullPath ? basePath + "ChristmasGifts.zip" : "ChristmasGifts";
    case VZFlameAnimation:
      return fullPath ? basePath + "Flames_anim_1.zip" : "Flames_anim_1";
    case VZFireBallAnimation:
      return fullPath ? basePath + "Blast_anim_1.zip" : "Blast_anim_1";
    case VZCashingAnimation:
      return fullPath ? basePath + "Raining_cash_1.zip" : "Raining_cash_1";
    case VZConfettiAnimation:
      return fullPath ? basePath + "Confetti_anim_1.zip" : "Confetti_anim_1";
    case VZFallingPetalAnimation:
      return fullPath ? basePath + "falling_petal_anim_1.zip" : "falling_petal_anim_1";
    default:
      return null;
    }
  }
}
