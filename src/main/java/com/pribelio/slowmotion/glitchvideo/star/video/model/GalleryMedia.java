package com.pribelio.slowmotion.glitchvideo.star.video.model;

/**
 * A recommended video from the server's list (read with Gson): the file name on the cloud path,
 * where it is kept on the device, and its length as text.
 */
public class GalleryMedia {

    private String fileName;
    private String path;
    private String duration;

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
