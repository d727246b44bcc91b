/*
 * Cancel listener that finishes the store activity, so cancelling the purchase dialog also closes
 * the screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final AAStoreActivity activity;

    FinishOnCancelListener(AAStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
