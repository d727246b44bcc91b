/*
 * Shows a store popup that lists the pro subscription products with prices, a free-trial card and
 * a close button, and starts purchases through the GateKeepClass singleton. In onCreateView it
 * registers a CountryLookup listener. When that listener delivers a product-to-countries map,
 * initStore sets this fragment as the store callback and fetches product info, and
 * onStoreInfoFetchComplete then fills in the price text, the product cards and the trial card.
 * Purchase results come back through the StoreHelper.IUIStoreCallback methods, which rebuild the
 * views and forward to an optional outer storeCallback. The view fields bound in onCreateView and
 * bindViews are shared by every update method, so those methods can only run after the layout has
 * been inflated.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.globaldelight.multimedia.utils.MultimediaUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.InAppMessenger;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.modelstore.StoreCategory;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.IntermediatePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.PopupDialogs;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.CountryLookup;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorePopupFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {
    /**
     * Log tag used by onStoreInfoFetchComplete.
     */
    private static final String TAG = "a";

    /**
     * Optional outer listener: after this popup has updated itself, onPurchase and onConsumed
     * forward to it. When it is null, nothing is forwarded.
     */
    private StoreHelper.IUIStoreCallback storeCallback;
    private LinearLayout expandedView;
    /**
     * True when the 12-month or 6-month subscription is held, as set by the last buildProductList.
     * It switches the cards to the vertical sub-item layout, and it makes updateTrialButton hide
     * the price text and container.
     */
    private boolean hasLongTermPlan;
    private TextView startTrialText, goPremiumText, goPremiumSubtext, priceText;
    private CardView cardView;
    private RelativeLayout trialButton;
    private LinearLayout container;
    /**
     * Value of the "pop_up_source" argument, or null when the fragment has no arguments. It is
     * passed as the source of product-card purchases.
     */
    private String popupSource;
    /**
     * Product whose purchase was last started from a product card. onFailed clears it only for
     * error code -1005.
     */
    private StoreProduct pendingProduct;
    /**
     * Category whose name matched in loadProCategory. It is null until a match is found, and
     * buildProductList draws nothing while it is null.
     */
    private StoreCategory proCategory;
    /**
     * Maps a product ID to the ID of a discounted product taken from InAppMessenger. A card for a
     * key shows the discounted product's price, and it buys that product instead when its price is
     * non-empty.
     */
    private HashMap<String, String> discountedProductIds;
    /**
     * Maps the 12-month subscription ID to a base-price product ID. buildProductList shows that
     * base price struck through, with the product's own price beside it.
     */
    private HashMap<String, String> basePriceIds = new HashMap<>();
    private DismissListener dismissListener;
    private CardDismissListener cardDismissListener;
    private ProgressBar progressBar;
    /**
     * True when SubscriptionOffers has an entry for any of the discounted product IDs. It selects
     * the subscribed wording in updateGoPremiumText.
     */
    private boolean subscribed = false;
    /**
     * Makes onStoreInfoFetchComplete fill the views only once per initStore call; initStore resets
     * it to false.
     */
    private boolean storeInfoLoaded;


    /**
     * Lets trackPopupShown act only on its first call in this fragment instance.
     */
    private boolean sourceHandled = false;
    /**
     * Country lookup result: each key is a product ID and its value lists the country codes that
     * product is chosen for. It stays empty until onDataReady runs, and while empty the default
     * 12-month trial product is used.
     */
    private HashMap<String, ArrayList<String>> categoryProductIds = new HashMap<>();

    /**
     * Implemented by the host activity, which onDetach tells that the popup is gone.
     */
    public interface CardDismissListener {
        void onCardDismiss();
    }

    /**
     * Told by closePopup before the fragment is removed; dismiss does not call it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setStoreCallback(StoreHelper.IUIStoreCallback storeCallback) {
        this.storeCallback = storeCallback;
    }

    /**
     * Builds the views from whatever store categories GateKeepClass holds at this point. The store
     * fetch starts only once CountryLookup delivers its map, and the fetch result refreshes the
     * views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CountryLookup.getInstance().release();
        CountryLookup.getInstance().setListener(new CountryLookup.CountryListener() {
            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> data) {
                // Stored before initStore so that updatePriceText and startTrial, which run after
                // the fetch, can pick the product for the current country.
                categoryProductIds = data;
                initStore();
            }
        });

        basePriceIds.put("com.globaldelight.vizmato.prosubscription_12months", "com.globaldelight.vizmato.prosubscription_12months_baseprice");
        discountedProductIds = InAppMessenger.getInstance().getSubscriptionTargets();
        // Computed before bindViews, because bindViews calls updateGoPremiumText, which reads this
        // flag.
        subscribed = SubscriptionOffers.hasAnyEntries(getContext(), discountedProductIds);
        View rootView = inflater.inflate(R.layout.fragment_store_pop_up, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        priceText = (TextView) rootView.findViewById(R.id.priceText);
        priceText.setTypeface(AADazzleApplication.getAllerRegularTypeface());
        loadSourceArgument();

        int day = MultimediaUtils.getDayCount(getContext()) % 7;
        if (day == 0) {
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks on the popup background.
            }
        });
        ImageView cancelButton = (ImageView) rootView.findViewById(R.id.cancel_button);
        cancelButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_black), PorterDuff.Mode.MULTIPLY);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        bindViews(rootView);
        return rootView;
    }

    /**
     * getArguments returns null for a fragment created without a bundle. The resulting exception
     * is swallowed and popupSource stays null.
     */
    private void loadSourceArgument() {
        try {
            Bundle arguments = getArguments();
            popupSource = arguments.getString("pop_up_source");
        } catch (Exception e) {

        }
    }

    /**
     * Resets storeInfoLoaded so the coming fetch result is handled. It registers this fragment as
     * the helper callback before setting up the helper and requesting product info.
     */
    private void initStore() {
        storeInfoLoaded = false;
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(getActivity()).setUpStoreHelper(getActivity());
        GateKeepClass.getInstance(getActivity()).fetchProductInfo();
    }

    private void refreshProductList() {
        buildProductList();
    }

    /**
     * Only the first call sets sourceHandled; every later call returns at once.
     */
    private void trackPopupShown(String source) {
        if (sourceHandled) {
            return;
        }
        sourceHandled = true;
        Context context = getActivity();
    }

    @Override
    public void onError(StoreProduct object) {

    }

    /**
     * All view work is posted to the UI thread. When the fragment is detached, getActivity is null
     * and nothing happens. startPurchase also calls this directly for a product that is already
     * bought.
     */
    @Override
    public void onPurchase(final StoreProduct product) {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshProductList();
                        updateTrialButton();
                        updateGoPremiumText();
                        // Products whose info reads "trail pack", compared ignoring case, mark the
                        // popup source as handled through trackPopupShown.
                        if (product.getProductInfo().equalsIgnoreCase("trail pack")) {
                            trackPopupShown(popupSource);
                        }
                        if (storeCallback != null) {
                            storeCallback.onPurchase(product);
                        }
                        showPurchaseCompleteDialog();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After a purchase the popup has done its job: the dialog offers the rating dialog, and every
     * answer closes the popup.
     */
    private void showPurchaseCompleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase_complete_title)
                .setMessage(R.string.purchase_complete_message)
                // Shows the PopupDialogs dialog, then closes the store popup.
                .setPositiveButton(R.string.purchase_complete_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PopupDialogs.showDialog(getContext());
                        closePopup();
                    }
                })
                // Only closes the store popup, notifying its dismiss listener.
                .setNegativeButton(R.string.purchase_complete_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePopup();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog, for example with Back, also closes the popup, so
                    // every way out of this dialog removes the fragment.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        closePopup();
                    }
                })
                .show();
    }

    /**
     * Only the first result after initStore is handled. The price text, cards and trial card are
     * updated on the calling thread, and only the progress bar change is posted to the UI thread.
     * A failed fetch also fills the views and hides the progress bar.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
        if (storeInfoLoaded) {
            return;
        }
        storeInfoLoaded = true;
        updatePriceText();
        refreshProductList();
        updateTrialButton();
        // After detach, getActivity is null; the resulting exception is swallowed and the progress
        // bar stays visible.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Log.d(TAG, "onStoreInfoFetchComplete: updated");
                }
            });
        } catch (Exception ignored) {

        }

    }

    /**
     * Acts only when a card purchase is pending and the error code is -1005. It then clears
     * pendingProduct; any other code leaves it set.
     */
    @Override
    public void onFailed(StoreProduct product, int errorCode) {
        if (pendingProduct != null && errorCode == -1005) {
            Context context = getContext();
            String source = popupSource;
            String pack = pendingProduct.getSubTitle();
            String price = pendingProduct.getPrice();
            pendingProduct = null;
        }
    }

    /**
     * Reloads the category list from GateKeepClass before rebuilding, so the cards come from the
     * helper's current data. It then forwards the consumed product to storeCallback.
     */
    @Override
    public void onConsumed(StoreProduct product) {
        loadProCategory();
        refreshProductList();
        if (storeCallback != null) {
            storeCallback.onConsumed(product);
        }
    }

    /**
     * Takes the host as CardDismissListener only when it is an IntermediatePlayer. If such a host
     * does not implement the interface, the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IntermediatePlayer) {
            try {
                cardDismissListener = (CardDismissListener) context;
            } catch (ClassCastException e) {
                // Do nothing
            }
        }
    }

    /**
     * Runs on every detach, including the one that follows closePopup or dismiss removing the
     * fragment. So the card listener hears about every way the popup goes away.
     */
    @Override
    public void onDetach() {
        if (cardDismissListener != null) {
            cardDismissListener.onCardDismiss();
        }
        super.onDetach();
    }

    /**
     * Makes this fragment the GateKeepClass callback again on every resume, replacing whatever
     * callback it held.
     */
    @Override
    public void onResume() {
        super.onResume();
        CountryLookup.getInstance().release();
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
    }

    /**
     * Disposes the shared store helper together with the views; initStore sets it up again through
     * setUpStoreHelper.
     */
    @Override
    public void onDestroyView() {
        GateKeepClass.getInstance(getActivity()).disposeHelper();
        super.onDestroyView();
    }

    /**
     * Removes the fragment without calling dismissListener, unlike closePopup. It does nothing
     * when the fragment is detached.
     */
    public void dismiss() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }


    /**
     * Handles three kinds of click: product cards, whose tag holds the StoreProduct; the trial
     * card; and the close button.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.subitem_cardview:
                // Any exception, such as a ClassCastException from the tag, is swallowed and no
                // purchase starts.
                try {
                    // Without a network connection only an alert is shown, and pendingProduct is
                    // left as it was.
                    if (!AppUtils.isNetworkAvailable((Context) getActivity())) {
                        DialogUtils.showAlert(getActivity(), getResources().getString(R.string.no_internet_connection),
                                getResources().getString(R.string.no_internet_connection_des));
                        return;
                    }
                    // The tag is the product set in buildProductList, or its discounted
                    // counterpart when that one has a non-empty price.
                    StoreProduct product = (StoreProduct) view.getTag();
                    pendingProduct = product;
                    logPurchaseStart(pendingProduct);
                    startPurchase(product);
                } catch (Exception ignored) {
                }
                break;
            case R.id.cardview:
                // The trial card skips the network check; startTrial chooses the product for the
                // current country.
                cardView.setPressed(true);
                startTrial();
                break;
            case R.id.cancel_button:
                closePopup();
                break;
        }

    }

    /**
     * For a product not yet bought, this starts a store purchase with popupSource as its source.
     * For one already bought, it skips the store and runs onPurchase, so the views and the outer
     * callback update as if the product had just been bought.
     */
    private void startPurchase(StoreProduct product) {
        if (!product.isPurchased()) {
            pendingProduct = product;
            switch (product.getSubTitle()) {
                case "pro 6 month":
                    Context context = getActivity();
                    break;
                case "pro 1 year":
                    Context context1 = getActivity();
                    break;
            }
            GateKeepClass.getInstance(getActivity()).purchaseProduct(product, popupSource);
        } else {
            //Item is already purchased. refresh the view status.
            onPurchase(product);
        }
    }

    private void logPurchaseStart(StoreProduct pendingProduct) {
        Context context = getContext();
        String source = popupSource;
        String packName = "GlitchStar Pro " + pendingProduct.getProductName();
        String price = pendingProduct.getPrice();
    }

    /**
     * The 12-month trial product is the default; it is replaced by the product whose country list
     * contains the current country code. The break leaves only that product's list, so when
     * several products list the country, the one the HashMap visits last wins. Example: with
     * {A:[IN,US], B:[US]} and country US, the result is A or B depending on iteration order.
     */
    private void updatePriceText() {
        try {
            GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());

            // A null country code, or a null product, throws; the catch then leaves priceText
            // unchanged.
            String countryCode = CountryLookup.getInstance().getCountryCode();
            StoreProduct product = gateKeepClass.getProductForID("com.globaldelight.vizmato.prosubscription_12months_trial7");

            for (Map.Entry<String, ArrayList<String>> entry : categoryProductIds.entrySet()) {
                //get the product for the required countries
                for (String entryCountryCode : entry.getValue()) {
                    if (countryCode.equalsIgnoreCase(entryCountryCode)) {
                        product = gateKeepClass.getProductForID(entry.getKey());
                        break;
                    }
                }
            }
            String price = product.getPrice();
            switch (product.getProductId()) {
                case "com.globaldelight.vizmato.prosubscription_12months_trial7":
                    // Before any country map arrives, the trial product shows a fixed default text
                    // instead of its price.
                    if (categoryProductIds.size() == 0) {
                        priceText.setText(getResources().getString(R.string.default_price_text));
                    } else {
                        priceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
                    }
                    break;
                // The monthly trial uses the monthly format. Every other product, country-specific
                // ones included, uses the yearly button format.
                case "com.globaldelight.vizmato.prosubscription_1month_trial7":
                    priceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), price));
                    break;
                default:
                    priceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Once the 12-month trial is subscribed, the trial card is disabled and shows the subscribed
     * text, with the price hidden. Otherwise the card is enabled, and the price and container show
     * only when no long-term plan is held. hasLongTermPlan is whatever the last buildProductList
     * set, so callers rebuild the list first.
     */
    private void updateTrialButton() {
        boolean hasTrial = SubscriptionOffers.isProductSubscribed(getContext(), "com.globaldelight.vizmato.prosubscription_12months_trial7");

        if (hasTrial) {
            trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
            cardView.setEnabled(false);
            cardView.setClickable(false);
            // Clears the pressed state that onClick set on the trial card.
            cardView.setPressed(false);
            startTrialText.setText(getResources().getString(R.string.subscribed_text));
            priceText.setVisibility(View.GONE);
        } else {
            trialButton.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
            cardView.setEnabled(true);
            cardView.setClickable(true);
            startTrialText.setText(getResources().getString(R.string.start_free_trial_button_text));
            if (hasLongTermPlan) {
                priceText.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            } else {
                priceText.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the same country-based choice as updatePriceText, so the trial bought is the product
     * whose price is shown. It passes an empty source and does not set pendingProduct.
     */
    private void startTrial() {
        GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());

        String countryCode = CountryLookup.getInstance().getCountryCode();
        StoreProduct product = gateKeepClass.getProductForID("com.globaldelight.vizmato.prosubscription_12months_trial7");//<- default value

        for (Map.Entry<String, ArrayList<String>> entry : categoryProductIds.entrySet()) {
            //get the product for the required countries
            for (String entryCountryCode : entry.getValue()) {
                if (countryCode.equalsIgnoreCase(entryCountryCode)) {
                    product = gateKeepClass.getProductForID(entry.getKey());
                    break;
                }
            }
        }

        gateKeepClass.purchaseProduct(product, "");
    }

    /**
     * Notifies dismissListener first, then removes the fragment. When the fragment is detached,
     * getActivity is null and the removal is skipped through the swallowed exception, but the
     * listener has already run.
     */
    public final void closePopup() {
        try {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.beginTransaction().remove(this).commit();
        } catch (Exception ignored) {

        }
    }

    /**
     * Clears proCategory first, so a failed or empty lookup leaves it null and buildProductList
     * draws nothing. The name match ignores case, and the first matching category is used.
     */
    private void loadProCategory() {
        // Fetch GlitchStar pro category
        try {
            proCategory = null;
            GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
            final ArrayList<StoreCategory> list = gateKeepClass.getCategory();

            if (list != null) {
                for (StoreCategory category : list) {
                    if ("GlitchStar Pro".equalsIgnoreCase(category.getCategoryName())) {
                        proCategory = category;
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The order matters. container, cardView, trialButton and startTrialText must be bound before
     * updateTrialButton, and the go-premium views before updateGoPremiumText. The first card list
     * is built from the categories available now, before any fetch completes.
     */
    private void bindViews(View view) {
        container = (LinearLayout) view.findViewById(R.id.container);
        expandedView = (LinearLayout) view.findViewById(R.id.expanded_view);
        TextView termsofService = (TextView) view.findViewById(R.id.subscriptionTerms);
        termsofService.setVisibility(View.GONE);
        trialButton = (RelativeLayout) view.findViewById(R.id.trialButton);
        startTrialText = (TextView) view.findViewById(R.id.start_trial_text);
        cardView = (CardView) view.findViewById(R.id.cardview);
        cardView.setOnClickListener(this);
        updateTrialButton();
        goPremiumText = (TextView) view.findViewById(R.id.go_premium);
        goPremiumSubtext = (TextView) view.findViewById(R.id.go_premium_subtext);
        goPremiumText.setTypeface(AADazzleApplication.getAllerBoldTypeface());
        goPremiumSubtext.setTypeface(AADazzleApplication.getAllerRegularTypeface());
        updateGoPremiumText();
        TextView skipButton = (TextView) view.findViewById(R.id.skipButton);
        skipButton.setVisibility(View.GONE);
        loadProCategory();
        // Registered here so store callbacks reach this popup even before the country data arrives
        // and triggers initStore.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);

        refreshProductList();
    }

    /**
     * Rebuilds every card from proCategory. Each child is read again from GateKeepClass by its ID
     * for the current price and purchase state. A card uses the vertical sub-item layout when a
     * long-term plan is held and the horizontal slide layout otherwise, and it is added at its
     * list index.
     */
    private void buildProductList() {
        if (proCategory == null) {
            return;
        }
        expandedView.removeAllViews();
        final ArrayList<StoreProduct> list = proCategory.getChildList();
        hasLongTermPlan = SubscriptionOffers.isProductSubscribed(getContext(), "com.globaldelight.vizmato.prosubscription_12months") ||
                SubscriptionOffers.isProductSubscribed(getContext(), "com.globaldelight.vizmato.prosubscription_6months");
        if (hasLongTermPlan) {
            expandedView.setOrientation(LinearLayout.VERTICAL);
        } else {
            expandedView.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    StoreProduct product = list.get(i);
                    if (product != null) {
                        try {
                            GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
                            // If this lookup throws, the category's own object is kept. A null
                            // result makes later calls throw, and the outer catch then skips this
                            // card.
                            product = gateKeepClass.getProductForID(product.getProductId());
                        } catch (Exception ignored) {
                        }
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View view;
                        if (hasLongTermPlan) {
                            view = inflater.inflate(R.layout.store_category_sub_item, null, false);
                        } else {
                            view = inflater.inflate(R.layout.launch_slide_store_item, null, false);
                        }

                        TextView productTitleView = (TextView) view.findViewById(R.id.product_title);
                        TextView productPriceView = (TextView) view.findViewById(R.id.product_price);

                        CardView subItem = (CardView) view.findViewById(R.id.subitem_cardview);
                        subItem.setTag(product);
                        subItem.setOnClickListener(this);
                        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(R.id.store_sub_item_root);

                        productTitleView.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                        productPriceView.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                        boolean isItemPurchased = product.isPurchased();
                        // A product counts as bought when either the store flag or
                        // SubscriptionOffers says so. Bought products skip both price lookups
                        // below.
                        if (!isItemPurchased) {
                            isItemPurchased = SubscriptionOffers.isProductSubscribed(getContext(), product.getProductId());
                        }
                        String productPrice = product.getPrice();
                        String discountedPrice = null;
                        try {
                            // Example: the 12-month product priced P, with a base-price product
                            // priced B where B is non-empty, ends with productPrice = B shown
                            // struck through and discountedPrice = P shown as the price.
                            if (basePriceIds.containsKey(product.getProductId()) && !isItemPurchased) {
                                GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
                                String returnValue = gateKeepClass.getProductForID(basePriceIds.get(product.getProductId())).getPrice();
                                if (!returnValue.equals("")) {
                                    discountedPrice = productPrice;
                                    productPrice = returnValue;
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            // A discount target overrides the base-price result for the shown
                            // price. The card's tag, and so the product bought, switches to the
                            // target only when the target's price is non-empty.
                            if (discountedProductIds.containsKey(product.getProductId()) && !isItemPurchased) {
                                GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());
                                StoreProduct discountedProduct = gateKeepClass.getProductForID(discountedProductIds.get(product.getProductId()));
                                discountedPrice = discountedProduct.getPrice();
                                if (discountedPrice != null && !discountedPrice.isEmpty()) {
                                    subItem.setTag(discountedProduct);
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        productTitleView.setText(ProductNameLocalizer.localize(getContext(), product.getProductName()));

                        // Bought cards show the subscribed text and are disabled. In the long-term
                        // layout they also show a tick and hide the trial price text and
                        // container.
                        if (isItemPurchased) {
                            productPriceView.setText(getResources().getString(R.string.subscribed_text));
                            if (hasLongTermPlan) {
                                RelativeLayout tickImage = (RelativeLayout) constraintLayout.findViewById(R.id.tick_image);
                                tickImage.setVisibility(View.VISIBLE);
                                productTitleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                                container.setVisibility(View.GONE);
                                priceText.setVisibility(View.GONE);
                            }
                            constraintLayout.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
                            subItem.setClickable(false);
                            subItem.setEnabled(false);
                        } else if (product.getPrice() != null) {
                            if ((discountedPrice != null && !discountedPrice.isEmpty())) {
                                TextView discountedPriceView = (TextView) view.findViewById(R.id.store_item_price_strike);
                                discountedPriceView.setVisibility(View.VISIBLE);
                                discountedPriceView.setTypeface(AADazzleApplication.getAllerRegularTypeface());
                                discountedPriceView.setText(productPrice);
                                discountedPriceView.setPaintFlags(discountedPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                productPriceView.setText(discountedPrice);
                            } else {
                                productPriceView.setText(productPrice);
                            }
                            subItem.setClickable(true);
                            subItem.setEnabled(true);
                        } else {
                            productPriceView.setText(getResources().getString(R.string.purchase_no_net));
                        }
                        expandedView.addView(view, i);
                    }
                } catch (Exception ignored) {

                }
            }
            expandedView.invalidate();
        }
    }

    /**
     * Chooses the headline and subtext from subscribed, which onCreateView sets before bindViews
     * first calls this.
     */
    private void updateGoPremiumText() {
        if (subscribed) {
            goPremiumText.setText(getResources().getString(R.string.subscribed_go_premium));
            goPremiumSubtext.setText(getResources().getString(R.string.subscribed_go_premium_subtext));
        } else {
            goPremiumText.setText(getResources().getString(R.string.go_premium_text));
            goPremiumSubtext.setText(getResources().getString(R.string.go_premium_subtext));
        }
    }
}
