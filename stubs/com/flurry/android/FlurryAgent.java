// Stand-in for the Flurry SDK's FlurryAgent (the SDK can't be had here). Building the agent keeps the
// API key; FlurryConfig asks for the remote config under that key.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    static volatile String apiKey;

    public static class Builder {
        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
