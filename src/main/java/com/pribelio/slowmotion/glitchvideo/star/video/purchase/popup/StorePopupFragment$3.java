package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the store popup, notifying its dismiss listener.
 */
class StorePopupFragment$3 implements DialogInterface.OnClickListener {
    final StorePopupFragment this$0;

    StorePopupFragment$3(StorePopupFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this$0.closePopup();
    }
}
