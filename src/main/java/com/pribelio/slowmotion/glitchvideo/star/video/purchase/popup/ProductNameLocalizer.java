/*
 * Translates the two subscription period names "6 months" and "1 year", ignoring case, into
 * localized strings and leaves any other name as it is.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

public class ProductNameLocalizer {

    public static String localize(Context context, String productName) {
        try {
            if ("6 months".equalsIgnoreCase(productName)) {
                return context.getResources().getString(R.string.six_month);
            } else if ("1 year".equalsIgnoreCase(productName)) {
                return context.getResources().getString(R.string.one_year);
            }
        } catch (Exception ignored) {
        }
        // Reached for any other name, for a null name, and when the resource lookup throws.
        return productName;
    }
}
