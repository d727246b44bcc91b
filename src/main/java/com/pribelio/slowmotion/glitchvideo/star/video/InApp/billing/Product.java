package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

/**
 * A sku as the billing service knows it. The category id is the billing item type ("inapp" or
 * "subs"), which every service call for this sku must name.
 */
public class Product {
    private final String productId;
    private final String categoryId;

    public Product(String productId, String categoryId) {
        this.productId = productId;
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
