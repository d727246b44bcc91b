/*
 * Dialog button listener that only finishes the store activity; the purchase dialog uses it for
 * its close button.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final AAStoreActivity activity;

    FinishOnClickListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
