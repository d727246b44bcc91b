package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.content.Context;

/**
 * Told when a coach mark shown through AnalyticsTracker goes away.
 */
public interface AnalyticsCallback {
    void coachMarkDidDisappeared(Context context, String coachMarkStory, String bucketName);
}
