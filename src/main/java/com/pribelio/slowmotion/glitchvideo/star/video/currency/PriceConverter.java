/*
 * Converts one amount per call off the main thread: a new thread fetches the service's JSON answer
 * for the amount, reads its result number and posts the outcome to the main looper. The listener
 * then gets either the converted amount or a failure with a null target, together with the
 * product, the source amount and both currency codes. Each call runs on its own thread, so answers
 * to several calls may arrive in any order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.currency;

import android.os.Handler;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.YouTubeExplorer.HttpClient;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Converts an amount of a store price currency into US dollars, the currency the loyalty offer
 * tiers are set in, through the currency-rate service. The answer arrives on the main thread.
 */
public class PriceConverter {
    private static final String CONVERT_URL = "https://currency.videoapp.example/api/convert?from=%s&to=%s&amount=%s";
    static final String TARGET_CURRENCY = "USD";

    public interface PriceConvertListener {
        void onPriceConverted(StoreProduct product, Float sourceAmount, Float targetAmount, String sourceCurrency, String targetCurrency);

        void onPriceConversionFailed(StoreProduct product, Float sourceAmount, Float targetAmount, String sourceCurrency, String targetCurrency);
    }

    private final StoreProduct product;
    private final String sourceCurrency;
    private final PriceConvertListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * product is handed back to the listener as it is and may be null.
     */
    public PriceConverter(StoreProduct product, String sourceCurrency, PriceConvertListener listener) {
        this.product = product;
        this.sourceCurrency = sourceCurrency;
        this.listener = listener;
    }

    public void convert(final float amount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Float converted = null;
                try {
                    // The amount goes into the query as Float.toString writes it, so 4.99 stays
                    // 4.99, while very small or large amounts use exponent form such as 1.0E-4.
                    String url = String.format(Locale.US, CONVERT_URL, sourceCurrency, TARGET_CURRENCY, Float.toString(amount));
                    converted = (float) new JSONObject(HttpClient.get(url)).getDouble("result");
                } catch (Exception e) {
                    converted = null;
                }
                deliver(amount, converted);
            }
        }).start();
    }

    private void deliver(final float amount, final Float converted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (converted != null) {
                    listener.onPriceConverted(product, amount, converted, sourceCurrency, TARGET_CURRENCY);
                } else {
                    listener.onPriceConversionFailed(product, amount, null, sourceCurrency, TARGET_CURRENCY);
                }
            }
        });
    }
}
