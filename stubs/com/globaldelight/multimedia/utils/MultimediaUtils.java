// Stand-in for the maker's day counter (com.globaldelight.multimedia.utils.MultimediaUtils).
package com.globaldelight.multimedia.utils;

import android.content.Context;

/** Stand-in: whole days since the first launch LaunchCounter saw (0 before any). */
public class MultimediaUtils {

    public static int getDayCount(Context context) {
        long first = LaunchCounter.prefs(context).getLong(LaunchCounter.KEY_FIRST, System.currentTimeMillis());
        return (int) ((System.currentTimeMillis() - first) / (24L * 60 * 60 * 1000));
    }
}
