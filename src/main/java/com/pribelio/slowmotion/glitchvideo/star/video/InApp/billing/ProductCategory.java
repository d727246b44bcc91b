package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

/**
 * A billing item type: "inapp" for one-time products, "subs" for subscriptions.
 */
public class ProductCategory {
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    private final String categoryId;

    public ProductCategory(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
