// Stand-in for an unnamed ad SDK's app.App (the SDK and its ad network can't be had here). init
// marks the SDK ready and reports back on the main thread.
package app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class App {
    static volatile boolean initialized;

    public static void init(int team, Activity activity, String flurryKey, String firebaseAppId,
                            String firebaseApiKey, final RequestListener listener) {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(0, "initialized");
                }
            }
        });
    }
}
