/*
 * Runs a splash flow that loads and shows an ad before opening AAMainActivity, plus a helper that
 * loads and shows an ad later from any screen. init checks connectivity, shows a near full-screen
 * loading dialog, registers ad callbacks, starts a 7-second timer and initializes the ad library;
 * that library's finish callback loads the start_app ad. The splash is left either from an ad
 * callback (dismissed or error) or by the timer when no load was recorded. All paths share the
 * single static mDialog and a KEY_LOADED boolean in the package-named preferences.
 */
package com.zenredex.lucian.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import android.support.v4.app.ActivityCompat;

import app.AdConfig;
import app.AdsListener;
import app.App;
import app.RequestListener;

import com.zenredex.lucian.dialog.DialogLoadingAds;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMainActivity;

import video.star.ProteReceiver;

public class LeoVirgo {
    /**
     * Only one loading dialog is referenced at a time. Every path that closes it also sets this
     * field to null, and later callbacks check for null to tell that it is already gone.
     */
    private static DialogLoadingAds mDialog;
    /**
     * Set to true by the splash ad listener on load or error. The countdown reads it to decide
     * whether to leave the splash on its own.
     */
    private static final String KEY_LOADED = "KEY_LOADED";
    public static String fl_Id = "YOUR_FLURRY_API_KEY";
    public static String fb_Id = "YOUR_FIREBASE_APP_ID";
    public static String fb_Key = "YOUR_FIREBASE_API_KEY";

    /**
     * Of these values, this class uses only team18, as the first argument to App.init.
     */
    public static int team8 = 81;
    public static int team10 = 101;
    public static int team11 = 111;
    public static int team12 = 121;
    public static int team15 = 151;
    public static int team16 = 161;
    public static int team18 = 181;


    /**
     * Treats any active network as connected, without checking whether it can actually reach the
     * internet.
     */
    public static boolean isNetworkConnected(Activity activity){
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public static void showDialog(Activity activity){
        try {
            if (activity == null || activity.isFinishing()){
                return;
            }

            // Closes a dialog left over from an earlier call, so only the new one stays referenced
            // and shown.
            if (mDialog != null){
                mDialog.cancel();
                mDialog.dismiss();
                mDialog = null;
            }


            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mDialog = new DialogLoadingAds(activity);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(mDialog.getWindow().getAttributes());
            // The window first takes the full screen size, then setLayout shrinks it to 95% of the
            // width and 90% of the height. For example, on a 1080 x 1920 display the dialog
            // becomes 1026 x 1728.
            params.width = displayMetrics.widthPixels;
            params.height = displayMetrics.heightPixels;
            mDialog.getWindow().setAttributes(params);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.95), (int) (displayMetrics.heightPixels * 0.9));
            // Touches outside the dialog do not close it, so it stays up until code dismisses it.
            mDialog.setCanceledOnTouchOutside(false);

            if (!mDialog.isShowing()){
                mDialog.show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. The loaded flag is cleared before the timer starts, so a value left from
     * an earlier run cannot stop the timer. The listener is set before App.init, so callbacks for
     * the start_app load reach it. Without a network, the splash goes straight to the main screen.
     */
    public static void init(Activity activity){
        try {
            if (activity != null && !activity.isFinishing()){
                if (isNetworkConnected(activity)){
                    clearPreferLoaded(activity);
                    showDialog(activity);
                    ProteReceiver.start(activity);
                    setAdsListener(activity);
                    countDown(activity);
                    // The finish callback's code and message are ignored; the start_app load is
                    // requested whatever they are.
                    App.init(team18, activity, fl_Id, fb_Id, fb_Key, new RequestListener() {
                        @Override
                        public void onFinish(int i, String s) {
                            LeoVirgo.loadAd(activity,"start_app");
                        }
                    });

                }else {
                    if (mDialog != null){
                        mDialog.cancel();
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    intentFromSplashToMain(activity);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog, requests the ad and sets a listener that shows the ad once it loads. With
     * no network, nothing happens. Unlike the splash listener, these callbacks never open another
     * screen; they only close the dialog.
     */
    public static void loadAndShow(Activity activity, String ads_tag){

        if (isNetworkConnected(activity)){
            showDialog(activity);
            LeoVirgo.loadAd(activity,ads_tag);

            AdConfig.setAdListener(new AdsListener() {
                @Override
                public void onDismissed(String s) {
                    Log.e("LeoVirgo","las onDismissed");
                    try {
                        if (mDialog != null){
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                            Log.e("LeoVirgo", "Dismiss dialog intent");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String s, String s1) {
                    Log.e("LeoVirgo","las onError");
                    try {
                        if (mDialog != null){
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                            Log.e("LeoVirgo", "Dismiss dialog intent");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoaded(String s) {
                    Log.e("LeoVirgo","las onLoaded");
                    if (activity == null || activity.isFinishing()){
                        return;
                    }

                    // The dialog is closed 1.5 seconds later rather than now, so it still exists
                    // for the check below.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mDialog != null){
                                    mDialog.cancel();
                                    mDialog.dismiss();
                                    mDialog = null;
                                    Log.e("LeoVirgo", "Dismiss dialog onLoaded");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 1500);

                    // If the 7-second fallback has already closed the dialog, the ad is not shown.
                    if (mDialog != null){
                        LeoVirgo.showAd(activity, ads_tag);
                    }


                }
            });


            // Fallback: after 7 seconds the dialog is closed whatever the ad did, so it never
            // blocks the screen longer than that.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mDialog != null){
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                            Log.e("LeoVirgo", "Dismiss dialog Handler");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 7000);
        }

    }


    /**
     * Ticks every second for 7 seconds, but each tick only logs. onFinish leaves the splash only
     * if no ad callback has set KEY_LOADED, for example when the ad library never answers. If a
     * load was recorded, leaving is left to the dismissed callback.
     */
    private static void countDown(Activity activity){
        new CountDownTimer(7000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.e("LeoVirgo: ", "countDown onTick "+ millisUntilFinished / 1000);
            }

            public void onFinish() {
                try {
                    Log.e("LeoVirgo", "countDown Finish  "+ isLoaded(activity));
                    if (!isLoaded(activity)){
                        // After a move to the main screen the splash activity is finishing, so
                        // this return keeps the timer from opening the main screen a second time.
                        if (activity == null || activity.isFinishing()){
                            return;
                        }

                        if (mDialog != null){
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        intentFromSplashToMain(activity);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }.start();
    }


    /**
     * Splash listener. Dismissed and error both close the dialog and go to the main screen. A load
     * sets KEY_LOADED, shows the start_app ad and closes the dialog 1.5 seconds later.
     */
    private static void setAdsListener(Activity activity){
        AdConfig.setAdListener(new AdsListener() {
            @Override
            public void onDismissed(String s) {
                Log.e("LeoVirgo","onDismissed");
                if (activity == null || activity.isFinishing()){
                    return;
                }

                if (mDialog != null){
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;
                }
                intentFromSplashToMain(activity);
            }

            @Override
            public void onError(String s, String s1) {
                Log.e("LeoVirgo","onError");
                if (activity == null || activity.isFinishing()){
                    return;
                }

                setLoaded(activity, true);

                if (mDialog != null){
                    mDialog.cancel();
                    mDialog.dismiss();
                    mDialog = null;
                }
                intentFromSplashToMain(activity);
            }

            @Override
            public void onLoaded(String s) {
                Log.e("LeoVirgo","onLoaded");

                if (activity == null || activity.isFinishing()){
                    return;
                }

                // Recording the load stops the countdown from leaving. The move to the main screen
                // then waits for onDismissed.
                setLoaded(activity, true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null){
                            mDialog.cancel();
                            mDialog.dismiss();
                            mDialog = null;
                            Log.e("LeoVirgo", "Dismiss dialog onLoaded");
                        }
                    }
                }, 1500);

                showAd(activity, "start_app");
            }
        });

    }



    /**
     * These flag helpers use the same package-named preference file as the ad keys written by
     * ConfigFlurry, so KEY_LOADED must not collide with those keys.
     */
    private static void setLoaded(Context context, boolean isLoaded){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_LOADED, isLoaded);
        editor.apply();
    }

    private static boolean isLoaded(Context context){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(KEY_LOADED, false);
    }

    /**
     * Removing the key makes isLoaded fall back to its default of false.
     */
    private static void clearPreferLoaded(Context context){
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().remove(KEY_LOADED).apply();
    }



    /**
     * Resets the flag, starts AAMainActivity, then finishes this activity and every activity below
     * it in the same task (finishAffinity), so Back does not return to the splash.
     */
    public static void intentFromSplashToMain(Activity activity) {
        try {
            clearPreferLoaded(activity);
            setLoaded(activity, false);
            Intent intent = new Intent(activity, AAMainActivity.class);
            activity.startActivity(intent);
            ActivityCompat.finishAffinity(activity);
            activity.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Exceptions from the ad library are printed and swallowed, so callers are never interrupted.
     * In loadAndShow, the 7-second timeout still closes the dialog.
     */
    public static void loadAd(Activity activity, String ads_tag){

        try {
            AdConfig.loadAds(ads_tag, activity);

        }catch (Exception e){
            e.printStackTrace();
            System.out.println("LeoVirgo: Exception : "+e.getMessage());
        }
    }

    public static void showAd(Activity activity, String ads_tag){
        try {
            AdConfig.showAds(ads_tag, activity);
        }catch (Exception e){
            e.printStackTrace();
            System.out.println("LeoVirgo: Exception : "+e.getMessage());
        }
    }


    /**
     * Implementers receive the activity, a screen name and whether ads should be loaded for that
     * screen.
     */
    public interface OnAdListener{
        void changeScreen(Activity activity, String screen_name, boolean loadAds);

    }
}
