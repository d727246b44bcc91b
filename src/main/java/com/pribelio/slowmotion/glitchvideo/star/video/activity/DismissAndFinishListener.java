/*
 * Dialog button listener used for the purchase dialog's OK button: it calls PopupDialogs.dismiss
 * with the store activity, then finishes the activity.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.DialogInterface;

import com.pribelio.slowmotion.glitchvideo.star.video.customui.PopupDialogs;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final AAStoreActivity activity;

    DismissAndFinishListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PopupDialogs.dismiss(activity);
        activity.finish();
    }
}
