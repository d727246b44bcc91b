/*
 * Single shared ad controller. A caller picks an ad type with loadAd, which stores the type and
 * then dispatches on provider and type. A later showAd dispatches again on that stored type, but
 * only when the gatekeeper says ads should show. The type is state shared between the two calls,
 * so showAd acts on whatever type the most recent loadAd or setAdType set. ADMOB is the only
 * provider the enum offers, and BANNER falls to the default branch in both dispatches.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;

public class AdManager {

    private static final String logTag = "";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdManager sharedInstance;
    AdListener listener;
    private AdProvider provider;
    private AdType adType;
    private String adUnitId;

    /**
     * Private, so instances come only from getInstance, and each one starts with ADMOB as its
     * provider.
     */
    private AdManager() {
        new Object() {
        };

        this.setProvider(AdProvider.ADMOB);
        this.adUnitId = "asdasfasfa";
    }

    public static AdManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdManager();
        }
        return sharedInstance;
    }

    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    private AdProvider getProvider() {
        return provider;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdType(AdType type) {
        adType = type;

    }

    private AdType getAdType() {
        return adType;
    }

    /**
     * The type must be stored first because loadAdFor reads it back through getAdType rather than
     * taking it as a parameter.
     */
    public void loadAd(Context context, AdType type) {
        Log.d(logTag, "loadAd: " + type);
        setAdType(type);
        loadAdFor(context, getProvider());
    }

    /**
     * Does nothing when ads are disabled for this context. Otherwise adType must already be set by
     * loadAd or setAdType, because a switch on a null enum throws NullPointerException.
     */
    public void showAd(Context context) {

        if (this.isAdsEnabled(context)) {
            Log.d(logTag, "showAd: " + getAdType());
            showAdFor(getProvider());
        }

    }

    /**
     * The whole decision comes from the gatekeeper's shouldShowAds for this context.
     */
    public boolean isAdsEnabled(Context context) {
        return GateKeepClass.getInstance(context).shouldShowAds();
    }

    private void loadAdFor(Context context, AdProvider provider) {
        if (provider == AdProvider.ADMOB) {
            // BANNER reaches the default branch, so loading a banner type triggers nothing in this
            // dispatch.
            switch (getAdType()) {
                case INTERSTITIAL:
                    loadInterstitial(context);
                    break;
                case REWARDED_VIDEO:
                    loadRewardedVideo(context);
                    break;
                default:
                    break;
            }
        }
    }

    private void showAdFor(AdProvider provider) {
        if (provider == AdProvider.ADMOB) {
            // Same routing as loadAdFor, using the type left by the last loadAd or setAdType call.
            switch (getAdType()) {
                case INTERSTITIAL:
                    showInterstitial();
                    break;
                case REWARDED_VIDEO:
                    showRewardedVideo();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadInterstitial(Context context) {
    }

    private void showInterstitial() {
    }

    private void loadRewardedVideo(Context context) {
    }

    private void showRewardedVideo() {
    }

    public void onResume(Activity activity) {
    }

    public void initialize(Context context) {
    }

    public void attachBanner(Context context, View adView) {
    }

    public void onPause(Activity activity) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroyBanner(Context context) {
    }

    public boolean isRewardedReady() {

        return false;
    }

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    public enum AdProvider {
        ADMOB;
    }
}
