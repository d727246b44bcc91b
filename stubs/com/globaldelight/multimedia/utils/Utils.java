// Stand-in for the maker's media library licence check (com.globaldelight.multimedia.utils.Utils).
package com.globaldelight.multimedia.utils;

/**
 * Stand-in: the licence of the maker's media library cannot be had here, so it always counts as
 * expired.
 */
public class Utils {

    public boolean isExpired() {
        return true;
    }
}
