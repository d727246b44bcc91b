/*
 * Handles the count loaded for restoreIfNeeded: it records the count as pendingLevel and has the
 * reward tracker unlock the tiers that count reaches.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import referral.ReferralService;

/** Restores the rewards of the referral service's count and answers the restore. */
class ReferralManager3 implements ReferralService.CountListener {
    final ReferralManager manager;
    final ReferralManager.RestoreListener listener;

    ReferralManager3(ReferralManager referralManager, ReferralManager.RestoreListener cb) {
        this.manager = referralManager;
        listener = cb;
    }

    @Override
    public void onCount(int referrals) {
        manager.pendingLevel = referrals;
        manager.rewardTracker.restore(referrals);
        // Reports restored only for a positive count; with 0 the tracker's restore unlocks
        // nothing.
        listener.isRestored(referrals > 0);
    }
}
