/*
 * Shows an alert about low memory that the user cannot cancel. Its only button closes it and then
 * calls the optional listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Tells the user the device is short of memory.
 */
public class LowMemoryDialogHelper {

    public interface DialogActionListener {
        void onPositiveClick();
    }

    /**
     * With no listener, OK only closes the dialog.
     */
    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, final DialogActionListener listener) {
        // For a null or finishing activity nothing is shown, and the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Because the dialog cannot be cancelled, pressing OK is the only way it closes, so the
        // listener runs on every close.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.low_memory_title)
                .setMessage(R.string.low_memory_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .show();
    }
}
