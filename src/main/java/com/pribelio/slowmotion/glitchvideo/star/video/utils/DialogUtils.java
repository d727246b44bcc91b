/*
 * Keeps at most one alert or confirmation and one progress dialog in static fields. Showing a new
 * one first dismisses the one before it, and dismissAll closes both. Toasts are not tracked.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * Short messages, alerts, confirmations and the one progress dialog the screens show.
 */
public class DialogUtils {

    /**
     * Called only for the OK button of showConfirmDialog; cancel has no callback.
     */
    public interface ConfirmDialogListener {
        void onPositiveClicked();
    }

    /**
     * These hold the last dialog shown, and through it the context it was built with, until a
     * dismiss call clears them.
     */
    private static ProgressDialog progressDialog;
    private static Dialog alertDialog;

    public static void showMessage(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the toast overload, this shows an alert and replaces any alert already open.
     */
    public static void showMessage(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showAlert(Context context, String title, String message) {
        // Nothing is shown on a finishing activity, where opening a window can fail. A context
        // that is not an Activity is not checked.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissAlert();
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * There is no finishing check here. The listener must not be null, because OK calls it
     * directly.
     */
    public static void showConfirmDialog(Context context, int messageRes, final ConfirmDialogListener listener) {
        dismissAlert();
        alertDialog = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClicked();
                    }
                })
                .show();
    }

    public static void showProgressDialog(Context context, int messageRes) {
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(messageRes));
        // The user cannot close it with back or a touch outside; only dismissProgress or
        // dismissAll closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            // The field is cleared even when dismiss threw, so a dead dialog is not dismissed
            // again.
            progressDialog = null;
        }
    }

    public static void dismissAll() {
        dismissProgress();
        dismissAlert();
    }

    /**
     * Same steps as dismissProgress, for the alert slot.
     */
    private static void dismissAlert() {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            alertDialog = null;
        }
    }
}
