/*
 * Groups subscription SKUs into families and decides, from a user's past spending, which pair of
 * discounted offers to queue. isProductSubscribed resolves a base SKU to its family with skusFor
 * and passes that family to GateKeepClass's isSubscribedProduct check. showLoyaltyOffers picks a
 * discount tier, hands two JSON offer entries to InAppMessenger and records offer_version 1 in the
 * app preferences. needsOfferUpdate reads that same preference, so it returns false once offers
 * have been stored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;

public class SubscriptionOffers {
    /**
     * The base six-month SKU plus its discounted variants. skusFor returns this list object
     * itself, so a caller's changes affect later lookups.
     */
    private static ArrayList<String> sixMonthSkus = new ArrayList(Arrays.asList(
            "com.globaldelight.vizmato.prosubscription_6months",
            "com.globaldelight.vizmato.prosubscription_6months_offer15",
            "com.globaldelight.vizmato.prosubscription_6months_offer30",
            "com.globaldelight.vizmato.prosubscription_6months_offer45",
            "com.globaldelight.vizmato.prosubscription_6months_offer60",
            "com.globaldelight.vizmato.prosubscription_6months_offer50",
            "com.globaldelight.vizmato.prosubscription_6months_offer25",
            "com.globaldelight.vizmato.prosubscription_6months_offer10"));
    /**
     * This family also contains the yearly music pack SKU, which therefore appears in two
     * families.
     */
    private static ArrayList<String> twelveMonthSkus = new ArrayList<>(Arrays.asList(
            "com.globaldelight.vizmato.prosubscription_12months",
            "com.globaldelight.vizmato.prosubscription_12months_offer16",
            "com.globaldelight.vizmato.prosubscription_12months_offer33",
            "com.globaldelight.vizmato.prosubscription_12months_offer50",
            "com.globaldelight.vizmato.prosubscription_12months_offer60",
            "com.globaldelight.vizmato.prosubscription_12months_offer25",
            "com.globaldelight.vizmato.prosubscription_12months_offer10",
            "com.globaldelight.vizmato.musicpack_yearly"));
    /**
     * Returned only for the 12-month trial SKU; the 1-month trial SKU maps to no family.
     */
    private static ArrayList<String> trialSkus = new ArrayList<>(Arrays.asList(
            "com.globaldelight.vizmato.prosubscription_12months_trial7",
            "com.globaldelight.vizmato.prosubscription_1month_trial7"));
    private static ArrayList<String> monthlyMusicSkus = new ArrayList<>(Collections.singletonList(
            "com.globaldelight.vizmato.musicpack_monthly"));
    private static ArrayList<String> yearlyMusicSkus = new ArrayList<>(Collections.singletonList
            ("com.globaldelight.vizmato.musicpack_yearly"));

    public static boolean isProductSubscribed(Context context, final String sku) {
        return GateKeepClass.getInstance(context).isSubscribedProduct(skusFor(sku));
    }

    /**
     * Only the five base SKUs match. An "_offer50" variant or the 1-month trial returns null,
     * which isProductSubscribed passes on unchanged.
     */
    public static ArrayList<String> skusFor(final String sku) {
        if ("com.globaldelight.vizmato.prosubscription_6months".equals(sku))
            return sixMonthSkus;
        else if ("com.globaldelight.vizmato.prosubscription_12months".equals(sku))
            return twelveMonthSkus;
        else if ("com.globaldelight.vizmato.musicpack_monthly".equals(sku)) {
            return monthlyMusicSkus;
        } else if ("com.globaldelight.vizmato.musicpack_yearly".equals(sku)) {
            return yearlyMusicSkus;
        } else if ("com.globaldelight.vizmato.prosubscription_12months_trial7".equals(sku)) {
            return trialSkus;
        }
        return null;
    }

    /**
     * True for a non-empty map. The context isn't read, and a null map throws.
     */
    public static boolean hasAnyEntries(Context context, HashMap<String, String> skus) {
        return skus.size() > 0;
    }

    /**
     * Returns false in four cases: the gatekeeper reports a subscription, plans names a pro plan,
     * the adjusted spend is zero or less, or any exception occurs, such as null plans. Only the
     * true path writes offer_version.
     */
    public static boolean showLoyaltyOffers(Context context, double spentAmount, JSONArray plans) {
        try {
            if (GateKeepClass.getInstance(context).isSubscribedToVizmato()) {
                return false;
            }

            String pln;
            // Music plan prices are taken off the spend. For example, 20.0 with "Music 1 year"
            // leaves 3.01 and lands in the 25 tier, while 1.99 with "Music 1 Month" leaves 0.0 and
            // returns false. Plan names must match with exact case.
            for (int count = 0; count < plans.length(); count++) {
                pln = plans.getString(count);
                if ("pro 6 month".equals(pln) || "pro 1 year".equals(pln)) {
                    return false;
                }
                if ("Music 1 Month".equals(pln))
                    spentAmount -= 1.99;
                if ("Music 1 year".equals(pln))
                    spentAmount -= 16.99;
            }
            // Tiers are checked from the highest: 5.0 or more gives the offer50 pair, 2.0 up to
            // below 5.0 the offer25 pair, and anything above 0 the offer10 pair.
            if (spentAmount >= 5.0) {
                // Each pair is a 6-month entry with iam_type 0 and a 12-month entry with iam_type
                // 1. Both are passed with the flag set to false.
                String entry_6m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_6months_offer50\",\"iam_type\":\"0\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_6m, false);
                String entry_12m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_12months_offer50\",\"iam_type\":\"1\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_12m, false);
            } else if (spentAmount >= 2.0) {
                String entry_6m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_6months_offer25\",\"iam_type\":\"0\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_6m, false);
                String entry_12m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_12months_offer25\",\"iam_type\":\"1\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_12m, false);
            } else if (spentAmount > 0.0) {
                String entry_6m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_6months_offer10\",\"iam_type\":\"0\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_6m, false);

                String entry_12m = "{\"iam_target\":\"com.globaldelight.vizmato.prosubscription_12months_offer10\",\"iam_type\":\"1\"," +
                        "\"iam_description\": \"\",\"iam_title\": \"\",\"iam_button\": \"\",\"iam_image_path\": \"\"," +
                        "\"iam_campaign\": \"loyal patrons\",\"iam_validity\": 0}\"";
                InAppMessenger.storeEntryWithNotify(entry_12m, false);
            } else {
                return false;
            }
            // Reached only after one pair was stored; this makes needsOfferUpdate return false
            // from now on. apply() writes asynchronously.
            AppUtils.getPreferences(context).edit().putInt("offer_version", 1).apply();
            return true;
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * True until showLoyaltyOffers has succeeded once, since the stored value defaults to 0.
     */
    public static boolean needsOfferUpdate(Context context) {
        AppUtils.getPreferences(context);
        return AppUtils.getPreferences(context).getInt("offer_version", 0) < 1;
    }


}
