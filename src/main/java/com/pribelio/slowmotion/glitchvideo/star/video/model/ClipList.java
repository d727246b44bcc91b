package com.pribelio.slowmotion.glitchvideo.star.video.model;

import java.util.ArrayList;

/**
 * The cut editor's state: the movie's clips and the cut segments marked on them. Times are on
 * the movie timeline, in microseconds. A segment is open from its start until it is ended.
 */
public class ClipList {

    public static class CutSegment {
        private final long start;
        private long end = -1;

        CutSegment(long start) {
            this.start = start;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        boolean isOpen() {
            return end < 0;
        }

        /**
         * Only an ended segment covers times: while one is open, the cut button that ends it shows.
         */
        boolean contains(long time) {
            return !isOpen() && time >= start && time <= end;
        }
    }

    private ClipCollection timeline;
    private final ArrayList<CutSegment> segments = new ArrayList<>();

    public ClipList(ClipCollection timeline) {
        this.timeline = timeline;
    }

    public ClipCollection getTimeline() {
        return timeline;
    }

    public void setTimeline(ClipCollection timeline) {
        this.timeline = timeline;
    }

    /**
     * The clip playing at the time, or null past the end.
     */
    public ClipCollection.TimelineClip getClipAt(long time) {
        for (int i = 0; i < timeline.getClipCount(); i++) {
            ClipCollection.TimelineClip clip = timeline.getClip(i);
            long start = clip.getSource().getTimelineStart();
            if (time >= start && time < start + clip.getSource().duration) {
                return clip;
            }
        }
        return null;
    }

    public void addCutSegment(long start) {
        segments.add(new CutSegment(start));
    }

    public void endOpenCutSegment(long end) {
        for (CutSegment segment : segments) {
            if (segment.isOpen()) {
                segment.end = end;
            }
        }
    }

    public void removeCutSegment(long time) {
        CutSegment segment = getCutSegmentAt(time);
        if (segment != null) {
            segments.remove(segment);
        }
    }

    /**
     * True when a segment is still open on the clip at the index.
     */
    public boolean hasOpenCutSegment(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= timeline.getClipCount()) {
            return false;
        }
        ClipCollection.TimelineClip clip = timeline.getClip(clipIndex);
        long start = clip.getSource().getTimelineStart();
        long end = start + clip.getSource().duration;
        for (CutSegment segment : segments) {
            if (segment.isOpen() && segment.getStart() >= start && segment.getStart() < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ended segment covering the time, or null when there is none.
     */
    public CutSegment getCutSegmentAt(long time) {
        for (CutSegment segment : segments) {
            if (segment.contains(time)) {
                return segment;
            }
        }
        return null;
    }
}
