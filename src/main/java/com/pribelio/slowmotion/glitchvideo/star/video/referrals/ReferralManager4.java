package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import referral.ReferralService;

/** Hands the level of the last check and the referral service's count to the reward callback. */
class ReferralManager4 implements ReferralService.CountListener {
    final ReferralManager manager;
    final ReferralManager.RewardCallback callback;

    ReferralManager4(ReferralManager referralManager, ReferralManager.RewardCallback cb) {
        this.manager = referralManager;
        callback = cb;
    }

    @Override
    public void onCount(int referrals) {
        int prevLevel = manager.rewardLevel;
        manager.pendingLevel = referrals;
        manager.rewardLevel = referrals;
        callback.onRewardCheck(prevLevel, referrals);
    }
}
