// Stand-in for the maker's slideshow library (com.globaldelight.cinema.mediaDescriptor.VZMediaDescription).
package com.globaldelight.cinema.mediaDescriptor;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in: the media of one slideshow movie, as built by {@link VZMediaDescriptorBuilder}.
 */
public class VZMediaDescription {
    private final List<VZMediaDescriptorBuilder.MediaItem> items;

    VZMediaDescription(List<VZMediaDescriptorBuilder.MediaItem> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<VZMediaDescriptorBuilder.MediaItem> getMediaItems() {
        return items;
    }
}
