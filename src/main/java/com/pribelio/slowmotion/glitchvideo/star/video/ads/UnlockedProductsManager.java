/*
 * Records reward-unlocked products in preferences in two forms. One is an id array stored as a
 * size key plus indexed entries under keyPrefix; the other is a Gson JSON list of StoreProduct
 * under Unlocked_Products. grantRewards and setCurrentProduct both call saveArray and then
 * saveUnlockedProducts, and when currentProduct has linked products both steps strip those ids.
 * lockProductsAfterSession reads the id array back and locks each id through the gatekeeper.
 * clearUnlockedProducts writes an empty JSON list and rewrites the id array through saveArray.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.referrals.RewardTracker;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnlockedProductsManager implements RewardTracker {
    private static final String logTag = "";


    /**
     * The product grantRewards unlocks; nothing is granted while this is null.
     */
    private StoreProduct rewardedProduct = null;
    /**
     * The linked products of this product decide which ids saveArray and saveUnlockedProducts
     * remove.
     */
    private StoreProduct currentProduct;
    private GateKeepClass gateKeep;
    private SharedPreferences prefs;


    private static String keyPrefix = "";
    private static String unlockedKey = "Unlocked_Products";

    UnlockedProductsManager(Context context) {
        gateKeep = GateKeepClass.getInstance(context);
        prefs = AppUtils.getPreferences(context);
    }

    @Override
    public boolean grantRewards(int type, int amount) {
        if (getRewardedProduct() != null) {
            gateKeep.unlockProduct(getRewardedProduct().getProductId());
            Log.i(logTag, "execute: " + getRewardedProduct().getProductId());

            String rewardedFeatures[] = {};

            saveArray(rewardedFeatures, keyPrefix);
            saveUnlockedProducts(getRewardedProduct());
            return true;
        }

        return false;
    }

    @Override
    public void restore(int rewardType) {
    }

    @Override
    public ArrayList<String> getGrantedItems() {
        // Entries missing from preferences come back as null in this list.
        List<String> unlockedProducts = Arrays.asList(loadArray(keyPrefix));
        ArrayList<String> recentlyRewardedProduct = new ArrayList<>(unlockedProducts);
        Log.w(logTag, "recentlyRewardedProduct: " + recentlyRewardedProduct.toString());
        return recentlyRewardedProduct;
    }

    public void lockProductsAfterSession() {
        for (String productId : getGrantedItems()) {
            Log.i(logTag, "lockProductsAfterOneSession: " + productId);
            gateKeep.lockProduct(productId);
        }
    }

    /**
     * The product must be stored before the two saves because both of them read currentProduct to
     * decide what to remove.
     */
    public void setCurrentProduct(StoreProduct currentProduct) {
        this.currentProduct = currentProduct;
        String[] reset = {};
        saveArray(reset, keyPrefix);
        saveUnlockedProducts(currentProduct);
    }

    public void clearUnlockedProducts() {
        String[] reset = {};
        saveArray(reset, keyPrefix);
        Gson gson = new Gson();
        String json = gson.toJson(new ArrayList<StoreProduct>());
        prefs.edit().putString(unlockedKey, json).apply();
    }

    /**
     * True only when the did_watch_ad preference is set and some stored unlocked product has this
     * internal identifier. That flag is a single global value, not tracked per product.
     */
    public boolean hasWatchedAdFor(int productId) {

        if (getUnlockedProducts() != null) {
            for (StoreProduct product : getUnlockedProducts()) {
                if (prefs.getBoolean("did_watch_ad", false) &&
                        product.getInternalIdentifier() == productId) {
                    return true;
                }
            }
        }

        return false;
    }

    private StoreProduct getRewardedProduct() {
        return rewardedProduct;
    }

    /**
     * Loads the stored ids, drops any that are linked products of currentProduct, then appends
     * array[0] if it is absent; any later entries of array are ignored. For example, stored [a, b]
     * with linked {b} and array [c] writes [a, c]. It reads from keyPrefix but writes under
     * arrayName, and every caller passes keyPrefix.
     */
    private void saveArray(String[] array, String arrayName) {
        String[] oldArray = loadArray(keyPrefix);
        List<String> unlockedProducts = new ArrayList<>(Arrays.asList(oldArray));

        //If we have found our product and
        //current product linked with parent then
        //remove all parent products from unlocked list
        if (currentProduct != null && currentProduct.getLinkedProducts() != null) {
            for (String productId : currentProduct.getLinkedProducts()) {
                // remove(Object) drops only the first occurrence of each linked id.
                if (unlockedProducts.contains(productId)) {
                    unlockedProducts.remove(productId);
                }
            }
        }

        String[] newArray = unlockedProducts.toArray(new String[0]);

        List<String> savedProducts = new ArrayList<>();
        if (newArray.length != 0) {
            savedProducts = new ArrayList<>(Arrays.asList(newArray));
        }

        Log.i(logTag, "saveArray: List   " + savedProducts.toString());

        if (array.length > 0) {
            Log.i(logTag, "saveArray: Array   " + array[0]);

            if (!savedProducts.contains(array[0])) {
                savedProducts.add(array[0]);
            }
        }

        array = savedProducts.toArray(new String[0]);

        SharedPreferences.Editor editor = prefs.edit();
        // Entries at indexes beyond the new size stay in preferences, but loadArray never reads
        // past the size key.
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putString(arrayName + "_" + i, array[i]);
        }
        editor.apply();
    }

    /**
     * A missing size key reads as 0 and gives an empty array; a missing entry reads as null.
     */
    private String[] loadArray(String arrayName) {
        int size = prefs.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString(arrayName + "_" + i, null);
        }

        return array;
    }

    /**
     * When currentProduct has linked products, it keeps the stored products whose ids are not
     * linked and leaves storeProduct out. Otherwise it appends storeProduct to the stored list,
     * even when the product is already there. For example, stored [A, B] with linked {B} becomes
     * [A].
     */
    private void saveUnlockedProducts(StoreProduct storeProduct) {
        List<StoreProduct> productList = getUnlockedProducts();
        List<StoreProduct> unlockedProducts = new ArrayList<>();


        //If we have found our product and
        //current product linked with parent then
        //remove all parent products from unlocked list

        if (currentProduct != null && currentProduct.getLinkedProducts() != null) {
            int listSize = productList.size();
            List<String> linkedProducts = Arrays.asList(currentProduct.getLinkedProducts());

            for (int i = 0; i < listSize; i++) {
                if (!linkedProducts.contains(productList.get(i).getProductId())) {
                    unlockedProducts.add(productList.get(i));
                }
            }
        } else {
            unlockedProducts.addAll(productList);
            unlockedProducts.add(storeProduct);
        }

        Gson gson = new Gson();
        String json = gson.toJson(unlockedProducts);
        prefs.edit().putString(unlockedKey, json).apply();
    }

    /**
     * A missing key gives a null JSON string, which Gson turns into null, and the method returns
     * an empty list. A non-empty result is a fixed-size Arrays.asList view, which callers copy
     * before changing.
     */
    private List<StoreProduct> getUnlockedProducts() {
        Gson gson = new Gson();
        String json = prefs.getString(unlockedKey, null);
        StoreProduct[] productList = gson.fromJson(json, StoreProduct[].class);
        List<StoreProduct> response = new ArrayList<>();
        if (productList != null && productList.length > 0) {
            response = Arrays.asList(productList);
        }

        return response;
    }
}
