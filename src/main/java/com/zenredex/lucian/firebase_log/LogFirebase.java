package com.zenredex.lucian.firebase_log;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends one analytics event: the screen is the event name, the action and label go in its
 * parameters.
 */
public class LogFirebase {
    public static void logEvent(Activity activity, String screen, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        FirebaseAnalytics.getInstance(activity).logEvent(screen, bundle);
    }
}
