package com.pribelio.slowmotion.glitchvideo.star.video.thumbnail;

/**
 * One frame of a timeline strip: a video and a time in it (microseconds). Its source string is
 * the key the loader caches the frame under.
 */
public class ThumbnailItem {

    private final String path;
    private final long timeUs;

    public ThumbnailItem(String path, long timeUs) {
        this.path = path;
        this.timeUs = timeUs;
    }

    public String getSource() {
        return path + "@" + timeUs;
    }
}
