// Stand-in for an unnamed ad SDK's video.star.ProteReceiver (the SDK can't be had here). Starting
// it has nothing to start on this host.
package video.star;

import android.app.Activity;

public final class ProteReceiver {
    public static void start(Activity activity) {
    }
}
