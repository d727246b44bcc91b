// Stand-in for Mixpanel's Tweak (the SDK can't be had here): holds a tweak's current value.
package com.mixpanel.android.mpmetrics;

public class Tweak<T> {
    private final T value;

    Tweak(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
