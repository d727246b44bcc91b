/*
 * Stores a time-ordered list of recorded points, each with a position, a type code and a
 * timestamp, and looks up the point in effect at a given time. addPoint appends a point after
 * discarding every point at or after its time, so the list stays sorted. getPointAt scans from a
 * remembered cursor, so repeated lookups with nearby times stay short. Coordinates are stored as
 * hundredths packed into bytes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Timeline {

    private ArrayList<TimelinePoint> points;
    private int cursor;
    private int count;

    public Timeline(ArrayList<TimelinePoint> points) {
        this.points = points;
        cursor = 0;
        count = this.points.size();

        // An empty list is seeded with an end-type point (type 4) at time 0, which also makes
        // addPoint see 4 as the last type.
        if (count == 0) {
            this.points.add(new TimelinePoint( 0, 0, 4, 0L));
        }
    }

    public void addPoint(float x, float y, int type, long time) {

        try {
            // Walking back from the end, each point whose time is at or after the new time is
            // dropped, so recording again from an earlier time replaces the later points. For
            // example, times 0, 40 and 80 with a new time of 50 leave 0 and 40.
            for (int i = count - 1; i >= 0; i--) {
                if (points.get(i).time >= time) {
                    points.remove(i);
                    count--;
                } else {
                    break;
                }
            }
        } catch (Exception e) {

        }

        int lastType;

        // lastType is read from the list itself rather than through count, so the seeded point is
        // seen. An empty list falls back to 1.
        try {
            lastType = points.get(points.size() - 1).type;
        } catch (Exception e) {
            lastType = 1;
        }

        // an end point is not added right after another end point
        if (type != 4 || lastType != 4) {

            try {
                // Coordinates are multiplied by 100 and cast to byte, so x 0.37 is stored as 37.
                // Only values from -1.28 to 1.27 keep their value.
                points.add(new TimelinePoint((int) (x * 100), (int) (y * 100), type, time));
                // count is resynced to the real size here, which also takes in the seeded point.
                count = points.size();
            } catch (Exception e) {

            }

        }
    }

    private static final String TAG = "b";

    /**
     * Returns the last point strictly before the given time, or the first point when there is
     * none. With times 0, 40 and 80, a request for 50 returns 40, and a request for 40 returns 0.
     * The result is saved as cursor, so the next call starts near it.
     */
    public TimelinePoint getPointAt(long time) {
        // A cursor at or past count is pulled back to the last index. This can happen after
        // addPoint has trimmed the list.
        int higherIndex = cursor >= count ? count - 1 : cursor;
        try {
            while ((higherIndex < count) && (points.get(higherIndex).time <= time)) {
                higherIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:higherIndex " + higherIndex + " # " + points.size());
        }
        // If no point is later than the requested time, the scan runs past the end and is clamped
        // to the last point.
        if (higherIndex >= count) {
            higherIndex = count - 1;
        }

        int lowerIndex = higherIndex;
        try {
            // Walking back also covers seeking backwards, when the saved cursor starts beyond the
            // requested time. The walk stops at index 0.
            while (lowerIndex > 0 && (points.get(lowerIndex).time >= time)) {
                lowerIndex--;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:lowerIndex " + lowerIndex + " # " + points.size());
        }

        cursor = lowerIndex;

        TimelinePoint requestedPoint = null;
        try {
            requestedPoint = points.get(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:get " + lowerIndex + " # " + points.size());
        }
        return requestedPoint;
    }

    /**
     * Serializable record of one point. x and y are hundredths held in a byte, and type is a small
     * code in which addPoint treats 4 as an end point.
     */
    public static class TimelinePoint implements Serializable {

        long time;
        byte x;
        byte y;
        byte type;

        TimelinePoint(int x, int y, int type, long time) {
            this.time = time;
            this.x = (byte) x;
            this.y = (byte) y;
            this.type = (byte) type;
        }

        @Override public String toString() {
            return "Point <" + x + "," + y + "@" + time + " ^ " + type;
        }
    }
}
