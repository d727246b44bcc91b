/*
 * Shows a pro-subscription trial screen inside a host activity and drives the purchase flow
 * through the store gatekeeper singleton. When the view is created it registers a country-lookup
 * listener. When that listener delivers a map from product ID to country codes, the fragment sets
 * up the store helper and fetches product info, and the fetch-complete callback hides the progress
 * bar and fills in the price text. The trial button and the price text both pick their product by
 * matching the current country code against that map, falling back to a fixed default ID. Purchase
 * results come back through the store callback interface, which refreshes the button state and
 * notifies the host listener at most once per fragment instance.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.messaging.SubscriptionOffers;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMakeMovieActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AASlideshowActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.CommunityActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.StarLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LegalLinks;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.CountryLookup;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlideshowProTrialFragment extends Fragment implements View.OnClickListener, StoreHelper.IUIStoreCallback {
    /**
     * Host callback, set only when the fragment is attached to one of the three listed activities;
     * otherwise it stays null, and both places that use it check for null first.
     */
    private IButtonActionListener listener;
    private TextView mPriceText;
    private ProgressBar mProgressBar;
    private RelativeLayout mStartTrial;
    private TextView mStartTrialText;
    private TextView mSubscriptionTerms;
    /**
     * Source label sent with purchases started from a store item view; the trial button passes an
     * empty string instead.
     */
    private static final String SOURCE = "Summary Screen";

    /**
     * Guards onStartTrial so that repeated purchase callbacks notify the host only once; it is
     * never reset.
     */
    private boolean mIsTrialStarted = false;
    private boolean isStartFreeTrialAnalyticsSent = false;
    /**
     * Maps a product ID to the country codes for which that product replaces the default one. It
     * is empty until the country lookup delivers data, and while it is empty the default product
     * shows the fixed default price text.
     */
    private HashMap<String, ArrayList<String>> mTrialProductMap = new HashMap<String, ArrayList<String>>();
    /**
     * Product of the last purchase started from a store item view; onFailed clears it on error
     * code -1005.
     */
    private com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct mActiveProduct;

    @Override
    public void onAttach(Context context) {
        // The cast below needs the host to implement IButtonActionListener; any other host leaves
        // listener null.
        if((context instanceof AAMakeMovieActivity) || (context instanceof AASlideshowActivity) || (context instanceof StarLibrary)) {
            listener = (IButtonActionListener) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slideshow_pro_purchase, container, false);
        setupViews(root);
        CountryLookup.getInstance().release();
        // This data callback is the only trigger for the store fetch, so no price appears until
        // the country lookup reports.
        CountryLookup.getInstance().setListener(new CountryLookup.CountryListener() {
            @Override
            public void onDataReady(HashMap<String, ArrayList<String>> data) {
                // Replaces the map wholesale; fetchStoreInfo then leads to
                // onStoreInfoFetchComplete, which reads this map to choose the product.
                mTrialProductMap = data ;
                fetchStoreInfo();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        CountryLookup.getInstance().release();
        // Registers this fragment as the store callback again on every resume; fetchStoreInfo also
        // registers it.
        GateKeepClass.getInstance(getActivity()).setHelperCallback(this);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trialButton:
                showStorePopUp();
                break;
            case R.id.close:
                if(listener !=null)
                    listener.onTrialCancel();
                break;
            // Store item views carry their StoreProduct as the view tag, and the purchase goes
            // ahead only when a network connection is available.
            case R.id.store_sub_item_root:
                try {
                    if (!AppUtils.isNetworkAvailable(getActivity())) {
                        DialogUtils.showAlert(getActivity(), getResources().getString(R.string.no_internet_connection),getResources().getString(R.string.no_internet_connection_des));
                    } else {
                        purchaseItem(view);
                    }
                } catch (Exception e) {
                }
        }
    }

    @Override
    public void onPurchase(StoreProduct product) {
        // Refreshes the trial button first, so it switches to the subscribed state once the
        // default product is recorded as subscribed.
        updateTrialButtonProperties();
        if (listener!=null && !mIsTrialStarted) {
            mIsTrialStarted=true;
            listener.onStartTrial();
        }
        // The analytics flag is set only for products whose info text equals "trail pack",
        // ignoring case.
        if(product.getProductInfo().equalsIgnoreCase("trail pack")){
            sendStartFreeTrialAnalytics();
        }
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // The progress bar is hidden through runOnUiThread, and it is hidden whether or not the
        // fetch succeeded.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // The price is refreshed even when success is false, using whatever product the gatekeeper
        // returns.
        updateTrialPrice();
    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {
        // On error code -1005 with a pending item purchase, the remembered product is dropped; any
        // other code leaves it set.
        if (errorCode == -1005 && this.mActiveProduct != null) {
            getActivity();
            this.mActiveProduct.getSubTitle();
            this.mActiveProduct.getPrice();
            this.mActiveProduct = null;
        }

    }

    @Override
    public void onConsumed(StoreProduct product) {
    }

    @Override
    public void onError(StoreProduct product) {
    }


    /**
     * Binds the views, applies fonts and sets the initial button and terms state; the store
     * callbacks later read the view fields cached here.
     */
    private void setupViews(View view) {
        Typeface mainRegularFont = AADazzleApplication.getAllerRegularTypeface();

        mPriceText = (TextView) view.findViewById(R.id.priceText);
        mPriceText.setTypeface(mainRegularFont);

        ImageButton mCancel = (ImageButton) view.findViewById(R.id.close);
        mCancel.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.summary_progressBar);

        mStartTrial = (RelativeLayout) view.findViewById(R.id.trialButton);
        mStartTrialText = (TextView) view.findViewById(R.id.start_trial_text);
        mStartTrialText.setTypeface(mainRegularFont);
        mStartTrial.setOnClickListener(this);
        // Sets the button from the stored subscription state before any store data arrives.
        updateTrialButtonProperties();

        mSubscriptionTerms = (TextView) view.findViewById(R.id.subscriptionTerms);
        mSubscriptionTerms.setTypeface(mainRegularFont);
        updateSubscriptionTermsProperties();

        TextView mProFeature1 = (TextView) view.findViewById(R.id.proFeature1);
        TextView mProFeature2 = (TextView) view.findViewById(R.id.proFeature2);

        // Each feature line bolds the part that LegalLinks.indexOf finds for its matching bold
        // string.
        mProFeature1.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell13),
                getResources().getString(R.string.cell13_bold)));
        mProFeature2.setText(updateProFeatureTextProperties(getResources().getString(R.string.cell23),
                getResources().getString(R.string.cell23_bold)));

        TextView mProLabel = (TextView) view.findViewById(R.id.pro_label);
        mProLabel.setTypeface(AADazzleApplication.getAllerBoldTypeface());

    }

    /**
     * Returns text with subString in bold at the index LegalLinks.indexOf reports. For example, if
     * it returns 7 for a 9-character subString, the bold span covers 7 to 16. On -1 or any
     * exception the plain text comes back.
     */
    private SpannableStringBuilder updateProFeatureTextProperties(String text, String subString) {
        SpannableStringBuilder tncString = new SpannableStringBuilder(text);
        try {
            int startOfSubString = LegalLinks.indexOf(subString, text);
            // The end index is computed before the -1 check, but it is only used after that check
            // passes.
            int endOfSubString = (startOfSubString + subString.length());
            if (startOfSubString != -1) {
                tncString.setSpan(new StyleSpan(Typeface.BOLD), startOfSubString, endOfSubString, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tncString;
    }

    /**
     * Starts the trial purchase for the product that matches the device's country.
     */
    private void showStorePopUp() {
        GateKeepClass mGateKeeper = GateKeepClass.getInstance(getActivity());
        String countryCode = CountryLookup.getInstance().getCountryCode() ;
        // Uses the default product unless the country code appears in one of the mapped lists.
        StoreProduct product = mGateKeeper.getProductForID("com.globaldelight.vizmato.prosubscription_12months_trial7");
        // The break leaves only the inner loop, so if the code appears under several IDs, the last
        // matching entry in the HashMap's iteration order wins.
        for (Map.Entry<String,ArrayList<String>> map : mTrialProductMap.entrySet()){
            for(String code : map.getValue()){
                if(countryCode.equalsIgnoreCase(code)){
                    product = mGateKeeper.getProductForID(map.getKey());
                    break;
                }
            }
        }
        String flurryParam = "";
        mGateKeeper.purchaseProduct(product, flurryParam);
    }

    /**
     * The flag limits this to one run per fragment instance.
     */
    private void sendStartFreeTrialAnalytics(){
        if(!isStartFreeTrialAnalyticsSent){
            isStartFreeTrialAnalyticsSent =true;
            getActivity();
        }
    }

    /**
     * Ignores products that are already purchased; otherwise it remembers the product for onFailed
     * and buys it with SOURCE.
     */
    private void purchaseItem(View view) {
        StoreProduct product = (StoreProduct) view.getTag();
        if (!product.isPurchased()) {
            this.mActiveProduct = product;
            GateKeepClass mGateKeeper = GateKeepClass.getInstance(this.getActivity());
            mGateKeeper.purchaseProduct(product, SOURCE);
        }
    }

    /**
     * Repeats showStorePopUp's product choice, so the price shown matches what the trial button
     * buys.
     */
    private void updateTrialPrice() {
        GateKeepClass mGateKeeper = GateKeepClass.getInstance(getActivity());
        String price ;
        String countryCode = CountryLookup.getInstance().getCountryCode() ;
        StoreProduct product = mGateKeeper.getProductForID("com.globaldelight.vizmato.prosubscription_12months_trial7");
        for (Map.Entry<String,ArrayList<String>> map : mTrialProductMap.entrySet()){
            for(String code : map.getValue()){
                if(countryCode.equalsIgnoreCase(code)){
                    product = mGateKeeper.getProductForID(map.getKey());
                    break;
                }
            }
        }
        price = product.getPrice();
        // The default ID uses the standard button format, the other known ID uses the monthly
        // format, and any other ID falls back to the standard format.
        switch (product.getProductId()) {
            case "com.globaldelight.vizmato.prosubscription_12months_trial7":
                // An empty country map selects the fixed default text, even though the store has
                // supplied a price.
                if(mTrialProductMap.size()==0) {
                    mPriceText.setText(getResources().getString(R.string.default_price_text));
                }else{
                    mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
                }
                break;
            case "com.globaldelight.vizmato.prosubscription_1month_trial7":
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button_monthly), price));
                break;
            default:
                mPriceText.setText(String.format(getResources().getString(R.string.buy_vizmato_pro_button), price));
                break;
        }
    }

    /**
     * Sets up the store helper, registers this fragment as callback and fetches products; the
     * result arrives in onStoreInfoFetchComplete.
     */
    private void fetchStoreInfo() {
        GateKeepClass.getInstance(this.getActivity()).setUpStoreHelper(this.getActivity());
        GateKeepClass.getInstance(this.getActivity()).setHelperCallback(this);
        GateKeepClass.getInstance(this.getActivity()).fetchProductInfo();
    }

    private void updateSubscriptionTermsProperties(){
        // The link movement method is what makes taps on the ClickableSpan register.
        mSubscriptionTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mSubscriptionTerms.setText(addClickablePart(getResources().getString(R.string.visit_subscription_terms)), TextView.BufferType.SPANNABLE);
        mSubscriptionTerms.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Makes the terms phrase inside str clickable, opening the terms URL in CommunityActivity; if
     * the phrase is not found, str is returned unstyled.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        // The phrase is read from the application context's resources rather than the fragment's
        // resources.
        String link = AADazzleApplication.getAppContext().getResources().getString(R.string.subscription_terms_conditions);
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        try {
            int startInString = LegalLinks.indexOf(link,str);
            if (startInString != -1) {
                ClickableSpan clickable = new ClickableSpan() {
                    public void onClick(View view) {
                        openLink(LegalLinks.getTermsUrl());
                    }
                };
                int endOfLink = startInString + link.length();
                ssb.setSpan(clickable, startInString, endOfLink, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    /**
     * Opens url full-screen in CommunityActivity; FLAG_ACTIVITY_SINGLE_TOP reuses an instance
     * already at the top of the stack instead of stacking another one.
     */
    private void openLink(String url) {
        Intent launchFullView = new Intent(getActivity(), CommunityActivity.class);
        launchFullView.putExtra("key_url", url);
        launchFullView.putExtra("is_fullscreen", true);
        launchFullView.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchFullView);
    }

    /**
     * Only the default product ID is checked. If it is subscribed, the button is disabled with the
     * deselected background and subscribed text; otherwise it is enabled with the trial text.
     */
    private void updateTrialButtonProperties(){
        if(SubscriptionOffers.isProductSubscribed(getContext(),"com.globaldelight.vizmato.prosubscription_12months_trial7")){
            mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple_deselected));
            mStartTrial.setEnabled(false);
            mStartTrialText.setText(getResources().getString(R.string.subscribed_text));
        }else{
            mStartTrial.setBackground(getResources().getDrawable(R.drawable.pro_ripple));
            mStartTrial.setEnabled(true);
            mStartTrialText.setText(getResources().getString(R.string.start_free_trial_button_text));
        }
    }

    /**
     * Host-side actions: a trial has started after a purchase, or the screen was closed.
     */
    public interface IButtonActionListener {
        void onStartTrial();

        void onTrialCancel();
    }

}
