// Stand-in for the maker's media library (com.globaldelight.multimedia.playback.MoviePlayer).
package com.globaldelight.multimedia.playback;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: the movie timeline, an ordered list of clips. Times are in microseconds.
 */
public class MoviePlayer {
    private final ArrayList<MediaSource> sources = new ArrayList<>();
    private boolean looping;

    /**
     * Inserts a clip at the index. Throws IllegalArgumentException for a file that does not exist
     * or has no length.
     */
    public void addMediaSource(MediaSource source, int index) {
        if (source == null || source.path == null || !new File(source.path).exists()) {
            throw new IllegalArgumentException("missing media file");
        }
        if (source.duration < 0) {
            source.duration = readDurationUs(source.path);
        }
        if (source.duration <= 0) {
            throw new IllegalArgumentException("media has no duration: " + source.path);
        }
        sources.add(index, source);
        layoutTimeline();
    }

    public void addSource(MediaSource source, int index) {
        addMediaSource(source, index);
    }

    public void reset() {
        sources.clear();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }


    /** The clips in timeline order. */
    public List<MediaSource> getSources() {
        return sources;
    }

    /** Takes the clip at the index out of the timeline. */
    public void removeSource(int index) {
        sources.remove(index);
        layoutTimeline();
    }

    /** Moves a clip to another place in the timeline. */
    public void moveSource(int from, int to) {
        sources.add(to, sources.remove(from));
        layoutTimeline();
    }

    /** Total length of the timeline in microseconds. */
    public long getDuration() {
        long total = 0;
        for (MediaSource source : sources) {
            total += source.duration;
        }
        return total;
    }

    /** The timeline keeps no decoded data, so there is nothing buffered to drop before a seek. */
    public void flush() {
    }

    /**
     * True when the movie holds clips and the effect lists do not allow every effect (a null or
     * empty list allows all of them).
     */
    public boolean needsConfirmationForEffects(int[] supportedVideoFx, int[] supportedAudioFx) {
        if (sources.isEmpty()) {
            return false;
        }
        return (supportedVideoFx != null && supportedVideoFx.length > 0)
                || (supportedAudioFx != null && supportedAudioFx.length > 0);
    }

    /**
     * A theme brings its own effects, so changing it on a movie that holds clips asks first.
     */
    public boolean needsThemeChangeConfirmation() {
        return !sources.isEmpty();
    }

    private void layoutTimeline() {
        long start = 0;
        for (MediaSource source : sources) {
            source.timelineStart = start;
            start += source.duration;
        }
    }

    private static long readDurationUs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value) * 1000L;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
