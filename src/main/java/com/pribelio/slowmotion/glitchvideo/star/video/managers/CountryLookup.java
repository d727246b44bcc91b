/*
 * Loads a map from product id to country codes out of a bundled JSON asset, and asks a remote IP
 * geolocation service for the device's country code. When the request answers, successfully or
 * not, dataReady is set and the current listener receives the product map on the main thread. A
 * listener set afterwards receives the map at once. countryCode stays "" unless the reply parses.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.os.Handler;
import android.os.Looper;

import com.globaldelight.multimedia.utils.KeyDecoder;
import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RemoteFetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryLookup {

    private static final String TAG = "b";
    private static CountryLookup instance;
    private String countryCode = "";
    private CountryListener listener;
    /** Product id to the country codes that get it; from the country_products data file. */
    private ProductList productList;
    /**
     * Read and written together with listener under this object's lock.
     */
    private boolean dataReady = false;

    private CountryLookup() {
        // The asset loads synchronously before the network request starts, so productList is
        // settled before any listener is handed data.
        init();
        fetchCountry();
    }

    /**
     * When the lookup has already answered, the new listener gets the data at once.
     */
    public synchronized void setListener(CountryListener listener) {
        this.listener = listener;
        if (dataReady && listener != null) {
            handOn(listener);
        }
    }

    private void init() {
        // Any failure to read or parse the asset leaves productList null. handOn then passes an
        // empty map instead.
        try (InputStream in = AADazzleApplication.getAppContext().getAssets().open("country_products.json")) {
            productList = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ProductList.class);
        } catch (Exception e) {
            productList = null;
        }
    }

    /**
     * Gives the product-to-countries map to the listener on the main thread.
     */
    private void handOn(final CountryListener target) {
        final HashMap<String, ArrayList<String>> products = productList != null && productList.getProducts() != null
                ? productList.getProducts() : new HashMap<String, ArrayList<String>>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onDataReady(products);
            }
        });
    }

    public static CountryLookup getInstance() {
        if (instance == null) {
            instance = new CountryLookup();
        }
        return instance;
    }

    public String getCountryCode() {
        return countryCode;
    }

    private void fetchCountry() {
        RemoteFetcher fetcher = new RemoteFetcher();
        // The key is decoded at run time and sent as a query parameter.
        String key = KeyDecoder.getInstance().decode("bF20SCXMgHPF8/8mIfAaQg==");
        fetcher.fetch("http://pro.ip-api.com/json/?key=" + key, new RemoteFetcher.FetchCallback() {
            @Override
            public void onResult(String json) {
                // A null reply still falls through to mark the data ready, so listeners are not
                // left waiting.
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException when the field is missing. That is caught
                        // and countryCode keeps its old value.
                        countryCode = jsonObject.getString("countryCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                CountryListener current;
                // This shares a lock with setListener, so a listener set during the reply is
                // handed the data exactly once, either here or there.
                synchronized (CountryLookup.this) {
                    dataReady = true;
                    current = listener;
                }
                if (current != null) {
                    handOn(current);
                }
            }
        });
    }

    private void reset() {
    }

    public void release() {
    }

    public interface CountryListener {
        void onDataReady(HashMap<String, ArrayList<String>> list);
    }
}
