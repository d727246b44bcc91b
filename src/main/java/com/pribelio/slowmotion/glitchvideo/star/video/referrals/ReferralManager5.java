/*
 * Only stores a referral manager and a context passed to its constructor; it has no methods.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.content.Context;

class ReferralManager5 {
    final ReferralManager manager;
    final Context context;

    ReferralManager5(ReferralManager referralManager, Context cntx) {
        this.manager = referralManager;
        context = cntx;
    }
}
