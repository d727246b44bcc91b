/*
 * Routes a checked state to one of two callback methods: onToggled calls onChecked for true and
 * onUnchecked for false on the callback given at construction.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.encoder.toggle;

public class ToggleHandler {

    private ToggleCallback callback;

    public ToggleHandler(ToggleCallback callback) {
        this.callback = callback;
    }

    public void onToggled(boolean isChecked) {
        if (isChecked) {
            callback.onChecked();
        } else {
            callback.onUnchecked();
        }
    }

    public interface ToggleCallback {
        void onChecked();

        void onUnchecked();
    }
}
