/*
 * Shows the in-app store screen. It registers itself as the store helper's UI callback and fetches
 * product and freebie info on create, on each resume, and whenever connectivity returns, then
 * refreshes the product list fragment when results arrive. A restore button starts a purchase
 * restore and counts onRestore callbacks before reporting whether anything is owned. Receivers are
 * registered in onResume and unregistered in onPause, where store and freebie state is also
 * written out. Every exit from the purchase dialog closes the activity, and activity results go to
 * the store gatekeeper first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.PurchaseReceiver;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LaunchSlideTrialFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.network.NetworkChangeNotifier;
import com.pribelio.slowmotion.glitchvideo.star.video.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DialogUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.library.LegalLinks;

public class AAStoreActivity extends AppCompatActivity implements StoreHelper.IUIStoreCallback, LaunchSlideTrialFragment.IOnRestorePurchaseComplete {

    private static final boolean VERBOSE = false;
    private static final String TAG = "DZStoreActivity";
    private PurchaseReceiver mReceiver;
    private ProgressBar mProgressBar;

    /**
     * -1 means no restore started from the button is pending. The restore button sets it to 0, and
     * onRestore counts upward from there.
     */
    private int mRestoreCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        // The translucent flag is cleared and bar drawing enabled so that the color can show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_accent_pink));
        }

        setContentView(R.layout.activity_store);

        Button restoreBtn = (Button) findViewById(R.id.restore_button_store);
        restoreBtn.setTypeface(AADazzleApplication.getLibraryTypeface());
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ImageView back_button = (ImageView) findViewById(R.id.back_button_store);

        back_button.setColorFilter(ContextCompat.getColor(AAStoreActivity.this, R.color.color_black), PorterDuff.Mode.MULTIPLY);
        // Lets the back arrow flip in right-to-left layouts.
        back_button.getDrawable().setAutoMirrored(true);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only an alert is shown, and mRestoreCount keeps its previous
                // value.
                if(!AppUtils.isNetworkAvailable(getBaseContext())){
                    DialogUtils.showAlert(AAStoreActivity.this,
                            getResources().getString(R.string.no_internet_connection),
                            getResources().getString(R.string.no_internet_connection_des));
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Arms the counter before the restore so that the onRestore callbacks that
                    // follow are counted toward the result message.
                    mRestoreCount = 0;
                    GateKeepClass.getInstance(AAStoreActivity.this).restore(AAStoreActivity.this);
                    updateStore();

                    ReferralManager.getInstance().restoreIfNeeded(new ReferralManager.RestoreListener() {
                        @Override
                        public void isRestored(boolean isSuccess) {
                        }
                    });
                }
            }
        });

        // Must exist before the first onResume, which calls register on it.
        mReceiver = new PurchaseReceiver(this);
        initStorePage();
        // This only warns; the fetches in initStorePage have already been started either way.
        if(!AppUtils.isNetworkAvailable(this)){
            DialogUtils.showAlert(AAStoreActivity.this,
                    getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.no_internet_connection_des));
        }
        loadSubscriptionTermsCondition();
        if (com.globaldelight.multimedia.utils.CounterUtils.getCount(this) % 5 == 0) {
        }
    }

    private void loadSubscriptionTermsCondition() {
        TextView termsAndCondition = (TextView) findViewById(R.id.terms_and_condition);
        termsAndCondition.setTypeface(AADazzleApplication.getLibraryTypeface());
        termsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // The movement method set above is what lets the ClickableSpans from addClickablePart
        // receive taps.
        termsAndCondition.setText(addClickablePart(getResources().getString(R.string.store_term_condition)), TextView.BufferType.SPANNABLE);
        termsAndCondition.setLinkTextColor(getResources().getColor(R.color.request_data_active));
    }

    /**
     * Builds a spannable copy of str in which the subscription-terms and privacy-policy phrases
     * are clickable, each opening its URL in CommunityActivity. A phrase whose index comes back as
     * -1 stays plain text. Any exception is printed, and the builder is returned with whatever
     * spans were already set.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        String term_condition = AADazzleApplication.getAppContext().getResources().getString(R.string.store_subscription_terms);
        String privacy_policy = AADazzleApplication.getAppContext().getResources().getString(R.string.store_privacy_policy);

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        try {
            int idx1 = LegalLinks.indexOf(term_condition, str);
            // The end index is computed even when the phrase is not found, but it is used only
            // when idx1 is not -1. For example, a 16-character phrase at index 10 spans 10 to 26.
            final int idx2 = idx1 + term_condition.length();
            if (idx1 != -1) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(LegalLinks.getTermsUrl());
                    }
                }, idx1, idx2, 0);
            }
            int idx3 = LegalLinks.indexOf(privacy_policy, str);
            final int idx4 = idx3 + privacy_policy.length();
            if (idx3 != -1) {
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openLink(LegalLinks.getPrivacyPolicyUrl());
                    }
                }, idx3, idx4, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ssb;
    }

    private void openLink(String link) {
        // Passes the link through the key_url and is_fullscreen extras. SINGLE_TOP reuses
        // CommunityActivity if it is already at the top of the task.
        Intent intent = new Intent(AAStoreActivity.this, CommunityActivity.class);
        intent.putExtra("key_url", link);
        intent.putExtra("is_fullscreen", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }

    /**
     * Repeats the setup and fetch steps without setting the helper callback again; initStorePage
     * sets it once.
     */
    private void updateStore() {
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
        FreebiesList.getInstance(this).fetchFreebiesInfo();

    }

    private void initStorePage() {
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
        FreebiesList.getInstance(this).fetchFreebiesInfo();

    }

    @Override
    protected void onResume() {
        // Fetches again on every resume, including the first resume right after onCreate.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
        FreebiesList.getInstance(this).fetchFreebiesInfo();

        // Both registrations here are matched by unregister calls in onPause.
        NetworkChangeNotifier.getInstance().register(this, mConnectivityReceiver);

        mReceiver.register();

        super.onResume();
    }

    @Override
    protected void onPause() {

        NetworkChangeNotifier.getInstance().unregister(this, mConnectivityReceiver);
        // Persists store and freebie state each time the screen leaves the foreground.
        GateKeepClass.getInstance(this).writeStoreObjects();
        FreebiesList.getInstance(this).writeFreebiesStoreObjects();
        mReceiver.unregister();
        super.onPause();
    }

    /**
     * Supplies this activity as the context the store helper asks for.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // Moves to the UI thread before touching views. The success flag is ignored, so the
        // spinner hides and the list refreshes after a failed fetch too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                refreshStoreList();
            }
        });

    }

    /**
     * The product list shows what the store now knows; it reports back through onRestore.
     */
    private void refreshStoreList() {
        // This is null when no fragment with this id is attached, and then nothing is refreshed.
        LaunchSlideTrialFragment storeList = (LaunchSlideTrialFragment) getSupportFragmentManager().findFragmentById(R.id.store_list);
        if (storeList != null) {
            storeList.refresh();
        }
    }

    @Override
    public void onPurchase(StoreProduct product) {
        refreshStoreList();
        // Each exit from this dialog finishes the activity: OK, close, and cancel. OK also calls
        // PopupDialogs.dismiss first.
        new AlertDialog.Builder(this)
                .setTitle(R.string.purchase_complete_title)
                .setMessage(R.string.store_purchase_complete_message)
                .setPositiveButton(android.R.string.ok, new DismissAndFinishListener(this))
                .setNegativeButton(R.string.store_close, new FinishOnClickListener(this))
                .setOnCancelListener(new FinishOnCancelListener(this))
                .show();
    }

    @Override
    public void onConsumed(StoreProduct product) {
        refreshStoreList();
    }

    @Override
    public void onError(StoreProduct product) {
    }

    @Override
    public void onFailed(StoreProduct product, int code) {
    }

    @Override
    public void onRestore() {

        // Hides the spinner on every call, whether or not a restore was started from the button.
        if(mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // Counts only when armed. After a button press, the first call moves 0 to 1 and shows
        // nothing. The second call moves 1 to 2, passes the check, disarms the counter back to -1
        // and shows success or no-product based on hasAnyPurchase. Calls made while the counter is
        // at -1 change nothing.
        if(mRestoreCount > -1) mRestoreCount++;
        if(mRestoreCount > 1) {
            mRestoreCount = -1;
            if(GateKeepClass.getInstance(this).hasAnyPurchase())
                DialogUtils.showMessage(this, R.string.restore_purchase_success);
            else DialogUtils.showMessage(this, R.string.restore_purchase_no_product);
        }
    }

    /**
     * EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without it counts as connected and
     * triggers a fresh store fetch.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity) {
                updateStore();
            }
        }
    };

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gatekeeper sees results first; only results it reports as not handled reach the
        // superclass.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
