package com.pribelio.slowmotion.glitchvideo.star.video.purchase;

/**
 * Contract for a view that shows a purchase prompt for one product id and price, and hides it.
 */
public interface PurchaseDialogView {
    void showPurchaseDialog(String productId, int price);
    void hidePurchaseDialog();
}
