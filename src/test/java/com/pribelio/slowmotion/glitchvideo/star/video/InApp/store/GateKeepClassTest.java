/*
 * Drives GateKeepClass purchases against InAppBillingService, with PaidBilling deciding whether
 * purchases complete. setUp clears both singletons and starts unpaid. It then installs a callback
 * that appends each store event to events as a string, so tests can assert on the last one.
 * fetch() requests product info and idles the main looper so the answer arrives before any
 * assertion. The three tests cover an unpaid purchase ending in failure, a paid pack bought
 * through the checkout IntentSender, and a trial that stops counting once billing lists nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GateKeepClassTest {
    /**
     * Product ids are this prefix plus a product name, for example SKU + "theme_haunted".
     */
    private static final String SKU = StoreConstants.SKU_PREFIX;

    private Activity activity;
    private GateKeepClass store;
    /**
     * Filled in call order with entries such as "fetched:true", "purchase:<id>", "consumed:<id>",
     * "error" or "failed:<code>".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSingleton(GateKeepClass.class);
        resetSingleton(InAppBillingService.class);
        PaidBilling.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = GateKeepClass.getInstance(activity);
        store.setHelperCallback(new StoreHelper.IUIStoreCallback() {
            public void onStoreInfoFetchComplete(boolean success) { events.add("fetched:" + success); }
            public void onPurchase(StoreProduct product) { events.add("purchase:" + product.getProductId()); }
            public void onConsumed(StoreProduct product) { events.add("consumed:" + product.getProductId()); }
            public void onError(StoreProduct product) { events.add("error"); }
            public void onFailed(StoreProduct product, int code) { events.add("failed:" + code); }
            public Context getContext() { return activity; }
        });
        store.setUpStoreHelper(activity);
    }

    @After
    public void tearDown() {
        PaidBilling.setPaid(false);
    }

    /**
     * Nulls the private static "instance" field so the next getInstance creates a fresh object. It
     * throws if the class has no such field.
     */
    static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void fetch() {
        store.fetchProductInfo();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndUnlocksNothing() {
        fetch();
        assertEquals("$0.99", store.getProductForID(SKU + "theme_haunted").getPrice());
        assertTrue(store.isThemeOwned(401)); // no product sells it
        assertFalse(store.isThemeOwned(402));

        store.purchaseProduct(store.getProductForID(SKU + "theme_haunted"), "Store");
        shadowOf(Looper.getMainLooper()).idle();

        // An unpaid purchase reports failure code -1005 and shows the purchase_not_completed
        // toast. It starts no checkout IntentSender, unlocks nothing, and leaves ads on.
        assertEquals("failed:-1005", events.get(events.size() - 1));
        assertEquals(activity.getString(com.pribelio.slowmotion.glitchvideo.star.video.R.string.purchase_not_completed),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(store.isThemeOwned(402));
        assertFalse(store.hasAnyPurchase());
        assertTrue(store.shouldShowAds());
    }

    @Test
    public void paidPackPurchaseUnlocksItsFiltersOnly() throws Exception {
        PaidBilling.setPaid(true);
        fetch();
        store.purchaseProduct(store.getProductForID(SKU + "filter_pack"), "Store");

        // the checkout screen of the billing service answers with the intent it was started with
        ShadowActivity.IntentSenderRequest checkout = shadowOf(activity).getLastIntentSenderRequest();
        // Sending the IntentSender makes Robolectric record the started Intent on the application.
        // That Intent is passed back to handleActivityResult with the same request code, and true
        // means GateKeepClass accepted it.
        checkout.send();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(store.handleActivityResult(checkout.requestCode, Activity.RESULT_OK, answer));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("purchase:" + SKU + "filter_pack", events.get(events.size() - 1));
        // The filter pack unlocks filters 510 and 512, but not theme 402 and not the subscription.
        assertTrue(store.isFilterOwned(510));
        assertTrue(store.isFilterOwned(512));
        assertFalse(store.isThemeOwned(402));
        assertFalse(store.isSubscribedToVizmato());
    }

    @Test
    public void trialCountsAsProUntilTheBillingServiceStopsListingIt() {
        PaidBilling.setPaid(true);
        // The trial is recorded before the first fetch, so that fetch already lists it.
        PaidBilling.addPurchase("subs", StoreConstants.SKU_TRIAL_12_MONTHS);
        fetch();
        assertTrue(store.isSubscribedToTrial());
        assertTrue(store.isThemeOwned(402));
        assertTrue(store.isVideoIAOwned(10));
        assertFalse(store.isSlideshowProOwned(0)); // its own product, not part of pro
        assertFalse(store.shouldShowAds());

        PaidBilling.setPaid(false); // trial over: the service lists nothing
        // resetReceiptValidation makes GateKeepClass query purchases again. Once the looper runs,
        // the empty answer clears the trial and the themes it unlocked.
        store.resetReceiptValidation();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(store.isSubscribedToTrial());
        assertFalse(store.isThemeOwned(402));
    }
}
