package com.pribelio.slowmotion.glitchvideo.star.video.model;

import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

/**
 * One image or video found on the device. The date is in milliseconds; the duration is kept as the
 * time text a card shows (for example "0:03") and, from the media store, in milliseconds too.
 */
public class MediaItem {

    public enum MediaType {
        IMAGE, VIDEO
    }

    private String path;
    private MediaType mediaType;
    private long dateAdded;
    private String duration;
    private long durationMilliseconds;
    private int id;
    private boolean isVideo;

    public MediaItem() {
    }

    public MediaItem(String path, MediaType mediaType, long dateAdded, long duration, int id, boolean isVideo) {
        this.path = path;
        this.mediaType = mediaType;
        this.dateAdded = dateAdded;
        this.duration = AppUtils.formatDuration(duration);
        this.durationMilliseconds = duration;
        this.id = id;
        this.isVideo = isVideo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        this.isVideo = mediaType == MediaType.VIDEO;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public long getTimestamp() {
        return dateAdded;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationMilliseconds() {
        return durationMilliseconds;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
