package com.pribelio.slowmotion.glitchvideo.star.video.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

/**
 * A one-line hint shown under a view, at a percentage of the view's width (a cut point, say). Each show
 * adds one to the count kept under its preference key, so callers can show it a set number of
 * times. With auto-dismiss on it goes after the given number of seconds.
 */
public class CoachMark {

    private final Context context;
    private final int seconds;
    private final String message;
    private final String countKey;
    private final CoachMarkListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow popup;
    private View anchor;
    private boolean autoDismiss;

    public CoachMark(Context context, int seconds, String message, String countKey, String eventKey,
                     CoachMarkListener listener) {
        this.context = context;
        this.seconds = seconds;
        this.message = message;
        this.countKey = countKey;
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void show(View anchor, float percent) {
        this.anchor = anchor;
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(AppUtils.getColor(context, R.color.color_white));
        text.setBackgroundColor(AppUtils.getColor(context, R.color.app_accent_pink));
        text.setPadding(16, 8, 16, 8);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.skipCoachMarkOverlay();
                }
            }
        });
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.showAsDropDown(anchor, offsetFor(percent), 0, Gravity.START);
        SharedPreferences prefs = AppUtils.getPreferences(context.getApplicationContext());
        prefs.edit().putInt(countKey, prefs.getInt(countKey, 0) + 1).apply();
        if (autoDismiss) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, seconds * 1000L);
        }
    }

    /**
     * Follows the point as it moves, e.g. while the cut header is dragged.
     */
    public void updatePosition(float percent) {
        if (popup != null && popup.isShowing()) {
            popup.update(anchor, offsetFor(percent), 0, -1, -1);
        }
    }

    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    private int offsetFor(float percent) {
        return (int) (anchor.getWidth() * percent / 100);
    }
}
