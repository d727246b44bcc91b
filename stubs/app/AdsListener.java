// Stand-in for an unnamed ad SDK's AdsListener (the SDK can't be had here).
package app;

public interface AdsListener {
    void onDismissed(String tag);

    void onError(String tag, String message);

    void onLoaded(String tag);
}
