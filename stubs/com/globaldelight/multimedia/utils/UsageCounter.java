// Stand-in for the maker's usage counter (com.globaldelight.multimedia.utils.UsageCounter).
package com.globaldelight.multimedia.utils;

import android.content.Context;

/** Stand-in: the number of launches LaunchCounter has counted. */
public class UsageCounter {

    public static int getCount(Context context) {
        return CounterUtils.getCount(context);
    }
}
