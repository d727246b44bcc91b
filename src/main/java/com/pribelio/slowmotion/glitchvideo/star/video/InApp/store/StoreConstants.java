package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * Skus the store code names. SUBSCRIPTION_INDEX is indexed by the in-app offer type: 0 is the
 * six-month plan, 1 the twelve-month plan. sSubscriptions holds every pro plan sku (base plans,
 * their offers and the trials); music packs are not pro plans.
 */
public class StoreConstants {
    /** Every sku of the catalogue starts with this. */
    public static final String SKU_PREFIX = "com.globaldelight.vizmato.";
    public static final String SKU_6_MONTHS = SKU_PREFIX + "prosubscription_6months";
    public static final String SKU_12_MONTHS = SKU_PREFIX + "prosubscription_12months";
    public static final String SKU_TRIAL_12_MONTHS = SKU_PREFIX + "prosubscription_12months_trial7";
    public static final String SKU_TRIAL_1_MONTH = SKU_PREFIX + "prosubscription_1month_trial7";
    public static final String SKU_MUSIC_MONTHLY = SKU_PREFIX + "musicpack_monthly";
    public static final String SKU_MUSIC_YEARLY = SKU_PREFIX + "musicpack_yearly";

    public static String[] SUBSCRIPTION_INDEX = {SKU_6_MONTHS, SKU_12_MONTHS};

    public static final Collection<String> sSubscriptions = new HashSet<>(Arrays.asList(
            SKU_6_MONTHS,
            SKU_6_MONTHS + "_offer15",
            SKU_6_MONTHS + "_offer30",
            SKU_6_MONTHS + "_offer45",
            SKU_6_MONTHS + "_offer60",
            SKU_6_MONTHS + "_offer50",
            SKU_6_MONTHS + "_offer25",
            SKU_6_MONTHS + "_offer10",
            SKU_12_MONTHS,
            SKU_12_MONTHS + "_offer16",
            SKU_12_MONTHS + "_offer33",
            SKU_12_MONTHS + "_offer50",
            SKU_12_MONTHS + "_offer60",
            SKU_12_MONTHS + "_offer25",
            SKU_12_MONTHS + "_offer10",
            SKU_TRIAL_12_MONTHS,
            SKU_TRIAL_1_MONTH));

    /** Music packs unlock the premium tracks (isViztuneOwned). */
    public static final Collection<String> sMusicPacks = new HashSet<>(Arrays.asList(
            SKU_MUSIC_MONTHLY, SKU_MUSIC_YEARLY));

    /** Name of the catalogue data file in assets. */
    static final String CATALOGUE_FILE = "store_catalogue.json";
}
