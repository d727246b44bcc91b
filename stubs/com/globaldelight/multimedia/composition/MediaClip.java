// Stand-in for the maker's media library (com.globaldelight.multimedia.composition.MediaClip).
package com.globaldelight.multimedia.composition;

/** Stand-in: one clip of a composition, its file path and length. */
public class MediaClip {
    public final String path;
    public final long duration;

    public MediaClip(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }
}
