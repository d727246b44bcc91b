package com.pribelio.slowmotion.glitchvideo.star.video_framework.media;

import java.net.URLConnection;

/**
 * The kind of a media file, told from its name: the type a clip is added to the movie player with.
 */
public class MediaFormats {

    public static final int MEDIA_TYPE_UNKNOWN = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_GIF = 3;
    public static final int MEDIA_TYPE_AUDIO = 4;

    public static int getMediaType(String path) {
        if (path == null) {
            return MEDIA_TYPE_UNKNOWN;
        }
        String lower = path.toLowerCase(java.util.Locale.ROOT);
        if (lower.endsWith(".gif")) {
            return MEDIA_TYPE_GIF;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv") || lower.endsWith(".webm")) {
            return MEDIA_TYPE_VIDEO;
        }
        String mime = URLConnection.guessContentTypeFromName(lower);
        if (mime == null) {
            return MEDIA_TYPE_UNKNOWN;
        }
        if (mime.startsWith("video/")) {
            return MEDIA_TYPE_VIDEO;
        }
        if (mime.startsWith("image/")) {
            return MEDIA_TYPE_IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return MEDIA_TYPE_AUDIO;
        }
        return MEDIA_TYPE_UNKNOWN;
    }
}
