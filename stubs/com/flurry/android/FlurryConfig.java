// Stand-in for the Flurry SDK's remote config (the SDK and its back end can't be had here).
// fetchConfig GETs the config for the agent's API key from CONFIG_URL (through the app's HTTP
// helper, so it follows the helper's server-base setting); the fetched JSON object's keys become
// the values activateConfig makes readable. Listeners are called on the main thread.
package com.flurry.android;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

/**
 * Holds config values only in memory, so getString returns each default until a fetch and
 * activateConfig succeed in this process; the SDK can also activate a cached config, which is what
 * onActivateComplete's isCache reports, but here isCache is always false.
 */
public final class FlurryConfig {
    static final String CONFIG_URL = "https://config.flurry.example/v1/config?apiKey=";

    private static FlurryConfig instance;
    private final List<FlurryConfigListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private String fetchedBody;

    public static synchronized FlurryConfig getInstance() {
        if (instance == null) {
            instance = new FlurryConfig();
        }
        return instance;
    }

    public void registerListener(FlurryConfigListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterListener(FlurryConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void fetchConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Map<String, String> values = null;
                try {
                    body = get(CONFIG_URL + URLEncoder.encode(String.valueOf(FlurryAgent.apiKey), "UTF-8"));
                    JSONObject object = new JSONObject(body);
                    values = new HashMap<>();
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, object.get(key).toString());
                    }
                } catch (Exception e) {
                    values = null;
                }
                final Map<String, String> result = values;
                final boolean changed = result != null && !body.equals(fetchedBody);
                if (result != null) {
                    fetched = result;
                    fetchedBody = body;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (FlurryConfigListener listener : copyListeners()) {
                            if (result == null) {
                                listener.onFetchError(false);
                            } else if (changed) {
                                listener.onFetchSuccess();
                            } else {
                                listener.onFetchNoChange();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public boolean activateConfig() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FlurryConfigListener listener : copyListeners()) {
                    listener.onActivateComplete(false);
                }
            }
        });
        return true;
    }

    public String getString(String key, String defaultValue) {
        String value = active.get(key);
        return value != null ? value : defaultValue;
    }

    private List<FlurryConfigListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerBase.resolve(url)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
