/*
 * Turns referral level changes into unlocked products. grantRewards and restore decide which
 * reward tiers apply; each tier scans the freebies list for products whose reward point is 1 or 3,
 * records their product info and unlocks their first linked product through the gatekeeper.
 * Granted items build up for the life of the object, so getGrantedItems returns what has been
 * recorded so far, not just the latest grant.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.content.Context;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.FreebiesProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;

import java.util.ArrayList;

public class ReferralRewards implements RewardTracker {
    private static final String LOG_TAG = "";

    private ArrayList<String> grantedItems = new ArrayList<>();
    private FreebiesList freebiesList;
    private GateKeepClass gateKeeper;

    ReferralRewards(Context context) {
        this.gateKeeper = GateKeepClass.getInstance(context);
        this.freebiesList = FreebiesList.getInstance(context);
    }

    @Override
    public boolean grantRewards(int previousLevel, int currentLevel) {
        // From level 0, a current level of 1 or 2 unlocks tier 1, and 3 or more unlocks both
        // tiers. A current level of 0 or below unlocks nothing and returns false.
        if (previousLevel == 0) {
            if (currentLevel == 1 || currentLevel == 2) {
                unlockPoint1Rewards();
                return true;
            } else if (currentLevel >= 3) {
                unlockPoint1Rewards();
                unlockPoint3Rewards();
                return true;
            }
            return false;
        } else if (previousLevel == 1 || previousLevel == 2) {
            // From level 1 or 2 the call always reports a reward. For example, 2 to 2 re-unlocks
            // tier 1 and returns true.
            if (currentLevel >= 3) {
                unlockPoint1Rewards();
                unlockPoint3Rewards();
                return true;
            } else {
                unlockPoint1Rewards();
                return true;
            }
        }
        // Reached when the previous level is 3 or more, or negative: both tiers are unlocked and
        // true is returned, whatever the current level is.
        unlockPoint1Rewards();
        unlockPoint3Rewards();
        return true;
    }

    @Override
    public ArrayList<String> getGrantedItems() {
        return grantedItems;
    }

    @Override
    public void restore(int currentLevel) {
        Log.i(LOG_TAG, "restore: " + currentLevel);
        // Uses the same tier choice as a grant from level 0 but returns no result; a level of 0 or
        // below restores nothing.
        if (currentLevel == 1 || currentLevel == 2) {
            unlockPoint1Rewards();
        } else if (currentLevel >= 3) {
            unlockPoint1Rewards();
            unlockPoint3Rewards();
        }
    }

    private void unlockPoint1Rewards() {
        ArrayList<FreebiesProduct> freebiesProducts = freebiesList.getFreebiesProductList();
        for (FreebiesProduct RReward : freebiesProducts) {
            if (RReward.getRewardPoint().equalsIgnoreCase("1")) {
                addGrantedItem(RReward.getProductInfo());
                // Only the first entry of the linked products array is unlocked.
                gateKeeper.unlockProduct(RReward.getLinkedProducts()[0]);
            }
        }
    }

    private void unlockPoint3Rewards() {
        ArrayList<FreebiesProduct> freebiesProducts = freebiesList.getFreebiesProductList();
        for (FreebiesProduct RReward : freebiesProducts) {
            if (RReward.getRewardPoint().equalsIgnoreCase("3")) {
                addGrantedItem(RReward.getProductInfo());
                gateKeeper.unlockProduct(RReward.getLinkedProducts()[0]);
            }
        }
    }

    private void addGrantedItem(String item) {
        // Skips null info and items already recorded, so repeated grants or restores add no
        // duplicates.
        if (item != null && !grantedItems.contains(item)) {
            grantedItems.add(item);
        }
    }
}
