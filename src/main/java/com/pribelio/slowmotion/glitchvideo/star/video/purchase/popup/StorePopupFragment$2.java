package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.content.DialogInterface;

import com.pribelio.slowmotion.glitchvideo.star.video.customui.PopupDialogs;

/**
 * Dialog button handler that shows the PopupDialogs dialog, then closes the store popup.
 */
class StorePopupFragment$2 implements DialogInterface.OnClickListener {
    final StorePopupFragment this$0;

    StorePopupFragment$2(StorePopupFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PopupDialogs.showDialog(this$0.getContext());
        this$0.closePopup();
    }
}
