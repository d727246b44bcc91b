package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the screens need to know about the device: its kind, its navigation bar and how many
 * media it can take into one slideshow.
 */
public class DeviceUtils {

    private static final int MAX_SELECTION = 30;
    private static final int MAX_SELECTION_LOW_RAM = 15;

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Height of the system navigation bar, or 0 when the device has hardware keys instead.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (!AppUtils.needsBottomMargin(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * How many media one slideshow may hold; low-memory devices take fewer.
     */
    public static int getMaxSelection(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.isLowRamDevice()) {
            return MAX_SELECTION_LOW_RAM;
        }
        return MAX_SELECTION;
    }

    public static String getMaxSelectionMessage(Context context) {
        return context.getString(R.string.max_selection_alert, getMaxSelection(context));
    }
}
