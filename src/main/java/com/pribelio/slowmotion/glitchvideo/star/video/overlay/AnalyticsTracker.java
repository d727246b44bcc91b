package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Shows coach marks and counts them and user events in the app preferences, one int per key, and
 * times tracked sessions. A coach mark counts as shown once its key is above 0; when it is cleared
 * the callback hears that it went away.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker sInstance;
    private AnalyticsCallback mCallback;
    private final HashMap<String, Context> mShowing = new HashMap<>();
    private final HashMap<String, Long> mStartTimes = new HashMap<>();

    public static synchronized AnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker();
        }
        return sInstance;
    }

    public void setCallback(AnalyticsCallback callback) {
        mCallback = callback;
    }

    private SharedPreferences prefs(Context context) {
        return AppUtils.getPreferences(context != null ? context.getApplicationContext() : AADazzleApplication.getAppContext());
    }

    private void count(String key, Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /**
     * Shows the coach mark as a hint over the activity's screen, with the text of the string
     * named like the key in lower case, and counts it; a tap on the hint clears it.
     */
    public void showCoachMark(final String key, final Context context) {
        mShowing.put(key, context);
        ((Activity) context).findViewById(android.R.id.content).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                if (mShowing.get(key) == context) {
                    mShowing.remove(key);
                }
            }
        });
        int text = context.getResources().getIdentifier(key.toLowerCase(Locale.ROOT), "string", context.getPackageName());
        new CoachMark(context, 0, context.getString(text), key, key, new CoachMarkListener() {
            @Override
            public void skipCoachMarkOverlay() {
                clear(key);
            }
        }).show(((Activity) context).findViewById(android.R.id.content), 0);
    }

    public void clear(String key) {
        Context context = mShowing.remove(key);
        if (context != null && mCallback != null) {
            mCallback.coachMarkDidDisappeared(context, key, null);
        }
    }

    public void track(String key) {
        count(key, null);
    }

    public void track(String key, Context context) {
        count(key, context);
    }

    public void trackEvent(String key) {
        count(key, null);
    }

    public void start(String key, Context context) {
        count(key, context);
        startTracking(key, context);
    }

    public void startTracking(String key, Context context) {
        mStartTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Adds the time since startTracking to the key's total, in milliseconds, under key + "_ms".
     */
    public void stopTracking(String key) {
        Long start = mStartTimes.remove(key);
        if (start != null) {
            SharedPreferences prefs = prefs(null);
            String total = key + "_ms";
            prefs.edit().putLong(total, prefs.getLong(total, 0) + SystemClock.elapsedRealtime() - start).apply();
        }
    }
}
