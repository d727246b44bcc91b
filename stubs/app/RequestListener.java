// Stand-in for an unnamed ad SDK's RequestListener (the SDK can't be had here).
package app;

public interface RequestListener {
    void onFinish(int code, String message);
}
