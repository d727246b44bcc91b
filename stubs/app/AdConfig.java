// Stand-in for an unnamed ad SDK's AdConfig (the SDK and its ad network can't be had here). An ad
// tag loads once the SDK is initialised; showing a loaded tag has no ad to draw on this host, so the
// ad closes at once (onDismissed). Loading before init, or showing a tag that is not loaded, ends in
// onError. Callbacks arrive on the main thread.
package app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class AdConfig {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Set<String> loadedTags = new HashSet<>();
    private static AdsListener listener;

    public static void setAdListener(AdsListener adsListener) {
        listener = adsListener;
    }

    public static void loadAds(final String tag, Activity activity) {
        if (!App.initialized) {
            report(tag, "not initialized", false);
            return;
        }
        synchronized (loadedTags) {
            loadedTags.add(tag);
        }
        report(tag, null, true);
    }

    public static void showAds(final String tag, Activity activity) {
        boolean loaded;
        synchronized (loadedTags) {
            loaded = loadedTags.remove(tag);
        }
        if (!loaded) {
            report(tag, "no ad loaded", false);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismissed(tag);
                }
            }
        });
    }

    private static void report(final String tag, final String error, final boolean loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onLoaded(tag);
                } else {
                    listener.onError(tag, error);
                }
            }
        });
    }
}
