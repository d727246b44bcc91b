package com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;

/**
 * Fields are filled by code in this package; timestamp and type start at 0.
 */
class OfferEntry {
    String title;
    String productKey;
    String description;
    String buttonText;
    String imageUrl;
    boolean notified;
    String actionUrl;
    StoreProduct storeProduct;
    long timestamp = 0;
    long type = 0;

    /**
     * True while type is below 2, e.g. for 0 and 1.
     */
    boolean isLimited() {
        return type < 2;
    }
}
