/*
 * Checks the regional free-product manager against the preferences it reads. It covers which of
 * the app's product ids the region makes free, when a reward is due based on the saved-video
 * count, and whether an ad unlock is recorded for the current product.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegionalProductManagerTest {

    @Test
    public void freeProductsRewardCadenceAndAdUnlockBadge() throws Exception {
        // Clears the private static field sharedInstance by reflection, so the call below does not
        // return a manager left over from an earlier test.
        Field field = RegionalProductManager.class.getDeclaredField("sharedInstance");
        field.setAccessible(true);
        field.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        RegionalProductManager manager = RegionalProductManager.getSharedInstance(context);

        // the region's free list names store products; the callers ask by the app's own ids
        assertTrue(manager.isProductAvailable(context, 6));   // rgb split
        assertTrue(manager.isProductAvailable(context, 510)); // blockbuster filter
        assertFalse(manager.isProductAvailable(context, 402));
        assertTrue(manager.hasRegionFlag());

        AppUtils.getPreferences(context).edit().putInt("no_of_videos_saved", 3).commit();
        // Three saved videos are not enough for a reward, but four are.
        assertFalse(manager.isRewardDue(context));
        AppUtils.getPreferences(context).edit().putInt("no_of_videos_saved", 4).commit();
        assertTrue(manager.isRewardDue(context));

        UnlockedProductsManager unlocks = manager.getUnlockManager();
        unlocks.setCurrentProduct(GateKeepClass.getInstance(context).getProductForID(StoreConstants.SKU_PREFIX + "flicker"));
        // Flicker is made the current product before the test asks about id 12.
        assertFalse(unlocks.hasWatchedAdFor(12)); // no ad watched yet
        AppUtils.getPreferences(context).edit().putBoolean("did_watch_ad", true).commit();
        assertTrue(unlocks.hasWatchedAdFor(12));
        // Clearing the unlocked products removes the ad unlock, even though did_watch_ad is still
        // set to true.
        unlocks.clearUnlockedProducts();
        assertFalse(unlocks.hasWatchedAdFor(12));
    }
}
