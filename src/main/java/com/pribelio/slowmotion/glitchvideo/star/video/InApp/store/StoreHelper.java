/*
 * Wraps the Play in-app billing service, API version 3, for GateKeepClass. queryInventory and
 * consume call the service synchronously on the calling thread, and queryInventory then posts its
 * result to the main thread. A purchase takes two steps: launchPurchaseFlow gets a buy intent,
 * stores the one pending product and listener, and starts checkout. The hosting activity must then
 * pass its result into handleActivityResult, which clears that state and posts the outcome through
 * finishPurchase. Service refusals and the helper's own failures both reach listeners as
 * BillingError codes, the helper's being negative.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.BillingError;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.ProductCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.ProductRegistry;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.ProductRequest;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.StoreException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Talks to the Play billing service (API version 3) for GateKeepClass: sku details, owned
 * purchases, the purchase flow and consumption. Service answers are turned into BillingErrors;
 * the helper's own codes are negative. Listener calls are posted to the main thread.
 */
public class StoreHelper {

    /**
     * What a screen that sells gets told. Calls arrive on the main thread.
     */
    public interface IUIStoreCallback {
        /**
         * GateKeepClass passes true here only when the inventory query raised no error.
         */
        void onStoreInfoFetchComplete(boolean success);

        void onPurchase(StoreProduct product);

        void onConsumed(StoreProduct product);

        /**
         * Sent by GateKeepClass when there is no product or no screen to start checkout from.
         */
        void onError(StoreProduct product);

        /**
         * Carries the BillingError code, for example -1005 when the user cancelled.
         */
        void onFailed(StoreProduct product, int code);

        Context getContext();
    }

    interface InventoryListener {
        /**
         * details: sku to its sku details; purchases: sku to its purchase data. Both are empty on
         * error.
         */
        void onInventoryReady(BillingError error, HashMap<String, JSONObject> details, HashMap<String, JSONObject> purchases);
    }

    interface PurchaseListener {
        void onPurchaseFinished(BillingError error, StoreProduct product, JSONObject purchase);
    }

    static final int API_VERSION = 3;
    /**
     * Must not clash with the hosting activity's own request codes, or handleActivityResult would
     * take their results.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Codes 0, 1 and 7 are the service's own; the negative codes below come from this helper.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    /**
     * Used both when the buy intent is refused with RESPONSE_USER_CANCELED and when checkout
     * returns RESULT_CANCELED, so callers see one cancel code.
     */
    static final int ERROR_USER_CANCELLED = -1005;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_MISSING_TOKEN = -1007;
    static final int ERROR_DISPOSED = -1008;

    /**
     * Tags the ProductRequest each call builds.
     */
    static final int REQUEST_DETAILS = 0;
    static final int REQUEST_PURCHASE = 1;
    static final int REQUEST_CONSUME = 2;

    private final IInAppBillingService service;
    private final String packageName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only launchPurchaseFlow checks this flag; GateKeepClass.helper builds a fresh helper once it
     * is set.
     */
    private boolean disposed = false;

    /**
     * Holds a single checkout in flight: a second launch overwrites both fields, so only the
     * latest checkout's result reaches a listener.
     */
    private ProductRequest pendingPurchase;
    private PurchaseListener purchaseListener;

    StoreHelper(Context context) {
        this.service = InAppBillingService.connect(context);
        this.packageName = context.getPackageName();
    }

    boolean isDisposed() {
        return disposed;
    }

    /**
     * With the pending state cleared, a checkout result arriving later makes handleActivityResult
     * return false, and the old listener is never called.
     */
    void dispose() {
        disposed = true;
        pendingPurchase = null;
        purchaseListener = null;
    }

    /**
     * Reads the details of every sku of the registry and every owned purchase, then tells the
     * listener.
     */
    void queryInventory(ProductRegistry registry, final InventoryListener listener) {
        BillingError error = null;
        final HashMap<String, JSONObject> details = new HashMap<>();
        final HashMap<String, JSONObject> purchases = new HashMap<>();
        // Both billing types are queried in turn, details before purchases. Any StoreException
        // abandons the whole query and empties both maps. For example, if the inapp calls succeed
        // but getPurchases for subs is refused with code 6, the listener gets error 6 and two
        // empty maps.
        try {
            for (String type : new String[]{ProductCategory.INAPP, ProductCategory.SUBS}) {
                querySkuDetails(new ProductRequest(REQUEST_DETAILS, registry.getProductIdsForCategory(type)), type, details);
                purchases.putAll(queryPurchases(type));
            }
        } catch (StoreException e) {
            error = e.getError();
            details.clear();
            purchases.clear();
        }
        // error is reassigned above, so it is copied into a final variable for the anonymous
        // Runnable to capture.
        final BillingError result = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryReady(result, details, purchases);
            }
        });
    }

    private void querySkuDetails(ProductRequest request, String type, HashMap<String, JSONObject> out) throws StoreException {
        // A billing type with no ids in the registry, such as a catalogue without subscriptions,
        // makes no service call.
        if (request.productIds == null || request.productIds.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        // The ids are copied into an ArrayList, the type putStringArrayList takes.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(request.productIds));
        try {
            Bundle answer = service.getSkuDetails(API_VERSION, packageName, type, query);
            checkResponse(answer, "getSkuDetails");
            ArrayList<String> list = answer.getStringArrayList("DETAILS_LIST");
            if (list == null) {
                throw new StoreException(ERROR_BAD_RESPONSE, "sku details without DETAILS_LIST");
            }
            for (String json : list) {
                JSONObject item = new JSONObject(json);
                // Details are keyed by productId; an entry without one throws JSONException, which
                // fails the whole query as ERROR_BAD_RESPONSE.
                out.put(item.getString("productId"), item);
            }
        } catch (RemoteException e) {
            throw new StoreException(ERROR_REMOTE_EXCEPTION, "getSkuDetails failed", e);
        } catch (JSONException e) {
            throw new StoreException(ERROR_BAD_RESPONSE, "bad sku details", e);
        }
    }

    /**
     * Owned purchases of one billing type, sku to purchase data, following continuation tokens.
     */
    HashMap<String, JSONObject> queryPurchases(String type) throws StoreException {
        HashMap<String, JSONObject> owned = new HashMap<>();
        // A null token asks the service for the first page.
        String continuationToken = null;
        try {
            do {
                Bundle answer = service.getPurchases(API_VERSION, packageName, type, continuationToken);
                checkResponse(answer, "getPurchases");
                ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (data == null) {
                    throw new StoreException(ERROR_BAD_RESPONSE, "purchases without INAPP_PURCHASE_DATA_LIST");
                }
                for (String json : data) {
                    JSONObject purchase = new JSONObject(json);
                    // 0 purchased, 1 cancelled, 2 refunded
                    if (purchase.optInt("purchaseState", 0) == 0) {
                        owned.put(purchase.getString("productId"), purchase);
                    }
                }
                // Bundle.getString gives null when the key is absent, which ends the loop, as an
                // empty token does.
                continuationToken = answer.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            throw new StoreException(ERROR_REMOTE_EXCEPTION, "getPurchases failed", e);
        } catch (JSONException e) {
            throw new StoreException(ERROR_BAD_RESPONSE, "bad purchase data", e);
        }
        return owned;
    }

    /**
     * Asks the billing service for a buy intent and starts its checkout for a result that comes
     * back through handleActivityResult. A refused buy intent ends the flow at once.
     */
    void launchPurchaseFlow(Activity activity, StoreProduct product, String payload, PurchaseListener listener) {
        // A disposed helper makes no service call and posts -1008 to the listener.
        if (disposed) {
            finishPurchase(listener, new BillingError(ERROR_DISPOSED, "store helper disposed"), product, null);
            return;
        }
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, packageName, product.getProductId(),
                    product.getBillingType(), payload);
            int response = responseCode(answer);
            if (response != RESPONSE_OK) {
                // Only the cancel code is mapped. For example, response 1 becomes -1005, while
                // response 7 stays 7, which GateKeepClass answers by fetching the inventory again.
                int code = response == RESPONSE_USER_CANCELED ? ERROR_USER_CANCELLED : response;
                finishPurchase(listener, new BillingError(code, "buy intent refused"), product, null);
                return;
            }
            // A missing BUY_INTENT makes getIntentSender throw; the RuntimeException catch below
            // reports it as -1004.
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            // Set before starting checkout so that its result finds them.
            pendingPurchase = new ProductRequest(REQUEST_PURCHASE, product);
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // Only getBuyIntent throws RemoteException here, and it runs before the pending fields
            // are set, so nothing needs clearing.
            finishPurchase(listener, new BillingError(ERROR_REMOTE_EXCEPTION, "getBuyIntent failed"), product, null);
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            // Clears the state stored just above, so a stray result with request code 10001 is not
            // taken for this checkout.
            pendingPurchase = null;
            purchaseListener = null;
            finishPurchase(listener, new BillingError(ERROR_SEND_INTENT_FAILED, "checkout not started"), product, null);
        }
    }

    /**
     * Returns false when the result is not the checkout's, so the activity handles it itself.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE || pendingPurchase == null) {
            return false;
        }
        // The pending state is cleared before reporting, so each checkout is reported once.
        StoreProduct product = pendingPurchase.getProduct();
        PurchaseListener listener = purchaseListener;
        pendingPurchase = null;
        purchaseListener = null;

        // Missing result data is reported as -1002 whatever the result code is.
        if (data == null) {
            finishPurchase(listener, new BillingError(ERROR_BAD_RESPONSE, "no purchase data"), product, null);
            return true;
        }
        // A result without RESPONSE_CODE counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // RESULT_OK with code 0 is parsed below. RESULT_OK with another code passes that code on,
        // RESULT_CANCELED becomes -1005, and any other result code becomes -1006.
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            try {
                JSONObject purchase = new JSONObject(purchaseData);
                // A sku other than the one checked out is raised as JSONException, so it shares
                // the bad-data report.
                if (!product.getProductId().equals(purchase.getString("productId"))) {
                    throw new JSONException("purchase is for another sku");
                }
                // A purchase without a token is refused as -1007, since consume needs that token
                // later.
                if (purchase.optString("purchaseToken").isEmpty()) {
                    finishPurchase(listener, new BillingError(ERROR_MISSING_TOKEN, "purchase without token"), product, null);
                    return true;
                }
                finishPurchase(listener, null, product, purchase);
            } catch (JSONException | NullPointerException e) {
                finishPurchase(listener, new BillingError(ERROR_BAD_RESPONSE, "bad purchase data"), product, null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            finishPurchase(listener, new BillingError(response, "purchase failed"), product, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finishPurchase(listener, new BillingError(ERROR_USER_CANCELLED, "purchase cancelled"), product, null);
        } else {
            finishPurchase(listener, new BillingError(ERROR_UNKNOWN_PURCHASE_RESPONSE, "unknown purchase response"), product, null);
        }
        return true;
    }

    /**
     * Consumes a one-time purchase so it can be bought again. Runs on the calling thread.
     */
    void consume(StoreProduct product) throws StoreException {
        ProductRequest request = new ProductRequest(REQUEST_CONSUME, product);
        // The token is read from the product, where GateKeepClass stores it from the purchase
        // data.
        String token = request.getProduct().getPurchaseToken();
        if (token == null || token.isEmpty()) {
            throw new StoreException(ERROR_MISSING_TOKEN, "no purchase token for " + product.getProductId());
        }
        try {
            // consumePurchase answers with a bare response code, not a Bundle.
            int response = service.consumePurchase(API_VERSION, packageName, token);
            if (response != RESPONSE_OK) {
                // The service's refusal code becomes the StoreException's code.
                throw new StoreException(response, "consume refused");
            }
        } catch (RemoteException e) {
            throw new StoreException(ERROR_REMOTE_EXCEPTION, "consumePurchase failed", e);
        }
    }

    private void finishPurchase(final PurchaseListener listener, final BillingError error,
                                final StoreProduct product, final JSONObject purchase) {
        if (listener == null) {
            return;
        }
        // Always posted, even from the main thread, so the listener runs after the caller has
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(error, product, purchase);
            }
        });
    }

    private static void checkResponse(Bundle answer, String call) throws StoreException {
        int response = responseCode(answer);
        if (response != RESPONSE_OK) {
            throw new StoreException(response, call + " refused");
        }
    }

    /**
     * A null Bundle gives -1002 and a missing key counts as OK. Integer or Long values are taken,
     * with Long narrowed to int: a Long 7 gives 7. Any other type gives -1002.
     */
    private static int responseCode(Bundle answer) {
        if (answer == null) {
            return ERROR_BAD_RESPONSE;
        }
        Object code = answer.get("RESPONSE_CODE");
        if (code == null) {
            return RESPONSE_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return ERROR_BAD_RESPONSE;
    }
}
