/*
 * Exercises InAppMessenger and SubscriptionOffers, which keep offers as JSON entries stored
 * through ActivityLayoutHelper under "key_new_store_entry" plus a slot number and encoded with
 * StringCodec. In these tests an offer of iam_type n is read back from slot n. Each test starts
 * from fresh singletons and unpaid billing. The tests cover one pop-up offer from showing through
 * dismissal, deep link and expiry, the suppression of a plan offer for a subscriber, and the
 * loyalty tiers picked from an amount spent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidBilling;
import com.globaldelight.multimedia.utils.StringCodec;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppMessengerTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Setting each class's private static "instance" field to null makes the next getInstance
        // build a new object for this test's activity. getDeclaredField throws
        // NoSuchFieldException if a class has no such field.
        for (Class<?> type : new Class<?>[]{InAppMessenger.class, GateKeepClass.class, InAppBillingService.class, ActivityLayoutHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PaidBilling.setPaid(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        PaidBilling.setPaid(false);
    }

    /**
     * Decodes the raw string in the given slot, the same form the messenger writes. The tests
     * treat null or empty as meaning the entry was deleted.
     */
    private String stored(int slot) {
        return StringCodec.getInstance().decode(ActivityLayoutHelper.getInstance(activity).getString("key_new_store_entry" + slot));
    }

    @Test
    public void offerShowsOnceItsLinkOpensItsTargetAndAnExpiredOneIsDropped() throws Exception {
        // storeEntry returns true when it accepts the JSON. The next checkForIam shows the offer
        // as a dialog titled with iam_title.
        assertTrue(InAppMessenger.storeEntry("{\"iam_type\":2,\"iam_target\":\"store\",\"iam_title\":\"New themes\",\"iam_validity\":3}"));
        InAppMessenger.getInstance().checkForIam(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New themes", ((TextView) dialog.findViewById(R.id.new_entry_title)).getText().toString());

        // Cancelling closes the dialog and marks the offer as seen. A second checkForIam therefore
        // creates no new dialog, and getLatestDialog still returns this one.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        InAppMessenger.getInstance().checkForIam(activity);
        assertEquals(dialog, ShadowDialog.getLatestDialog()); // seen: not shown again

        // a new offer's buy link opens its deep-link target and the offer is used up
        assertTrue(InAppMessenger.storeEntry("{\"iam_type\":2,\"iam_target\":\"slideshow\",\"iam_validity\":3}"));
        InAppMessenger.getInstance().checkForIam(activity);
        dialog = ShadowDialog.getLatestDialog();
        // The deep link of an offer targeting "slideshow" starts AASlideshowActivity, closes the
        // dialog and empties slot 2.
        dialog.findViewById(R.id.iam_deep_link).performClick();
        assertEquals(AASlideshowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        assertTrue(stored(2) == null || stored(2).isEmpty());

        // an offer whose validity ended is deleted when read, and not shown
        JSONObject expired = new JSONObject("{\"iam_type\":2,\"iam_target\":\"store\",\"key_is_notified\":false}");
        // An iam_validity one minute (60 000 ms) before now is a time already past. The entry is
        // written straight into slot 2 with StringCodec encoding, without going through
        // storeEntry.
        expired.put("iam_validity", System.currentTimeMillis() - 60_000);
        ActivityLayoutHelper.getInstance(activity).putString("key_new_store_entry2", StringCodec.getInstance().encode(expired.toString()));
        InAppMessenger.getInstance().checkForIam(activity);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(stored(2) == null || stored(2).isEmpty());
    }

    @Test
    public void subscriberIsNotShownThePlanOffer() throws Exception {
        // The six-month subscription is bought and fetched, with the looper idled, before the
        // offer is checked, so GateKeepClass already knows the user holds that plan.
        PaidBilling.setPaid(true);
        PaidBilling.addPurchase("subs", StoreConstants.SKU_6_MONTHS);
        GateKeepClass.getInstance(activity).fetchProductInfo();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(InAppMessenger.storeEntry("{\"iam_type\":0,\"iam_target\":\"" + StoreConstants.SKU_6_MONTHS
                + "_offer50\",\"iam_title\":\"Half price\",\"iam_validity\":0}"));
        InAppMessenger.getInstance().checkForIam(activity);
        // No dialog appears for an offer on the plan already held, yet the entry stays stored with
        // key_is_notified set to true.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(new JSONObject(stored(0)).getBoolean("key_is_notified"));
    }

    @Test
    public void loyaltyTierFollowsTheSpentAmount() throws Exception {
        // A spend of 6.0 with no yearly packs puts the offer50 tier on both plans, in slots 0 and
        // 1. Afterwards needsOfferUpdate reports that nothing is left to update.
        assertTrue(SubscriptionOffers.showLoyaltyOffers(activity, 6.0, new JSONArray()));
        assertEquals(StoreConstants.SKU_6_MONTHS + "_offer50", new JSONObject(stored(0)).getString("iam_target"));
        assertEquals(StoreConstants.SKU_12_MONTHS + "_offer50", new JSONObject(stored(1)).getString("iam_target"));
        assertFalse(SubscriptionOffers.needsOfferUpdate(activity));

        // 20.00 less one yearly music pack (16.99) leaves 3.01
        assertTrue(SubscriptionOffers.showLoyaltyOffers(activity, 20.0, new JSONArray("[\"Music 1 year\"]")));
        // The remaining 3.01 lands in the offer25 tier, between the 6.0 that earned offer50 and
        // the 1.0 below that earns offer10.
        assertEquals(StoreConstants.SKU_6_MONTHS + "_offer25", new JSONObject(stored(0)).getString("iam_target"));

        assertTrue(SubscriptionOffers.showLoyaltyOffers(activity, 1.0, new JSONArray()));
        assertEquals(StoreConstants.SKU_12_MONTHS + "_offer10", new JSONObject(stored(1)).getString("iam_target"));
        assertTrue(new JSONObject(stored(1)).getBoolean("key_is_notified")); // loyalty entries never pop up

        // With "pro 1 year" among the purchases, even a spend of 30.0 produces no loyalty offer,
        // and the call returns false.
        assertFalse(SubscriptionOffers.showLoyaltyOffers(activity, 30.0, new JSONArray("[\"pro 1 year\"]")));
    }
}
