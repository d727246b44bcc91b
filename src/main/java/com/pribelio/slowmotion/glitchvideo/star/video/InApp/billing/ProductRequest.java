/*
 * Holds one store request: a kind code plus either a single StoreProduct or a list of product ids.
 * Which one is set depends on the constructor used, and the other stays null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;

import java.util.List;

public class ProductRequest {
    public int kind = -1;
    private StoreProduct product;
    public List<String> productIds;

    public StoreProduct getProduct() {
        return this.product;
    }

    public ProductRequest(int kind, StoreProduct product) {
        this.product = product;
        this.kind = kind;
    }

    public ProductRequest(int kind, List<String> productIds) {
        this.productIds = productIds;
        this.kind = kind;
    }
}
