// Stand-in for the maker's media library (com.globaldelight.multimedia.playback.MediaSource).
package com.globaldelight.multimedia.playback;

/**
 * Stand-in: one clip of a movie timeline, a file path and its length in microseconds.
 */
public class MediaSource {
    public final String path;
    public long duration;
    int mediaType = -1;
    long timelineStart;

    public MediaSource(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    /** A clip known by its media type; its length is read from the file when it is added. */
    public MediaSource(String path, int mediaType) {
        this.path = path;
        this.mediaType = mediaType;
        this.duration = -1;
    }

    /** Start of this clip on the movie timeline, in microseconds. */
    public long getTimelineStart() {
        return timelineStart;
    }
}
