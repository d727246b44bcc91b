/*
 * Contract for granting, listing and restoring referral rewards, implemented by ReferralRewards.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import java.util.ArrayList;

public interface RewardTracker {
    boolean grantRewards(int referrals, int prevReferrals);

    ArrayList<String> getGrantedItems();

    void restore(int referrals);
}
