/*
 * Describes one store category read from JSON with Gson. SerializedName maps JSON keys to fields,
 * and category and product_list match by field name. product_list holds product ids, while the
 * linked StoreProduct list comes from the constructor or setChildList. A collapsed or expanded
 * state is kept for display.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.modelstore;

import com.google.gson.annotations.SerializedName;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;

import java.io.Serializable;
import java.util.ArrayList;

public class StoreCategory implements Serializable{
    /**
     * State values stored in state; a category starts collapsed.
     */
    private static final int COLLAPSED = 0;
    private static final int EXPANDED_VIEW = 1;

    String category;
    @SerializedName("color_code")
    private String mColorCode = null;
    /**
     * Product ids from JSON; getChildID returns this array itself.
     */
    String[] product_list;
    /**
     * Filled by the constructor or setChildList, not from the product_list ids.
     */
    ArrayList<StoreProduct> mLinkedProductId = null;

    private int state = COLLAPSED;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @SerializedName("_id")
    int _id;

    @SerializedName("inapps_id")
    private int mInAppId;
    @SerializedName("bg_img")
    private String mImageName;
    @SerializedName("mProductInfo")
    private String mDescription;
    @SerializedName("mCategoryInfo")
    private String mCategoryInfo;


    /**
     * Sets only the name and linked products; the JSON-mapped fields stay at their defaults.
     */
    public StoreCategory(String category, ArrayList<StoreProduct> linked_product_id) {
        this.category = category;
        this.mLinkedProductId = linked_product_id;
    }

    public String getCategoryInfo() {
        return mCategoryInfo;
    }

    public String getCategoryName() {
        return category;
    }

    public ArrayList<StoreProduct> getChildList() {
        return mLinkedProductId;
    }

    public void setChildList(ArrayList<StoreProduct> linked_product_id) {
        this.mLinkedProductId = linked_product_id;
    }

    public String[] getChildID() {
        return product_list;
    }


    public String getImageKey() {
        return mImageName;
    }

    public String getColorCode() {
        return mColorCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getInAppId() {
        return mInAppId;
    }

    public int getId(){
        return _id;
    }
}
