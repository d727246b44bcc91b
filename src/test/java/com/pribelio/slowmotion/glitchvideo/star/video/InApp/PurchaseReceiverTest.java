/*
 * Checks that a registered PurchaseReceiver answers the billing PURCHASES_UPDATED broadcast by
 * refreshing what GateKeepClass reports as owned, and ignores it once unregistered. The test
 * switches billing to paid, records an in-app purchase of the blockbuster filter SKU, and reads
 * filter 510 before and after each broadcast. After every send it idles the main looper, so the
 * queued broadcast is delivered before the assertion runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseReceiverTest {

    @After
    public void tearDown() {
        // setPaid(false) also clears the recorded purchases, so the static billing state does not
        // carry into the next test.
        PaidBilling.setPaid(false);
    }

    @Test
    public void billingBroadcastRefreshesWhatIsOwnedUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        PurchaseReceiver receiver = new PurchaseReceiver(context);
        receiver.register();
        PaidBilling.setPaid(true);
        PaidBilling.addPurchase("inapp", StoreConstants.SKU_PREFIX + "filter_blockbuster");
        // The purchase is recorded, but nothing has refreshed GateKeepClass yet, so filter 510
        // still reads as not owned.
        assertFalse(GateKeepClass.getInstance(context).isFilterOwned(510));

        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // Robolectric delivers broadcasts on the main looper, so without this idle the receiver
        // would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GateKeepClass.getInstance(context).isFilterOwned(510));

        receiver.unregister();
        PaidBilling.setPaid(false); // the purchase is gone, but nobody listens any more
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Filter 510 stays owned because no receiver refreshed GateKeepClass after the purchases
        // were dropped.
        assertTrue(GateKeepClass.getInstance(context).isFilterOwned(510));
    }
}
