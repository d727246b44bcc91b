// Stand-in for the maker's launch counter reader (com.globaldelight.multimedia.utils.CounterUtils).
package com.globaldelight.multimedia.utils;

import android.content.Context;

/** Stand-in: the number of launches LaunchCounter has counted. */
public class CounterUtils {

    public static int getCount(Context context) {
        return LaunchCounter.prefs(context).getInt(LaunchCounter.KEY_COUNT, 0);
    }
}
