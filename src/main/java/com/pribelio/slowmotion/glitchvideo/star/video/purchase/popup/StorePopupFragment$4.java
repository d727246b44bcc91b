package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, such as by back press, also closes the store popup.
 */
class StorePopupFragment$4 implements DialogInterface.OnCancelListener {
    final StorePopupFragment this$0;

    StorePopupFragment$4(StorePopupFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this$0.closePopup();
    }
}
