/*
 * Adapts a Timeline to the PlaybackTimeline interface. seek looks up the point in effect at a
 * time, and the getters read that point back. Until the first seek there is no point, so the
 * getters return 0, 0 and type 4.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline;

import com.pribelio.slowmotion.glitchvideo.star.video.y.d.PlaybackTimeline;

public class TimelineCursor implements PlaybackTimeline {

    private Timeline timeline;
    private Timeline.TimelinePoint point;

    private int index;

    public TimelineCursor(Timeline timeline) {
        this.timeline = timeline;
        index = 1;
    }

    @Override public void onSizeChanged(int w, int h) {

    }

    @Override public float getX() {
        try {
            // Stored hundredths are turned back into fractions, so a stored 37 reads as 0.37.
            return point.x / 100f;
        } catch (NullPointerException npe) {
            return 0f;
        }
    }

    @Override public float getY() {
        try {
            return point.y / 100f;
        } catch (NullPointerException npe) {
            return 0f;
        }
    }

    /**
     * The fallback of 4 matches the type Timeline uses for its seeded end point.
     */
    @Override public int getType() {
        try {
            return point.type;
        } catch (NullPointerException e) {
            return 4;
        }
    }

    @Override public void seek(long miliseconds) {
        point = timeline.getPointAt(miliseconds);
        switch (index) {
            case 1:
                index = 2;
                break;
            case 3:
                index = 4;
                break;
        }
    }
}
