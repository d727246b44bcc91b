/*
 * Keeps at most one rating dialog in a static slot shared by all instances, together with the
 * context that opened it. show dismisses any dialog still on screen, then builds and shows a new
 * one whose positive button calls openStorePage. dismiss acts only when the caller is that
 * remembered owner, so another screen's dialog is left alone.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * The rate-the-app dialog. "Rate" opens the app's Play Store page (the web page when no store app
 * is installed); "Later" only closes it. One dialog is kept per activity so it can be dismissed
 * before that activity finishes.
 */
public class PopupDialogs {
    private static AlertDialog sDialog;
    private static Context sOwner;

    public static void showDialog(Context context) {
        new PopupDialogs().show(context);
    }

    public void showRateDialog(Activity activity) {
        show(activity);
    }

    public static void dismiss(Activity activity) {
        if (sDialog != null && sOwner == activity) {
            sDialog.dismiss();
            sDialog = null;
            sOwner = null;
        }
    }

    private void show(final Context context) {
        // A dialog that is no longer showing is simply replaced, with no dismiss call.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sOwner = context;
        sDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(context);
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, null)
                .create();
        sDialog.show();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reuses the same intent, pointed at the link from resources. If nothing handles that
            // either, the tap does nothing.
            intent.setData(Uri.parse(context.getString(R.string.vizmato_store_link)));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
