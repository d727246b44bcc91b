/*
 * Static helpers for the ad screens: resource ids looked up by name in the running package, medium
 * sans-serif typefaces for text and buttons, opening a store listing, and checking whether a
 * package is installed.
 */
package com.zenredex.lucian.init;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

/**
 * Helpers shared by the ad screens: resources looked up by name (this package does not use the
 * app's R), the promo font, and the Play Store.
 */
public class ToolsAll {

    public static int getIdLayout(Activity activity, String name) {
        // getIdentifier returns 0 when no resource has that name, so callers get 0 rather than an
        // exception.
        return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
    }

    public static int findViewId(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    public static void setFontForTextView(Activity activity, TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void setFontForButon(Activity activity, Button button) {
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
    }

    public static void launchToMaketAppPro(Activity activity, String pkg) {
        // The market scheme opens the store app; when no activity handles it, the web listing is
        // opened instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    public static boolean checkInstalled(String pkg, Activity activity) {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it is not
            // installed.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
