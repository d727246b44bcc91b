/*
 * Stand-in: replaces the Google Play Store's in-app billing service (bound by apps through
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: nothing is owned,
 * every purchase ends cancelled by the user, a restore finds nothing. Only test code may switch it
 * to paid, through the tests' PaidBilling; nothing in the app sets it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService implements IInAppBillingService {
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    // Play's response codes (billing API version 3)
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The app's listing in the Play console: sku, price in micros (USD). */
    private static final Object[][] LISTING = {
            {"prosubscription_6months", 17_990_000L}, {"prosubscription_12months", 29_990_000L},
            {"prosubscription_12months_baseprice", 59_990_000L}, {"prosubscription_12months_trial7", 29_990_000L},
            {"prosubscription_1month_trial7", 4_990_000L},
            {"prosubscription_6months_offer10", 16_190_000L}, {"prosubscription_6months_offer25", 13_490_000L},
            {"prosubscription_6months_offer50", 8_990_000L}, {"prosubscription_12months_offer10", 26_990_000L},
            {"prosubscription_12months_offer25", 22_490_000L}, {"prosubscription_12months_offer50", 14_990_000L},
            {"musicpack_monthly", 1_990_000L}, {"musicpack_yearly", 16_990_000L},
            {"theme_haunted", 990_000L}, {"theme_scifi", 990_000L}, {"theme_love", 990_000L},
            {"theme_snowfall", 990_000L}, {"theme_pack", 2_990_000L},
            {"filter_blockbuster", 990_000L}, {"filter_old_school", 990_000L}, {"filter_pack", 1_490_000L},
            {"visual_fx_rgb_split", 990_000L}, {"visual_fx_jitter", 990_000L}, {"visual_fx_lineart", 990_000L},
            {"flicker", 990_000L}, {"shake", 990_000L}, {"audio_fx_chipmunk", 990_000L},
            {"slideshow_pro", 1_990_000L}, {"remove_watermark_onetime", 990_000L},
    };

    private static InAppBillingService instance;
    /** Set only by test code (see the tests' PaidBilling); the app never sets it. */
    static boolean paid = false;
    /** sku -> purchase data (JSON), per type ("inapp" / "subs"). */
    static final Map<String, Map<String, String>> owned = new LinkedHashMap<>();

    private final Context context;
    private int orderCount = 0;

    private InAppBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Replaces binding to the Play Store's service; the stand-in lives in this process. */
    public static synchronized IInAppBillingService connect(Context context) {
        // one per application (a new application, as in each test run, gets a new one)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new InAppBillingService(context);
        }
        return instance;
    }

    static String record(String type, String sku, String payload, long time) {
        Map<String, String> forType = owned.get(type);
        if (forType == null) {
            forType = new LinkedHashMap<>();
            owned.put(type, forType);
        }
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.standin." + sku + "." + time);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", time);
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", payload == null ? "" : payload);
            purchase.put("purchaseToken", "token." + type + "." + sku + "." + time);
            String data = purchase.toString();
            forType.put(sku, data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Long priceOf(String sku) {
        for (Object[] item : LISTING) {
            if (sku.endsWith("." + item[0])) {
                return (Long) item[1];
            }
        }
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                Long micros = priceOf(sku);
                if (micros == null) {
                    continue;
                }
                try {
                    // Each item carries only an id, a type and price fields; the Play Store's
                    // details also give a title and a description.
                    JSONObject item = new JSONObject();
                    item.put("productId", sku);
                    item.put("type", type);
                    item.put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1_000_000.0));
                    item.put("price_amount_micros", micros);
                    item.put("price_currency_code", "USD");
                    details.add(item.toString());
                } catch (JSONException ignored) {
                }
            }
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // The Play Store answers getBuyIntent with OK and a buy intent and reports a cancelled
        // checkout only in the activity result; this stub returns USER_CANCELED (1) directly when
        // unpaid.
        if (!paid) {
            // unpaid: the checkout ends without payment, as when the user backs out of it
            result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        Map<String, String> forType = owned.get(type);
        if (forType != null && forType.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return result;
        }
        // The purchase is recorded here, before any checkout is shown, whereas the Play Store
        // records it only after the user completes checkout.
        String data = record(type, sku, developerPayload, System.currentTimeMillis());
        Intent checkoutResult = new Intent("com.android.vending.billing.PURCHASE");
        checkoutResult.putExtra("RESPONSE_CODE", RESULT_OK);
        checkoutResult.putExtra("INAPP_PURCHASE_DATA", data);
        // The signature is empty, while the Play Store returns a signature of the purchase data
        // made with the app's licensing key.
        checkoutResult.putExtra("INAPP_DATA_SIGNATURE", "");
        PendingIntent buyIntent = PendingIntent.getActivity(context, ++orderCount, checkoutResult,
                PendingIntent.FLAG_IMMUTABLE);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", buyIntent);
        context.sendBroadcast(new Intent(ACTION_PURCHASES_UPDATED));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        Map<String, String> forType = owned.get(type);
        if (forType != null) {
            for (Map.Entry<String, String> entry : forType.entrySet()) {
                items.add(entry.getKey());
                data.add(entry.getValue());
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Map<String, String> inapp = owned.get("inapp");
        if (inapp != null) {
            for (Map.Entry<String, String> entry : inapp.entrySet()) {
                try {
                    if (new JSONObject(entry.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                        inapp.remove(entry.getKey());
                        return RESULT_OK;
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
