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

    /**
     * A track on the device; server tracks come from the tune list.
     */
    public MusicTrack(int id, String title, String description, long duration, String path) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.path = path;
    }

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

    /**
     * Where a server track plays from once downloaded.
     */
    public void setPath(String path) {
        this.path = path;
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
