/*
 * Fetches remote configuration from Flurry, then stores ad settings in the app's SharedPreferences
 * and rebuilds a shared list of more-app entries. getInfoTypeBanner starts the agent, registers a
 * listener and fetches. On a successful fetch the listener activates the config, and the
 * activation callback does the parsing. The ad type and the two ids are written under three fixed
 * keys in the preference file named after the package. The getters read them back and return an
 * empty string when nothing has been stored. Because the fetch is asynchronous, the getters return
 * previously stored values until activation has written new ones.
 */
package com.zenredex.lucian.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.zenredex.lucian.moreapp.MoreApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFlurry {
    /**
     * Preference keys shared by the private setters and the public getters. All three live in the
     * same package-named preference file.
     */
    public static final String TYPE_ADS = "TYPE_ADS";
    public static final String ID_BANNER_ADS = "ID_BANNER_ADS";
    public static final String ID_NATIVE_ADS = "ID_NATIVE_ADS";
    public static String TAG = "LeoVirgo";
    /**
     * The list is cleared and refilled on every activation that reads a valid more-app array.
     */
    public static ArrayList<MoreApp> listMoreApp = new ArrayList<>();
    /**
     * Builds the Flurry agent for this activity, registers the listener and starts a fetch. The
     * method returns at once, and the rest of the work happens in listener callbacks. Any
     * exception during setup is printed and swallowed.
     */
    public static void getInfoTypeBanner(Activity activity){
        try {
            new FlurryAgent.Builder().build(activity, "YOUR_FLURRY_API_KEY");

            FlurryConfig mFlurryConfig = FlurryConfig.getInstance();
            FlurryConfigListener flurryConfigListener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // Activate the config so that the app can start using the new parameter values
                    mFlurryConfig.activateConfig();

                    Log.e(TAG, "onFetchSuccess");
                }

                @Override
                public void onFetchError(boolean isRetrying) {
                    Log.e(TAG, "onFetchError");
                    // When the SDK reports it is retrying, the listener stays registered so the
                    // retried fetch can still reach onFetchSuccess. Otherwise it is removed.
                    if (!isRetrying) {
                        mFlurryConfig.unregisterListener(this);
                    }
                }

                @Override
                public void onFetchNoChange() {
                    // No changes detected, nothing to do here.
                    mFlurryConfig.unregisterListener(this);
                }

                @Override
                public void onActivateComplete(boolean isCache) {
                    // Activation has occurred; read the ad settings and the more-app list from the config.
                    if (!isCache) {
                        // A cached activation keeps the listener, so a later fresh activation
                        // still reaches this code. A non-cached activation unregisters it.
                        mFlurryConfig.unregisterListener(this);
                    }
                    try {
                        // If config_ads is absent, the default -1 is not a JSON object, so the
                        // constructor throws JSONException. The catch below then skips both the
                        // preference writes and the more-app list. A missing type_ads, id_banner
                        // or id_native key throws in the same way.
                        String jsonConigAds = mFlurryConfig.getString("config_ads","-1");
                        JSONObject infoAds = new JSONObject(jsonConigAds);
                        String type_ads = infoAds.getString("type_ads");
                        String id_banner = infoAds.getString("id_banner");
                        String id_native = infoAds.getString("id_native");
                        Log.e(TAG, type_ads+" "+id_banner+" "+id_native);


                        // Preferences are written only after all three fields have parsed, so a
                        // partial config_ads object leaves every stored value unchanged.
                        setSharePreTypeAds(activity, type_ads);
                        setSharePreIdBanner(activity, id_banner);
                        setSharePreIdNative(activity, id_native);


                        // The app list is parsed after the ad settings have been saved, so a
                        // failure here keeps the ad values already written above.
                        String jsonListMoreApp = mFlurryConfig.getString("more_app","-1");
                        JSONObject jsonMoreApp = new JSONObject(jsonListMoreApp);
                        JSONArray json = jsonMoreApp.getJSONArray("apps");

                        int sizeList = json.length();
                        Log.e(TAG, "List more app: "+ sizeList);
                        // The list is cleared only after the apps array has parsed. An entry
                        // missing any field throws JSONException, which stops the loop and leaves
                        // the list holding only the entries before it.
                        listMoreApp.clear();
                        for (int n = 0; n < sizeList; n++) {
                            JSONObject object = json.getJSONObject(n);
                            String pkm = object.getString("pkm");
                            String title = object.getString("title");
                            String img_icon = object.getString("icon");
                            String des = object.getString("des");
                            String img_cover = object.getString("cover");
                            String priority = object.getString("priority");
                            // priority arrives as a string and is turned into an int here; for
                            // example, "3" becomes 3. The constructor takes the icon before the
                            // description and the cover before the title, which differs from the
                            // order in which the fields are read above.
                            MoreApp moreApp = new MoreApp(pkm, img_icon, des, img_cover, title, Integer.parseInt(priority));
                            listMoreApp.add(moreApp);
                        }

                        // Logs the second entry's name, so the check needs at least two entries to
                        // avoid reading past the end.
                        if (listMoreApp.size() > 1) {
                            Log.e(TAG, "List more app: "+ listMoreApp.get(1).getName());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            mFlurryConfig.registerListener(flurryConfigListener);
            mFlurryConfig.fetchConfig();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each setter uses apply, which updates the in-memory preferences at once and writes them to
     * disk in the background.
     */
    private static void setSharePreTypeAds(Activity activity, String type){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TYPE_ADS, type);
        editor.apply();
    }

    private static void setSharePreIdBanner(Activity activity, String id_ads){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ID_BANNER_ADS, id_ads);
        editor.apply();
    }

    private static void setSharePreIdNative(Activity activity, String id_ads){
        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(ID_NATIVE_ADS, id_ads);
        editor.apply();
    }

    /**
     * Each getter returns an empty string when its key has never been written, for example before
     * the first successful activation.
     */
    public static String getTypeAds(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(TYPE_ADS, "");
    }

    public static String getIdBanner(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_BANNER_ADS, "");
    }

    public static String getIdNative(Activity activity){
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_NATIVE_ADS, "");
    }


}
