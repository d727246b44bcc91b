package com.pribelio.slowmotion.glitchvideo.star.video.model;

/**
 * One image or video found on the device. The date is in milliseconds and the duration is kept
 * as text, the way the media store and the metadata reader hand it over.
 */
public class MediaItem {

    public enum MediaType {
        IMAGE, VIDEO
    }

    private String path;
    private MediaType mediaType;
    private long dateAdded;
    private String duration;
    private int id;
    private boolean isVideo;

    public MediaItem() {
    }

    public MediaItem(String path, MediaType mediaType, long dateAdded, long duration, int id, boolean isVideo) {
        this.path = path;
        this.mediaType = mediaType;
        this.dateAdded = dateAdded;
        this.duration = String.valueOf(duration);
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
