package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;

/**
 * Keeps the pro and trial state the library reads while it lays out its limits. The values are
 * taken from the store by refresh and read as false until then, or after clearTrailData.
 */
public class AppUtils2 {

    private static final String PREFS_NAME = "trial_data";
    private static final String KEY_PRO_OWNED = "pro_owned";
    private static final String KEY_TRIAL_ACTIVE = "trial_active";

    private static AppUtils2 instance;
    private Context context;

    public static synchronized AppUtils2 getInstance() {
        if (instance == null) {
            instance = new AppUtils2();
        }
        return instance;
    }

    /**
     * With reset set, the kept state is cleared first.
     */
    public void init(Context context, boolean reset) {
        this.context = context.getApplicationContext();
        if (reset) {
            clearTrailData(this.context);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void refresh(Context context) {
        GateKeepClass store = GateKeepClass.getInstance(context);
        prefs(context).edit()
                .putBoolean(KEY_PRO_OWNED, store.isSubscribedToVizmato())
                .putBoolean(KEY_TRIAL_ACTIVE, store.isSubscribedToTrial())
                .apply();
    }

    public static void clearTrailData(Context context) {
        prefs(context).edit().clear().apply();
    }

    public static boolean isProOwned(Context context) {
        return prefs(context).getBoolean(KEY_PRO_OWNED, false);
    }

    public static boolean isTrialActive(Context context) {
        return prefs(context).getBoolean(KEY_TRIAL_ACTIVE, false);
    }
}
