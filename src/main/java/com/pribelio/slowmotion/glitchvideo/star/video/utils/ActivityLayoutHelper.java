/*
 * Stores, in one private SharedPreferences file, what the screens and the start-up sync need
 * across runs. It holds the instant effect bar flag, the recommended video list with its version
 * and config, music keys and lists, and the cloud settings. A single instance is shared by the
 * whole process and obtained through getInstance. Each setter writes with apply, so the new value
 * can be read at once while the disk write happens later. Each string getter returns null for a
 * key that was never stored.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps what the screens and the start-up sync remember between runs: whether the instant
 * effect bar was left open, and the settings and lists fetched from the server.
 */
public class ActivityLayoutHelper {

    private static final String PREFS_NAME = "activity_layout_helper";
    private static final String KEY_INSTANT_ACTION_OPEN = "instant_action_open";
    private static final String KEY_RECOMMENDED_LIST = "recommended_list";
    private static final String KEY_RECOMMENDED_VERSION = "recommended_version";
    private static final String KEY_RECOMMENDED_CONFIG = "recommended_config";
    private static final String KEY_GENRE_TRACKS = "genre_tracks_";
    private static final String KEY_MUSIC_ACCESS_KEY = "music_access_key";
    private static final String KEY_MUSIC_SECRET_KEY = "music_secret_key";
    private static final String KEY_MUSIC_LIST = "music_list";
    private static final String KEY_CLOUD_PATH = "cloud_path";
    private static final String KEY_API_VERSION = "api_version";
    private static final String KEY_FEEDBACK_SERVICE = "feedback_service";
    private static final String KEY_FREEBIES_REWARD_CONFIG = "freebies_reward_config";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ActivityLayoutHelper instance;
    private final SharedPreferences prefs;

    private ActivityLayoutHelper(Context context) {
        // Uses the application context, so the shared instance never holds on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ActivityLayoutHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityLayoutHelper(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // Putting null with SharedPreferences removes the key, and the getters then return null
        // again.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    // Instant effect bar

    public void setInstantActionOpen(boolean open) {
        prefs.edit().putBoolean(KEY_INSTANT_ACTION_OPEN, open).apply();
    }

    public boolean shouldShowInstantAction() {
        // The bar counts as closed until it is first stored as open.
        return prefs.getBoolean(KEY_INSTANT_ACTION_OPEN, false);
    }

    // Recommended videos

    public String getRecommendedList() {
        return getString(KEY_RECOMMENDED_LIST);
    }

    public void setRecommendedList(String list) {
        putString(KEY_RECOMMENDED_LIST, list);
    }

    public String getRecommendedVersion() {
        return getString(KEY_RECOMMENDED_VERSION);
    }

    public void setRecommendedVersion(String version) {
        putString(KEY_RECOMMENDED_VERSION, version);
    }

    public void setRecommendedConfig(JSONObject config) {
        // A null config removes the key; any other config is stored as its JSON text.
        putString(KEY_RECOMMENDED_CONFIG, config == null ? null : config.toString());
    }

    // Music

    public void setMusicKeys(String accessKey, String secretKey) {
        // Both keys are written in one edit, so they are applied together.
        prefs.edit().putString(KEY_MUSIC_ACCESS_KEY, accessKey)
                .putString(KEY_MUSIC_SECRET_KEY, secretKey).apply();
    }

    public String getGenreTracks(String genre) {
        // Each genre has its own key, made by adding the genre to the prefix; for example "rock"
        // is read from "genre_tracks_rock".
        return getString(KEY_GENRE_TRACKS + genre);
    }

    public String getMusicList() {
        return getString(KEY_MUSIC_LIST);
    }

    public void setGenreTracks(String genre, String tracksJson) {
        putString(KEY_GENRE_TRACKS + genre, tracksJson);
    }

    public void setMusicList(String musicList) {
        putString(KEY_MUSIC_LIST, musicList);
    }

    // Cloud settings

    public String getCloudPath() {
        // Null until the cloud settings are stored; AppUtils.getCloudFileUrl returns null in that
        // case.
        return getString(KEY_CLOUD_PATH);
    }

    public void setCloudPath(String cloudPath) {
        putString(KEY_CLOUD_PATH, cloudPath);
    }

    public String getApiVersion() {
        return getString(KEY_API_VERSION);
    }

    public void setFeedbackService(String feedbackService) {
        putString(KEY_FEEDBACK_SERVICE, feedbackService);
    }

    public void setFreebiesRewardConfig(String config) {
        putString(KEY_FREEBIES_REWARD_CONFIG, config);
    }
}
