/*
 * Receives the count loaded by refreshState and stores it only as the manager's pendingLevel; it
 * grants nothing and leaves rewardLevel as it is.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import referral.ReferralService;

/** Takes the referral service's count for refreshState. */
class ReferralManager1 implements ReferralService.CountListener {
    final ReferralManager manager;

    ReferralManager1(ReferralManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCount(int referrals) {
        manager.pendingLevel = referrals;
    }
}
