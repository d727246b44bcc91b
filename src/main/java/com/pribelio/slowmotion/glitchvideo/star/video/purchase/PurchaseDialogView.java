package com.pribelio.slowmotion.glitchvideo.star.video.purchase;

/**
 * Contract for a view that shows a purchase prompt for one item (by its title) and price, and hides it.
 */
public interface PurchaseDialogView {
    void showPurchaseDialog(String title, int price);
    void hidePurchaseDialog();
}
