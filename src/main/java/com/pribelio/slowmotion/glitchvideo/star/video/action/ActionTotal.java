package com.pribelio.slowmotion.glitchvideo.star.video.action;

import android.app.Activity;
import android.view.View;

import com.zenredex.lucian.firebase_log.ActionFirebaseLogs;
import com.zenredex.lucian.init.ToolsAll;
import com.zenredex.lucian.moreapp.RemotesMoreApp;

/**
 * Wires a screen's "Ads" button (view id btn_ads, looked up by name like the other ad screens):
 * a click is logged and opens the more-apps promo.
 */
public class ActionTotal {
    public static void actionButtonAds(final Activity activity) {
        View button = activity.findViewById(ToolsAll.findViewId(activity, "btn_ads"));
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionFirebaseLogs.actionMain(activity, 6);
                RemotesMoreApp.showMoreApp(activity);
            }
        });
    }
}
