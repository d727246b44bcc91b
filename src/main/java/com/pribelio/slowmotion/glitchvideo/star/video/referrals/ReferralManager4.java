package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

class ReferralManager4 {
    final ReferralManager manager;
    final ReferralManager.RewardCallback callback;

    ReferralManager4(ReferralManager referralManager, ReferralManager.RewardCallback cb) {
        this.manager = referralManager;
        callback = cb;
    }
}
