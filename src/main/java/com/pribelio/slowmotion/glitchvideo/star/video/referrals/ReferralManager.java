package com.pribelio.slowmotion.glitchvideo.star.video.referrals;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

import referral.ReferralService;

public class ReferralManager {
    private static final String LOG_TAG = "";

    private static ReferralManager instance;
    RewardTracker rewardTracker;
    private final ReferralService referralService = ReferralService.getInstance();
    private RewardListener rewardListener = null;
    private String shareTitle;
    private String shareDescription;
    private String iconUrl;
    /** Referral count the service gave last. */
    int pendingLevel;
    /** Referral count at the last reward check. */
    int rewardLevel;

    private ReferralManager(Context context) {
        rewardTracker = new ReferralRewards(context);
        setLogging(false);
        setupTracking(context);
        loadShareStrings(R.string.referral_share_title, R.string.referral_share_description, R.string.icon_url);
    }

    /**
     * Initialize the shared instance. Most calls to this class should happen after init
     *
     * @param context of caller, preferably application context
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ReferralManager(context);
        }
    }

    /**
     * Get instance to use referrals
     *
     * @return shared instance, or null before init
     */
    public static ReferralManager getInstance() {
        return instance;
    }

    private static void setLogging(boolean trackingEnabled) {
    }

    private void setupTracking(Context context) {
    }

    public void refreshState() {
        referralService.loadReferralCount(new ReferralManager1(this));
    }

    public void restoreIfNeeded(ReferralManager.RestoreListener restoreListener) {
        if (!AppUtils.isRestoreEnabled(AADazzleApplication.getAppContext())) {
            restoreListener.isRestored(false);
        } else {
            referralService.loadReferralCount(new ReferralManager3(this, restoreListener));
        }
    }

    public String getReferralLink() {
        return "";
    }

    void setRewardListener(ReferralManager.RewardListener rewardListener) {
        this.rewardListener = rewardListener;
        registerCallback(new RewardCallback() {
            @Override
            public void onRewardCheck(int prevLevel, int currLevel) {
                boolean rewarded = rewardTracker.grantRewards(prevLevel, currLevel);
                if (!(ReferralManager.this.rewardListener == null)) {
                    if (rewarded) {
                        ReferralManager.this.rewardListener.onRewarded(fetchGrantedItems(), prevLevel, currLevel);
                    } else {
                        ReferralManager.this.rewardListener.onNoRewards(currLevel);
                    }
                    ReferralManager.this.rewardListener.onRewardProcessed(currLevel);
                }
            }

            @Override
            public void onError(String message) {
                Log.i(LOG_TAG, "rewardIfNeeded: onError: " + message);

            }
        });
    }

    public void setReferralsEnabled(boolean enable) {
    }

    private void registerCallback(RewardCallback rewardCallback) {
        referralService.loadReferralCount(new ReferralManager4(this, rewardCallback));
    }

    private void loadShareStrings(int sharetitle, int sharedescription, int iconurl) {
        shareTitle = AADazzleApplication.getAppContext().getString(sharetitle);
        shareDescription = AADazzleApplication.getAppContext().getString(sharedescription);
        iconUrl = AADazzleApplication.getAppContext().getString(iconurl);
    }

    private ArrayList<String> fetchGrantedItems() {
        return rewardTracker.getGrantedItems();
    }

    private String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public interface RestoreListener {
        /**
         * Called when applicable referral rewards  have been restored
         *
         * @param rewarded boolean if rewards were restored
         */
        void isRestored(boolean rewarded);
    }

    public interface RewardListener {
        /**
         * Called after a reward check has been handled
         *
         * @param referrals current referral level
         */
        void onRewardProcessed(int referrals);

        /**
         * Called when applicable referral rewards have been granted on the device
         *
         * @param grantedItems The list of items rewarded
         */
        void onRewarded(ArrayList<String> grantedItems, int prevLevel, int currrentLevel);

        /**
         * Called if no rewards were granted
         *
         * @param level count of current rewarded level
         */
        void onNoRewards(int level);
    }

    public interface RewardCallback {
        /**
         * Called with the previous and current referral levels
         */
        public void onRewardCheck(int prevLevel, int currentLevel);

        /**
         * Called if the reward check fails
         *
         * @param message The {@link String} error message
         */
        public void onError(String message);
    }
}
