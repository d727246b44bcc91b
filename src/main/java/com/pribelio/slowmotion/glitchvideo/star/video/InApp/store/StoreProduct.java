package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sellable item of the store catalogue. The catalogue fields come from the catalogue file;
 * price, purchase and unlock state are filled from the billing service and written with the store
 * objects. Gson reads and writes it (also as StoreProduct[]), so field names must stay.
 */
public class StoreProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Kinds of item an internal identifier belongs to. */
    public static final String KIND_THEME = "theme";
    public static final String KIND_FILTER = "filter";
    public static final String KIND_VIDEO_FX = "video_fx";
    public static final String KIND_AUDIO_FX = "audio_fx";
    public static final String KIND_MUSIC = "music";
    public static final String KIND_SLIDESHOW = "slideshow";
    public static final String KIND_WATERMARK = "watermark";
    public static final String KIND_SUBSCRIPTION = "subscription";

    @SerializedName("product_id")
    private String mProductId;
    /** Billing item type: "inapp" or "subs". */
    @SerializedName("billing_type")
    private String mBillingType;
    @SerializedName("kind")
    private String mKind;
    /** The app's numeric id of the theme, filter or effect this product sells; -1 for none. */
    @SerializedName("internal_id")
    private int mInternalIdentifier = -1;
    @SerializedName("product_name")
    private String mProductName;
    @SerializedName("sub_title")
    private String mSubTitle;
    @SerializedName("product_info")
    private String mProductInfo;
    /** Product ids whose purchase also grants this product (its pack, the offers of a plan). */
    @SerializedName("linked_products")
    private String[] mLinkedProducts;

    @SerializedName("price")
    private String mPrice;
    @SerializedName("price_currency_code")
    private String mPriceCurrencyCode;
    @SerializedName("price_amount_micros")
    private long mPriceAmountInMicros;
    @SerializedName("purchased")
    private boolean mPurchased;
    @SerializedName("purchase_date")
    private long mPurchaseDate;
    @SerializedName("purchase_token")
    private String mPurchaseToken;
    /** Unlocked for a while by a reward (referral, ad), not bought. */
    @SerializedName("unlocked")
    private boolean mUnlocked;

    public String getProductId() {
        return mProductId;
    }

    public String getBillingType() {
        return mBillingType;
    }

    public String getKind() {
        return mKind;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String[] getLinkedProducts() {
        return mLinkedProducts;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountInMicros() {
        return mPriceAmountInMicros;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public boolean isUnlocked() {
        return mUnlocked;
    }

    void setPriceDetails(String price, String currencyCode, long amountInMicros) {
        mPrice = price;
        mPriceCurrencyCode = currencyCode;
        mPriceAmountInMicros = amountInMicros;
    }

    void setPurchase(boolean purchased, long purchaseDate, String purchaseToken) {
        mPurchased = purchased;
        mPurchaseDate = purchaseDate;
        mPurchaseToken = purchaseToken;
    }

    void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    /**
     * Takes the last known price and reward unlock from a written store object. Purchase state is
     * not taken: it comes from the billing service alone.
     */
    void copyStateFrom(StoreProduct saved) {
        setPriceDetails(saved.mPrice, saved.mPriceCurrencyCode, saved.mPriceAmountInMicros);
        mUnlocked = saved.mUnlocked;
    }
}
