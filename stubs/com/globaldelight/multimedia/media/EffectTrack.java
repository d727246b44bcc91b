// Stand-in for the maker's media library (com.globaldelight.multimedia.media.EffectTrack).
package com.globaldelight.multimedia.media;

/** Stand-in: holder of one timed effect change. */
public class EffectTrack {

    public static class Event {
        public Object data;
        public long time;
    }
}
