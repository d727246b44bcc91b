package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

class ReferralManager1 {
    final ReferralManager manager;

    ReferralManager1(ReferralManager manager) {
        this.manager = manager;
    }
}
