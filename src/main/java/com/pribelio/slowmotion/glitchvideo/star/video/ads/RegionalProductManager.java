/*
 * Answers region-dependent questions by matching the current country code against a list of
 * CountryMap entries: which products are available, when a reward is due and whether the region is
 * flagged. The singleton starts with code ROW and a single ROW map built from freeProductIds, with
 * interval 2 and the flag set. CountryCodeCallback later replaces the code while holding lock. The
 * query methods scan for entries whose code matches ignoring case, and return false when nothing
 * matches or an exception is thrown.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionalProductManager {
    static final String logTag = "";
    /**
     * Product ids for the built-in ROW region, passed to its CountryMap in the constructor.
     */
    private static final ArrayList<String> freeProductIds = new ArrayList<String>() {{
        add("com.globaldelight.vizmato.visual_fx_rgb_split");
        add("com.globaldelight.vizmato.audio_fx_chipmunk");
        add("com.globaldelight.vizmato.visual_fx_jitter");

        add("com.globaldelight.vizmato.filter_blockbuster");
        add("com.globaldelight.vizmato.visual_fx_lineart");
        add("com.globaldelight.vizmato.filter_old_school");
    }};
    /**
     * Lookup table for toProductIds, where the 1-based index 1 maps to position 0.
     */
    private static final String premiumProductIds[] = new String[]{
            "com.globaldelight.vizmato.flicker",
            "com.globaldelight.vizmato.shake",
            "com.globaldelight.vizmato.visual_fx_rgb_split",
            "com.globaldelight.vizmato.visual_fx_jitter",
            "com.globaldelight.vizmato.visual_fx_lineart",
            "com.globaldelight.vizmato.audio_fx_chipmunk",
            "com.globaldelight.vizmato.filter_blockbuster",
            "com.globaldelight.vizmato.filter_old_school"};
    private static RegionalProductManager sharedInstance;
    /**
     * Also read by CountryCodeCallback to decide whether to fall back to ROW.
     */
    List<CountryMap> countryMaps = new ArrayList<>();
    String countryCode = "ROW";
    /**
     * Held by CountryCodeCallback while it writes countryCode and calls isCountryMapped.
     */
    final Object lock = new Object();
    private UnlockedProductsManager unlockManager;

    private RegionalProductManager(Context context) {
        unlockManager = new UnlockedProductsManager(context);
        loadProducts();
        loadCountryMaps();
        // The ROW entry is appended after loadCountryMaps, so it is the last entry each scan
        // reaches.
        countryMaps.add(new CountryMap(
                "ROW", freeProductIds, 2, 1
        ));
    }

    /**
     * Creates the instance the same lazy way as getSharedInstance, but returns nothing.
     */
    public static void initialize(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new RegionalProductManager(context);
        }
    }

    public static RegionalProductManager getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new RegionalProductManager(context);
        }

        return sharedInstance;
    }

    public UnlockedProductsManager getUnlockManager() {
        return unlockManager;
    }

    /**
     * Resolves the numeric type to a store product id, then returns true only if a map for the
     * current country lists that id. For example, with the default ROW code, a type whose product
     * id is in freeProductIds returns true.
     */
    public boolean isProductAvailable(Context context, int productType) {
        boolean response = false; //Default action if product is not mapped

        try {
            // A type with no matching store product yields an empty id, which freeProductIds does
            // not contain.
            String productId = getProductIdFor(context, productType);
            List<CountryMap> mappedCountries = getCountryMaps();

            for (CountryMap countryDetails : mappedCountries) {
                if (countryCode.equalsIgnoreCase(countryDetails.countryCode)) {
                    if (countryDetails.productIds.contains(productId)) {
                        response = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            //Do Nothing
        }

        return response;
    }

    /**
     * True when the saved-video count is a positive multiple of the region's interval. With the
     * ROW interval of 2, a count of 4 gives 4 % 2 == 0 and returns true, while a count of 3
     * returns false.
     */
    public boolean isRewardDue(Context context) {
        boolean response = false;
        try {
            SharedPreferences prefs = AppUtils.getPreferences(context);
            int videoCount = prefs.getInt("no_of_videos_saved", 0);
            List<CountryMap> mappedCountries = getCountryMaps();

            for (CountryMap countryDetails : mappedCountries) {
                if (countryCode.equalsIgnoreCase(countryDetails.countryCode)) {
                    // A zero count is skipped so that 0 % n == 0 never counts as due, and a zero
                    // interval is skipped to avoid an ArithmeticException from % 0.
                    if (videoCount != 0 && countryDetails.saveInterval != 0) {
                        if (videoCount % countryDetails.saveInterval == 0) {
                            response = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            //Do Nothing
        }

        return response;
    }

    /**
     * With the default ROW map flagged, this returns true until the code changes to an unflagged
     * or unmapped region.
     */
    public boolean hasRegionFlag() {
        boolean response = false; //Default action if product is not mapped

        try {
            List<CountryMap> mappedCountries = getCountryMaps();
            for (CountryMap countryDetails : mappedCountries) {
                if (countryCode.equalsIgnoreCase(countryDetails.countryCode) && countryDetails.flagged) {
                    response = true;
                    break;
                }
            }
        } catch (Exception ex) {
            //Do Nothing
        }

        return response;
    }

    /**
     * Unlike the other scans, this compares case-sensitively and reads the field directly. It is
     * called from CountryCodeCallback while that class holds lock.
     */
    final boolean isCountryMapped() {
        try {
            List<CountryMap> mappedCountries = countryMaps;
            for (CountryMap countryDetails : mappedCountries) {
                if (countryDetails.countryCode.equals(countryCode)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            //Do Nothing
        }

        return false;
    }

    private void loadCountryMaps() {
    }

    public void onDataChange(DataSnapshot snapshot) {
    }

    public void onCancelled(DatabaseError error) {

    }

    public void refresh() {
    }

    // Maps 1-based indexes into premiumProductIds to product ids
    private ArrayList<String> toProductIds(List<Long> coupledInts) {
        // For example, [1, 3] gives the first and third ids. An index of 0 or above 8 throws, and
        // the catch returns the ids gathered up to that point.
        ArrayList<String> response = new ArrayList<>();
        try {
            for (long id : coupledInts) {
                String productId = premiumProductIds[(int) (id - 1)];
                response.add(productId);
            }
        } catch (Exception ex) {
            //Do Nothing
        }
        return response;
    }

    private List<CountryMap> getCountryMaps() {
        return countryMaps;
    }

    private void loadProducts() {

    }

    /**
     * Scans every store product and keeps the last match, so with duplicate internal identifiers
     * the later product wins. When nothing matches, the id stays empty.
     */
    private String getProductIdFor(Context context, int productId) {
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(context);
        String productName = "";
        for (StoreProduct product : gateKeepClass.getProducts()) {
            if (product.getInternalIdentifier() == productId) {
                productName = product.getProductId();
            }
        }

        return productName;
    }
}
