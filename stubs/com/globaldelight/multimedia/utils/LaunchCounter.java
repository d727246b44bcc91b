// Stand-in for the maker's launch counter (com.globaldelight.multimedia.utils.LaunchCounter).
package com.globaldelight.multimedia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in: counts app launches in private preferences, shared with CounterUtils, UsageCounter
 * and MultimediaUtils.
 */
public class LaunchCounter {
    static final String PREFS = "multimedia_counters";
    static final String KEY_COUNT = "launch_count";
    static final String KEY_FIRST = "first_launch";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts this launch and returns the number of launches so far. */
    public static int getLaunchCount(Context context) {
        SharedPreferences prefs = prefs(context);
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_COUNT, count);
        if (!prefs.contains(KEY_FIRST)) {
            editor.putLong(KEY_FIRST, System.currentTimeMillis());
        }
        editor.apply();
        return count;
    }
}
