/*
 * Saves in-app offer popups and shows them later. storeEntry parses an offer JSON and turns its
 * validity in days into an absolute expiry. It saves the result encoded under a per-type
 * preference key, one of three slots. checkForIam reloads the slots, picks the first offer not yet
 * notified, skips it if its subscription is owned, and shows it through StoreEntryDialog on every
 * fifth usage count. The dialog calls back into onBuyClick or onCloseClick. activeSlot is shared
 * state, and -1 means no popup is in progress.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreConstants;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessenger implements StoreEntryDialog.StoreDialogListener {
    private static final String LOG_TAG = "d";

    private static InAppMessenger
            instance;
    private StoreEntryDialog
            displayer;
    /**
     * One entry per offer type 0..2, refilled from storage by loadSlots.
     */
    private OfferEntry[] slots;
    private int activeSlot = -1;
    /**
     * Set in checkForIam and read by markNotified and the click handlers, so those rely on an
     * earlier checkForIam.
     */
    private WeakReference<Context> contextRef;
    /**
     * Maps subscription index keys to offer target ids for slots 0 and 1; rebuilt on every
     * loadSlots.
     */
    private HashMap<String, String> subscriptionTargets = new HashMap<>();

    private InAppMessenger() {
        slots = new OfferEntry[3];
        displayer = new StoreEntryDialog(this);
    }

    /**
     * Creates the instance on first call; later calls return the same object, so slots and
     * activeSlot persist between checks.
     */
    public static InAppMessenger getInstance() {
        if (instance == null)
            instance = new InAppMessenger();
        return instance;
    }

    /**
     * Stores the entry with notified false, so loadSlots can pick it as the active offer.
     */
    public static boolean storeEntry(String jsonString) {
        return storeEntryWithNotify(jsonString, true);
    }

    static boolean storeEntryWithNotify(String jsonString, boolean isNotified) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int type = getJsonInt(jsonObject, "iam_type");
            // Only types 0..2 have a slot; a missing iam_type reads as 0.
            if (type < 0 || type >= 3) return false;

            // A missing iam_validity reads as -1 and clears the slot. For example, 0.5 days
            // becomes now + 43,200,000 ms, and 0 is kept as 0, which never expires.
            float waitDays = getJsonFloat(jsonObject, "iam_validity");
            if (waitDays < 0) {
                clearEntry(type);
                return false; //Clear the existing Entry
            } else if (waitDays > 0)
                // validity is given in days and stored as an absolute expiry time in milliseconds
                jsonObject.put("iam_validity", (long) (waitDays * 8.64E07F) + System.currentTimeMillis());
            else
                jsonObject.put("iam_validity", 0);

            // The stored flag is the inverse of isNotified, so passing false saves the offer as
            // already seen.
            jsonObject.put("key_is_notified", !isNotified);
            String entryJson = jsonObject.toString();
            // Overwrites any earlier entry of the same type; readEntry and markNotified decode it
            // with the same StringCodec.
            ActivityLayoutHelper.getInstance(AADazzleApplication.getAppContext()).putString("key_new_store_entry" + type, com.globaldelight.multimedia.utils.StringCodec.getInstance().encode(entryJson));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized void checkForIam(Context context) {
        try {
            // A popup is already in progress; nothing reloads until activeSlot returns to -1.
            if (activeSlot > -1)
                return;

            // The field is set only once a candidate slot is found.
            int activeSlot = loadSlots(AADazzleApplication.getAppContext());
            if (activeSlot > -1) {
                this.activeSlot = activeSlot;
                contextRef = new WeakReference<>(context);
                OfferEntry activeOffer = slots[this.activeSlot];
                // If no StoreProduct is found, the method returns with activeSlot still set, so
                // later calls return early until dismiss resets it.
                if (activeOffer.isLimited()) {
                    activeOffer.storeProduct = GateKeepClass.getInstance(context).getProductForID(activeOffer.productKey);
                    if (activeOffer.storeProduct == null) return;
                }
                if (isActiveSubscribed(context)) {
                    markNotified(this.activeSlot);
                    this.activeSlot = -1;
                    return;
                }

                // Shows only when the usage count is a multiple of five: counts 5 or 10 show the
                // popup, while 7 deletes the stored entry.
                boolean populate = com.globaldelight.multimedia.utils.UsageCounter.getCount(context) % 5 == 0;
                if (!populate) {
                    clearEntry(this.activeSlot);
                    subscriptionTargets.clear();
                    this.activeSlot = -1;
                    return;
                } else {
                    displayer.showEntry(context, activeOffer);
                    // Checked again after showing; an owned subscription closes the dialog and
                    // marks the offer notified.
                    if (isActiveSubscribed(context)) {
                        dismiss();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, and activeSlot keeps whatever value it had.
            Log.e(LOG_TAG, "checkForIam: ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * With no active slot, markNotified throws, and the empty catch ignores it.
     */
    public synchronized void dismiss() {
        try {
            displayer.dismiss();
            markNotified(activeSlot);
            this.activeSlot = -1;
        } catch (Exception e) {
        }

    }

    /**
     * Returns the live map, which loadSlots and checkForIam clear.
     */
    public HashMap<String, String> getSubscriptionTargets() {
        return subscriptionTargets;
    }

    /**
     * Returns the first stored slot with notified false, or -1 if every slot is empty or notified.
     */
    private int loadSlots(Context context) {
        subscriptionTargets.clear();

        for (int i = 0; i < slots.length; i++) {
            slots[i] = readEntry(context, i);
            // Slot 2 never adds a subscription target.
            if (slots[i] != null && i < 2)
                subscriptionTargets.put(StoreConstants.SUBSCRIPTION_INDEX[i], slots[i].productKey);
        }

        for (int i = 0; i < slots.length; i++) {
            try {
                if (slots[i] != null && !slots[i].notified)
                    return i;
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * Slot 2, or no active slot, counts as not subscribed.
     */
    private boolean isActiveSubscribed(Context context) {
        if (activeSlot > -1 && activeSlot < 2)
            return SubscriptionOffers.isProductSubscribed(context, StoreConstants.SUBSCRIPTION_INDEX[activeSlot]);
        else
            return false;
    }

    /**
     * Rewrites the stored JSON with key_is_notified true, so the next loadSlots skips this slot.
     */
    private void markNotified(int type) {
        try {
            slots[type].notified = true;
            String jsonString = com.globaldelight.multimedia.utils.StringCodec.getInstance().decode(ActivityLayoutHelper.getInstance(contextRef.get()).getString("key_new_store_entry" + type));
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("key_is_notified", true);
            String entryJson = jsonObject.toString();
            ActivityLayoutHelper.getInstance(AADazzleApplication.getAppContext()).putString("key_new_store_entry" + type, com.globaldelight.multimedia.utils.StringCodec.getInstance().encode(entryJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Storing null removes the entry; readEntry then returns null for this type.
     */
    private static void clearEntry(int type) {
        ActivityLayoutHelper.getInstance(AADazzleApplication.getAppContext()).putString("key_new_store_entry" + type, null);
    }

    /**
     * Missing string fields become null and a missing notified flag becomes false.
     */
    private static OfferEntry readEntry(Context context, int type) {
        try {
            String jsonString = com.globaldelight.multimedia.utils.StringCodec.getInstance().decode(ActivityLayoutHelper.getInstance(context).getString("key_new_store_entry" + type));
            if (jsonString == null || jsonString.isEmpty())
                return null;

            try {
                OfferEntry entry = new OfferEntry();
                JSONObject jsonObject = new JSONObject(jsonString);
                // Defaults to -1, which isExpired treats as never expiring.
                entry.timestamp = jsonObject.optLong("iam_validity", -1);
                // Expired entries are deleted from storage as they are read.
                if (isExpired(entry.timestamp)) {
                    clearEntry(type);
                    return null;
                }
                entry.productKey = getJsonString(jsonObject, "iam_target");
                entry.title = getJsonString(jsonObject, "iam_title");
                entry.description = getJsonString(jsonObject, "iam_description");
                entry.buttonText = getJsonString(jsonObject, "iam_button");
                entry.imageUrl = getJsonString(jsonObject, "iam_image_path");
                entry.notified = getJsonBoolean(jsonObject, "key_is_notified");
                entry.type = getJsonInt(jsonObject, "iam_type");
                entry.actionUrl = getJsonString(jsonObject, "iam_campaign");
                return entry;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Values below 1 mean no expiry; otherwise the entry is expired once the clock reaches that
     * millisecond.
     */
    private static boolean isExpired(long time) {
        if (time < 1) return false;
        return System.currentTimeMillis() >= time;
    }

    /**
     * Each getJson helper turns a missing or mistyped key into a default: null, -1, 0 or false.
     */
    private static String getJsonString(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    private static float getJsonFloat(JSONObject jsonObject, String name) {
        try {
            return (float) jsonObject.getDouble(name);
        } catch (JSONException e) {
            return -1;
        }
    }

    private static int getJsonInt(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getInt(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    private static boolean getJsonBoolean(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getBoolean(name);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public void onBuyClick() {
        // Indexes slots with activeSlot directly, so the dialog must be shown only after
        // checkForIam set a slot.
        if (slots[activeSlot].isLimited()) {
            try {
                if (isActiveSubscribed(contextRef.get())) {
                    markNotified(activeSlot);
                    return;
                }
            } catch (Exception e) {
            }
            try {
                // Starts the purchase and marks the offer notified; this branch returns without
                // dismissing or clearing the entry.
                GateKeepClass.getInstance(contextRef.get()).purchaseProduct(slots[activeSlot].storeProduct, "in-app popup", slots[activeSlot].actionUrl);
                markNotified(activeSlot);
            } catch (Exception e) {
            }
            return;
        } else {
            try {
                // Other offers open the screen StoreEntryDialog builds for the product key, and
                // the code below then dismisses the dialog and deletes the entry.
                Intent intent = StoreEntryDialog.createIntent(contextRef.get(), slots[activeSlot].productKey);
                contextRef.get().startActivity(intent);
            } catch (Exception e) {
            }
        }
        // dismiss() resets activeSlot, so keep the slot to clear
        int clickedSlot = activeSlot;
        dismiss();
        clearEntry(clickedSlot);
    }

    @Override
    public void onCloseClick() {
        // Keeps the stored offer but marks it notified, so it is not shown again until a new
        // storeEntry replaces it.
        dismiss();
    }
}
