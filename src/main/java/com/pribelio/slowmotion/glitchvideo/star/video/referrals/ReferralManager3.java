package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

class ReferralManager3 {
    final ReferralManager manager;
    final ReferralManager.RestoreListener listener;

    ReferralManager3(ReferralManager referralManager, ReferralManager.RestoreListener cb) {
        this.manager = referralManager;
        listener = cb;
    }
}
