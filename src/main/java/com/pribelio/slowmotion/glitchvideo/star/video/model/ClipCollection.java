package com.pribelio.slowmotion.glitchvideo.star.video.model;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;

import java.util.ArrayList;

/**
 * The clips of a movie as the cut editor lists them. Each clip keeps an id for as long as it is
 * in the movie, so the list can follow it when clips are moved or removed; removing and moving
 * change the movie itself.
 */
public class ClipCollection {

    public static class TimelineClip {
        private final MediaSource source;
        private final long id;

        TimelineClip(MediaSource source, long id) {
            this.source = source;
            this.id = id;
        }

        public MediaSource getSource() {
            return source;
        }

        public long getId() {
            return id;
        }
    }

    private final MoviePlayer player;
    private final ArrayList<TimelineClip> clips = new ArrayList<>();

    public ClipCollection(MoviePlayer player) {
        this.player = player;
        if (player != null) {
            long id = 0;
            for (MediaSource source : player.getSources()) {
                clips.add(new TimelineClip(source, id++));
            }
        }
    }

    public int getClipCount() {
        return clips.size();
    }

    public TimelineClip getClip(int index) {
        return clips.get(index);
    }

    public int indexOf(TimelineClip clip) {
        return clips.indexOf(clip);
    }

    public void removeClip(int index) {
        clips.remove(index);
        player.removeSource(index);
    }

    public void moveClip(int from, int to) {
        clips.add(to, clips.remove(from));
        player.moveSource(from, to);
    }
}
