// Stand-in for an unnamed ad/session SDK's session.tracking.App (the SDK can't be had here): it only keeps
// whether a tracked screen is in the foreground.
package session.tracking;

public final class App {
    private static boolean resumed;

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
