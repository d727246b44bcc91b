/*
 * Handles the broadcast sent after a share chooser pick. It reads the chosen component's package
 * from EXTRA_CHOSEN_COMPONENT and looks up that app's display label, with "(unknown)" when the
 * package cannot be found.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        // Requires the intent to carry extras holding the chosen component; getExtras returns null
        // when there are none.
        ComponentName chosen = (ComponentName)extra.get(Intent.EXTRA_CHOSEN_COMPONENT);
        chosen.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            app = pm.getApplicationInfo(chosen.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        final String title = (String)((app != null) ? pm.getApplicationLabel(app) : "(unknown)");
    }
}
