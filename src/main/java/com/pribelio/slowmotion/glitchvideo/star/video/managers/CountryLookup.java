package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import android.os.Handler;
import android.os.Looper;

import com.globaldelight.multimedia.utils.KeyDecoder;
import com.pribelio.slowmotion.glitchvideo.star.video.ads.RemoteFetcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton that holds the country code from one lookup request.
 */
public class CountryLookup {

    private static final String TAG = "b";
    private static CountryLookup instance;
    private String countryCode = "";
    private CountryListener listener;
    private final HashMap<String, ArrayList<String>> products = new HashMap<>();
    private boolean dataReady;

    /**
     * Construction starts the request, so the first getInstance call triggers the lookup.
     */
    private CountryLookup() {
        init();
        fetchCountry();
    }

    public void setListener(CountryListener listener) {
        this.listener = listener;
        if (dataReady) {
            notifyDataReady();
        }
    }

    /**
     * Hands the product-to-countries map to the listener on the main thread, once the country is
     * known.
     */
    private void notifyDataReady() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDataReady(products);
                }
            }
        });
    }

    private void init() {
    }

    public static CountryLookup getInstance() {
        if (instance == null) {
            instance = new CountryLookup();
        }
        return instance;
    }

    /**
     * Empty until the request callback sets it. It stays empty if the response is null, is not
     * valid JSON, or has no countryCode field.
     */
    public String getCountryCode() {
        return countryCode;
    }

    private void fetchCountry() {
        RemoteFetcher fetcher = new RemoteFetcher();
        // The decoded value is appended to the request URL as its key parameter.
        String key = KeyDecoder.getInstance().decode("bF20SCXMgHPF8/8mIfAaQg==");
        fetcher.fetch("http://pro.ip-api.com/json/?key=" + key, new RemoteFetcher.FetchCallback() {
            @Override
            public void onResult(String json) {
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws JSONException when the field is missing; the catch
                        // keeps the previous value.
                        countryCode = jsonObject.getString("countryCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dataReady = true;
                notifyDataReady();
            }
        });
    }

    private void reset() {
    }

    public void release() {
        listener = null;
    }

    public interface CountryListener {
        void onDataReady(HashMap<String, ArrayList<String>> list);
    }
}
