/*
 * Checks that ReferralRewards.grantRewards unlocks level freebies in the GateKeepClass store.
 * Clearing both singletons first gives a store with nothing owned. The second grant adds only the
 * new level's item, and a later lockProduct removes it again. Each grant counts as an unlock,
 * never as a purchase.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReferralRewardsTest {

    @Test
    public void referralLevelsUnlockTheirFreebiesThroughTheStore() throws Exception {
        for (Class<?> type : new Class<?>[]{GateKeepClass.class, InAppBillingService.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        GateKeepClass store = GateKeepClass.getInstance(context);
        ReferralRewards rewards = new ReferralRewards(context);
        // Nothing is owned at the start, so every later ownership comes from grantRewards.
        assertFalse(store.isAudioIAOwned(3));

        assertTrue(rewards.grantRewards(0, 1)); // first referral: the level-1 freebie only
        assertTrue(store.isAudioIAOwned(3));
        assertFalse(store.isVideoIAOwned(6));

        // Moving from 1 to 3 grants only the new level. The granted list below has two entries, so
        // the level-1 item is not granted a second time.
        assertTrue(rewards.grantRewards(1, 3)); // third referral adds the level-3 freebie
        assertTrue(store.isVideoIAOwned(6));
        assertEquals(Arrays.asList("Chipmunk Sound FX", "Colour Visual FX"), rewards.getGrantedItems());

        // The SKU is built from the store prefix plus the item name, and locking it takes back
        // just that freebie.
        store.lockProduct(StoreConstants.SKU_PREFIX + "audio_fx_chipmunk");
        assertFalse(store.isAudioIAOwned(3));
        assertFalse(store.hasAnyPurchase()); // rewards are unlocks, not purchases
    }
}
