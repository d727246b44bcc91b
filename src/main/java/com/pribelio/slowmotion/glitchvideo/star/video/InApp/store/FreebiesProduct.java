/*
 * Gson-mapped referral reward entry, filled from the catalogue and from the saved freebies file.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A referral reward: reaching rewardPoint referrals unlocks the first of its linked products.
 */
public class FreebiesProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The JSON keys are snake_case; the reward point is kept as a string, so callers must parse it
     * themselves.
     */
    @SerializedName("reward_point")
    private String mRewardPoint;
    @SerializedName("product_info")
    private String mProductInfo;
    @SerializedName("linked_products")
    private String[] mLinkedProducts;

    public String getRewardPoint() {
        return mRewardPoint;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }
}
