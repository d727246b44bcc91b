// Stand-in for the maker's media library (com.globaldelight.multimedia.composition.MediaComposition).
package com.globaldelight.multimedia.composition;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: the ordered clips a transcode reads. */
public class MediaComposition {
    private final ArrayList<MediaClip> clips = new ArrayList<>();

    public void addClip(MediaClip clip, int index) {
        clips.add(index, clip);
    }

    public List<MediaClip> getClips() {
        return clips;
    }
}
