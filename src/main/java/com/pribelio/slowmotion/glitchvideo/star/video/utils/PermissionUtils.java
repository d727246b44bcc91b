/*
 * Checks and requests runtime permissions. Every path goes through getMissing, so a request names
 * only the permissions not granted yet, and nothing is asked when all are granted. A request's
 * answer comes back to the activity's permission result callback under requestCode.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission checks; a request names only the permissions not granted yet.
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array counts as all granted.
        return getMissing(context, permissions).isEmpty();
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = getMissing(activity, permissions);
        // With nothing missing there is no system call, so no result callback arrives either.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * True when everything is granted; otherwise asks for the rest and returns false.
     */
    public static boolean checkOrRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        requestPermissions(activity, permissions, requestCode);
        return false;
    }

    private static ArrayList<String> getMissing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        // Keeps the input order; a permission listed twice and not granted appears twice.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
