/*
 * Keeps products and categories in two maps keyed by their ids, so looking up a product is a
 * direct map hit.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductRegistry {
    Map<String, ProductCategory> categories = new HashMap<>();
    Map<String, Product> products = new HashMap<>();

    public Product getProduct(String productId) {
        return products.get(productId);
    }

    public boolean hasProduct(String productId) {
        return products.containsKey(productId);
    }

    /**
     * Scans every product; result order follows HashMap iteration, and each product's category id
     * must be non-null.
     */
    public List<String> getProductIdsForCategory(String categoryId) {
        List<String> productIds = new ArrayList<>();
        for (Product product : products.values()) {
            if (product.getCategoryId().equals(categoryId)) {
                productIds.add(product.getProductId());
            }
        }
        return productIds;
    }

    public void addCategory(ProductCategory categoryObject) {
        categories.put(categoryObject.getCategoryId(), categoryObject);
    }

    /**
     * A product whose id is already present replaces the old one.
     */
    public void addProduct(Product productObject) {
        products.put(productObject.getProductId(), productObject);
    }

    /**
     * Returns the live map, so changes to it change the registry.
     */
    public Map<String, ProductCategory> getCategories() {
        return categories;
    }
}
