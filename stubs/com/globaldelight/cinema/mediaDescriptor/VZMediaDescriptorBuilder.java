// Stand-in for the maker's slideshow library (com.globaldelight.cinema.mediaDescriptor.VZMediaDescriptorBuilder).
package com.globaldelight.cinema.mediaDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the ordered list of photos and videos a slideshow movie is made of.
 */
public class VZMediaDescriptorBuilder {

    public enum MediaType {
        PHOTO,
        VIDEO
    }

    /** One picked photo or video; duration in milliseconds (0 for a photo). */
    public static class MediaItem {
        private final String path;
        private final MediaType type;
        private final long duration;

        MediaItem(String path, MediaType type, long duration) {
            this.path = path;
            this.type = type;
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public MediaType getType() {
            return type;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final ArrayList<MediaItem> items = new ArrayList<>();

    /**
     * @param duration the length in milliseconds as text (as the media store gives it); null or
     *                 not a number counts as 0
     */
    public static MediaItem createMediaItem(String path, MediaType type, String duration) {
        long ms = 0;
        try {
            ms = duration == null ? 0 : Long.parseLong(duration.trim());
        } catch (NumberFormatException ignored) {
        }
        return new MediaItem(path, type, ms);
    }

    public void addMediaItem(MediaItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public void removeMediaItem(MediaItem item) {
        items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    /** The items in the order they were added; the list is a copy. */
    public List<MediaItem> getMediaItems() {
        return new ArrayList<>(items);
    }

    public VZMediaDescription build() {
        return new VZMediaDescription(getMediaItems());
    }
}
