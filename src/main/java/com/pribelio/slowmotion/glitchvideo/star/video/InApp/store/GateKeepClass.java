package com.pribelio.slowmotion.glitchvideo.star.video.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.BillingError;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.Product;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.ProductCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.ProductRegistry;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.billing.StoreException;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The store: the product catalogue, what the user owns and what that unlocks. Ownership comes
 * only from the billing service (StoreHelper) and from reward unlocks; the catalogue ships with
 * the app as a data file. Shared by every screen that sells, one screen at a time is its
 * IUIStoreCallback.
 */
public class GateKeepClass {
    private static final String TAG = "GateKeepClass";
    private static final String PREFS = "store_prefs";
    private static final String KEY_CATALOGUE_VERSION = "catalogue_version";
    private static final String KEY_ONE_TIME_WATERMARK = "one_time_watermark";
    private static final String KEY_LAST_SERVER_UPDATE = "last_server_update";
    private static final String STORE_OBJECTS_FILE = "store_objects.json";
    private static final long SERVER_UPDATE_INTERVAL = 24L * 60 * 60 * 1000;

    private static GateKeepClass instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<StoreCategory> categories = new ArrayList<>();
    private ArrayList<StoreProduct> products = new ArrayList<>();
    private HashMap<String, StoreProduct> productMap = new HashMap<>();
    private ProductRegistry registry = new ProductRegistry();
    private int catalogueVersion = 0;

    private StoreHelper storeHelper;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private StoreHelper.IUIStoreCallback helperCallback;
    private boolean productSyncWithPlayStore = false;

    /** The catalogue file: categories, products and freebies. */
    static class Catalogue {
        @SerializedName("version")
        int version;
        @SerializedName("categories")
        ArrayList<StoreCategory> categories;
        @SerializedName("products")
        ArrayList<StoreProduct> products;
        @SerializedName("freebies")
        ArrayList<FreebiesProduct> freebies;
    }

    private GateKeepClass(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        fetchStoreInfo();
        updateStoreInfo();
    }

    public static synchronized GateKeepClass getInstance(Context context) {
        // one per application (a new application, as in each test run, gets a new one)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GateKeepClass(context);
        }
        return instance;
    }

    // ---- catalogue ----

    static Catalogue readCatalogue(Context context) {
        try (InputStream in = context.getAssets().open(StoreConstants.CATALOGUE_FILE)) {
            return new Gson().fromJson(readAll(in), Catalogue.class);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "store catalogue not readable", e);
            return null;
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the catalogue file and keeps the price and reward-unlock state of products already
     * known (in memory or written by writeStoreObjects). Purchases stay as the billing service
     * last said in this process.
     */
    public synchronized void fetchStoreInfo() {
        Catalogue catalogue = readCatalogue(context);
        if (catalogue == null || catalogue.products == null) {
            return;
        }
        HashMap<String, StoreProduct> known = new HashMap<>(productMap);
        HashMap<String, StoreProduct> saved = readStoreObjects();
        ArrayList<StoreProduct> newProducts = new ArrayList<>();
        HashMap<String, StoreProduct> newMap = new HashMap<>();
        ProductRegistry newRegistry = new ProductRegistry();
        newRegistry.addCategory(new ProductCategory(ProductCategory.INAPP));
        newRegistry.addCategory(new ProductCategory(ProductCategory.SUBS));
        for (StoreProduct product : catalogue.products) {
            if (product == null || product.getProductId() == null) {
                continue;
            }
            StoreProduct old = known.get(product.getProductId());
            if (old != null) {
                product.copyStateFrom(old);
                product.setPurchase(old.isPurchased(), old.getPurchaseDate(), old.getPurchaseToken());
            } else if (saved.containsKey(product.getProductId())) {
                product.copyStateFrom(saved.get(product.getProductId()));
            }
            newProducts.add(product);
            newMap.put(product.getProductId(), product);
            newRegistry.addProduct(new Product(product.getProductId(), product.getBillingType()));
        }
        products = newProducts;
        productMap = newMap;
        registry = newRegistry;
        categories = catalogue.categories != null ? catalogue.categories : new ArrayList<StoreCategory>();
        catalogueVersion = catalogue.version;
    }

    /**
     * Links every category to its products, drops ids the catalogue does not hold, and writes the
     * store objects.
     */
    public synchronized void updateStoreInfo() {
        for (StoreCategory category : categories) {
            ArrayList<StoreProduct> children = new ArrayList<>();
            if (category.getChildID() != null) {
                for (String id : category.getChildID()) {
                    StoreProduct product = productMap.get(id);
                    if (product != null) {
                        children.add(product);
                    }
                }
            }
            category.setChildList(children);
        }
        prefs.edit().putInt(KEY_CATALOGUE_VERSION, catalogueVersion).apply();
        writeStoreObjects();
    }

    /**
     * Reloads the catalogue when it is missing or a newer one ships than the one last set up.
     */
    public void updateStoreDataIfRequired() {
        Catalogue catalogue = readCatalogue(context);
        int shipped = catalogue != null ? catalogue.version : catalogueVersion;
        if (products.isEmpty() || prefs.getInt(KEY_CATALOGUE_VERSION, -1) != shipped) {
            fetchStoreInfo();
            updateStoreInfo();
        }
    }

    /**
     * Daily sync of the store data: the catalogue is checked and the owned purchases are asked
     * from the billing service again.
     */
    public void getServerUpdate() {
        long now = System.currentTimeMillis();
        long last = prefs.getLong(KEY_LAST_SERVER_UPDATE, 0);
        if (now - last < SERVER_UPDATE_INTERVAL && !products.isEmpty()) {
            return;
        }
        prefs.edit().putLong(KEY_LAST_SERVER_UPDATE, now).apply();
        updateStoreDataIfRequired();
        resetReceiptValidation();
    }

    /**
     * Forgets every purchase seen so far and asks the billing service again, so a refunded or
     * expired purchase stops counting.
     */
    public void resetReceiptValidation() {
        synchronized (this) {
            productSyncWithPlayStore = false;
            for (StoreProduct product : products) {
                product.setPurchase(false, 0, null);
            }
        }
        fetchProductInfo();
    }

    public synchronized void writeStoreObjects() {
        File file = new File(context.getFilesDir(), STORE_OBJECTS_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(products.toArray(new StoreProduct[0])).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "store objects not written", e);
        }
    }

    private HashMap<String, StoreProduct> readStoreObjects() {
        HashMap<String, StoreProduct> saved = new HashMap<>();
        File file = new File(context.getFilesDir(), STORE_OBJECTS_FILE);
        if (!file.exists()) {
            return saved;
        }
        try (InputStream in = new FileInputStream(file)) {
            StoreProduct[] list = new Gson().fromJson(readAll(in), StoreProduct[].class);
            if (list != null) {
                for (StoreProduct product : list) {
                    if (product != null && product.getProductId() != null) {
                        saved.put(product.getProductId(), product);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "store objects not readable", e);
        }
        return saved;
    }

    public ArrayList<StoreCategory> getCategory() {
        return categories;
    }

    public ArrayList<StoreProduct> getProducts() {
        return products;
    }

    public StoreProduct getProductForID(String productId) {
        return productMap.get(productId);
    }

    // ---- billing ----

    public void setHelperCallback(StoreHelper.IUIStoreCallback callback) {
        this.helperCallback = callback;
    }

    public synchronized void setUpStoreHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        helper();
    }

    public synchronized void disposeHelper() {
        if (storeHelper != null) {
            storeHelper.dispose();
            storeHelper = null;
        }
        activityRef = new WeakReference<>(null);
    }

    private synchronized StoreHelper helper() {
        if (storeHelper == null || storeHelper.isDisposed()) {
            storeHelper = new StoreHelper(context);
        }
        return storeHelper;
    }

    /**
     * Asks the billing service for prices and owned purchases. The result arrives as
     * onStoreInfoFetchComplete on the main thread.
     */
    public void fetchProductInfo() {
        helper().queryInventory(registry, new StoreHelper.InventoryListener() {
            @Override
            public void onInventoryReady(BillingError error, HashMap<String, JSONObject> details, HashMap<String, JSONObject> purchases) {
                if (error == null) {
                    applyInventory(details, purchases);
                } else {
                    Log.w(TAG, "fetchProductInfo: " + error.getMessage());
                }
                if (helperCallback != null) {
                    helperCallback.onStoreInfoFetchComplete(error == null);
                }
            }
        });
    }

    private synchronized void applyInventory(HashMap<String, JSONObject> details, HashMap<String, JSONObject> purchases) {
        for (StoreProduct product : products) {
            JSONObject detail = details.get(product.getProductId());
            if (detail != null) {
                product.setPriceDetails(detail.optString("price"), detail.optString("price_currency_code"),
                        detail.optLong("price_amount_micros"));
            }
            JSONObject purchase = purchases.get(product.getProductId());
            if (purchase != null) {
                product.setPurchase(true, purchase.optLong("purchaseTime"), purchase.optString("purchaseToken"));
            } else {
                product.setPurchase(false, 0, null);
            }
        }
        productSyncWithPlayStore = true;
    }

    /**
     * Restore finds what the account owns: the same question as fetchProductInfo, answered to the
     * given screen.
     */
    public void restore(Activity activity) {
        setUpStoreHelper(activity);
        fetchProductInfo();
    }

    public void purchaseProduct(StoreProduct product, String source) {
        purchaseProduct(product, source, null);
    }

    /**
     * Starts the billing checkout for the product from the screen given to setUpStoreHelper. The
     * outcome arrives as onPurchase, or onFailed with the billing code (-1005: cancelled), or
     * onError when no checkout could start.
     */
    public void purchaseProduct(final StoreProduct product, String source, String campaign) {
        final Activity activity = activityRef.get();
        if (product == null || activity == null) {
            if (helperCallback != null) {
                helperCallback.onError(product);
            }
            return;
        }
        String payload = (source == null ? "" : source) + (campaign == null ? "" : "|" + campaign);
        helper().launchPurchaseFlow(activity, product, payload, new StoreHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingError error, StoreProduct item, JSONObject purchase) {
                if (error == null) {
                    synchronized (GateKeepClass.this) {
                        item.setPurchase(true, purchase.optLong("purchaseTime"), purchase.optString("purchaseToken"));
                    }
                    if (StoreProduct.KIND_WATERMARK.equals(item.getKind())) {
                        updateOneTimeWaterMarkPreferences(true);
                    }
                    writeStoreObjects();
                    if (helperCallback != null) {
                        helperCallback.onPurchase(item);
                    }
                } else if (error.getResponseCode() == StoreHelper.RESPONSE_ITEM_ALREADY_OWNED) {
                    fetchProductInfo();
                } else {
                    Log.w(TAG, "purchase of " + item.getProductId() + " failed: " + error.getMessage());
                    Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                    if (helperCallback != null) {
                        helperCallback.onFailed(item, error.getResponseCode());
                    }
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        StoreHelper helper = storeHelper;
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Consumes every one-time purchase (the debug button); runs on the calling thread.
     */
    public void consumeAll() {
        ArrayList<StoreProduct> owned = new ArrayList<>();
        synchronized (this) {
            for (StoreProduct product : products) {
                if (product.isPurchased() && ProductCategory.INAPP.equals(product.getBillingType())) {
                    owned.add(product);
                }
            }
        }
        for (StoreProduct product : owned) {
            consume(product);
        }
    }

    private boolean consume(final StoreProduct product) {
        try {
            helper().consume(product);
            synchronized (this) {
                product.setPurchase(false, 0, null);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (helperCallback != null) {
                        helperCallback.onConsumed(product);
                    }
                }
            });
            return true;
        } catch (StoreException e) {
            Log.w(TAG, "consume " + product.getProductId() + ": " + e.getMessage());
            return false;
        }
    }

    // ---- ownership ----

    /**
     * Bought or unlocked by a reward, or held through one of its linked products: the products
     * that also grant it (its pack, or an offer of a plan).
     */
    public synchronized boolean isProductOwned(StoreProduct product) {
        if (product.isPurchased() || product.isUnlocked()) {
            return true;
        }
        if (product.getLinkedProducts() != null) {
            for (String id : product.getLinkedProducts()) {
                StoreProduct parent = productMap.get(id);
                if (parent != null && (parent.isPurchased() || parent.isUnlocked())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An item no product of the catalogue sells is free. A sold item is owned through its own
     * product, a pack holding it, a reward unlock or, when proUnlocks, a pro subscription.
     */
    private synchronized boolean isItemOwned(String kind, int internalId, boolean proUnlocks) {
        boolean sold = false;
        for (StoreProduct product : products) {
            if (kind.equals(product.getKind()) && product.getInternalIdentifier() == internalId) {
                sold = true;
                if (isProductOwned(product)) {
                    return true;
                }
            }
        }
        if (!sold) {
            return true;
        }
        return proUnlocks && isSubscribedToVizmato();
    }

    public boolean isThemeOwned(int themeId) {
        return isItemOwned(StoreProduct.KIND_THEME, themeId, true);
    }

    public boolean isFilterOwned(int filterId) {
        return isItemOwned(StoreProduct.KIND_FILTER, filterId, true);
    }

    public boolean isVideoIAOwned(int filterId) {
        return isItemOwned(StoreProduct.KIND_VIDEO_FX, filterId, true);
    }

    public boolean isAudioIAOwned(int filterId) {
        return isItemOwned(StoreProduct.KIND_AUDIO_FX, filterId, true);
    }

    public boolean isViztuneOwned(int musicId) {
        return isItemOwned(StoreProduct.KIND_MUSIC, musicId, true);
    }

    /**
     * Slideshow pro is its own product; a pro subscription does not hold it.
     */
    public boolean isSlideshowProOwned(int id) {
        return isItemOwned(StoreProduct.KIND_SLIDESHOW, id, false);
    }

    /**
     * True when any sku of the list is bought. Null (an unknown plan family) is false.
     */
    public synchronized boolean isSubscribedProduct(ArrayList<String> skus) {
        if (skus == null) {
            return false;
        }
        for (String sku : skus) {
            StoreProduct product = productMap.get(sku);
            if (product != null && product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    /** Any pro plan, offer or trial. */
    public boolean isSubscribedToVizmato() {
        return isSubscribedProduct(new ArrayList<>(StoreConstants.sSubscriptions));
    }

    public boolean isSubscribedToTrial() {
        return isSubscribedProduct(new ArrayList<>(Arrays.asList(StoreConstants.SKU_TRIAL_12_MONTHS,
                StoreConstants.SKU_TRIAL_1_MONTH)));
    }

    public boolean shouldShowAds() {
        return !isSubscribedToVizmato();
    }

    public synchronized boolean hasAnyPurchase() {
        for (StoreProduct product : products) {
            if (product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<StoreProduct> getPurchasedProduct() {
        ArrayList<StoreProduct> purchased = new ArrayList<>();
        for (StoreProduct product : products) {
            if (product.isPurchased()) {
                purchased.add(product);
            }
        }
        return purchased;
    }

    /** True once the billing service has answered in this process (and since the last reset). */
    public boolean isProductSyncWithPlayStore() {
        return productSyncWithPlayStore;
    }

    /** Reward unlock (referral, ad): the product counts as owned until lockProduct. */
    public synchronized void unlockProduct(String productId) {
        StoreProduct product = productMap.get(productId);
        if (product != null) {
            product.setUnlocked(true);
        }
    }

    public synchronized void lockProduct(String productId) {
        StoreProduct product = productMap.get(productId);
        if (product != null) {
            product.setUnlocked(false);
        }
    }

    // ---- one-time watermark removal ----

    private synchronized StoreProduct watermarkProduct() {
        for (StoreProduct product : products) {
            if (StoreProduct.KIND_WATERMARK.equals(product.getKind())) {
                return product;
            }
        }
        return null;
    }

    public boolean isOneTimeWaterMarkPurchased() {
        StoreProduct product = watermarkProduct();
        return product != null && product.isPurchased();
    }

    /** Spends the one-time removal: the purchase is consumed so it can be bought again. */
    public void consumeOneTimeWaterMark() {
        StoreProduct product = watermarkProduct();
        if (product != null && product.isPurchased()) {
            consume(product);
        }
    }

    /** Whether a bought one-time watermark removal is still unspent. */
    public void updateOneTimeWaterMarkPreferences(boolean available) {
        prefs.edit().putBoolean(KEY_ONE_TIME_WATERMARK, available).apply();
    }
}
