package com.pribelio.slowmotion.glitchvideo.star.video.model;

/**
 * A music track: one on the device, or one from the server's tune list (read with Gson) that is
 * downloaded into its genre folder before use. The duration is in milliseconds.
 */
public class MusicTrack {

    private int id;
    private String title;
    private String description;
    private long duration;
    private String path;
    private String url;
    private long size;
    private String folder;
    private boolean premium;
    private transient boolean selected;
    private transient int startPosition;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getDownloadUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getFolder() {
        return folder;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }
}
