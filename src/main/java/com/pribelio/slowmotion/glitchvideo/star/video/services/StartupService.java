/*
 * Runs startup refresh jobs on the IntentService worker thread, each switched on by a boolean
 * extra and run in a fixed order, so one intent can request several. Most jobs download a document
 * with a blocking GET through fetchUrl, parse it as JSON and store results in the
 * ActivityLayoutHelper singleton, whose saved versions let later runs skip refetching unchanged
 * lists. The recommended-video job replies once through a ResultReceiver taken from the intent.
 * Music updates go through HttpFetchTask callbacks that chain one genre request after another. An
 * exception escaping one job skips every job after it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.FreebiesList;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.GalleryMedia;
import com.pribelio.slowmotion.glitchvideo.star.video.network.DownloadUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.network.HttpFetchTask;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ActivityLayoutHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.RewardsConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.SystemTimeSync;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to update the data / settings to be used at start based on
 * updated setting.
 */
public class StartupService extends IntentService {
    private static final String logTag = StartupService.class.getSimpleName();
    /**
     * Receiver captured from the intent for the recommended-video job; fetchRecommendedList sends
     * it one reply and clears it. When no list refetch happens, no reply is sent and the receiver
     * stays set.
     */
    private ResultReceiver replyReceiver;

    public StartupService() {
        super("Startup service");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            if (intent == null) {
                Log.w(logTag, "onHandleIntent: no intent found");
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Log.w(logTag, "onHandleIntent: no bundle found");
                return;
            }
            if (bundle.getBoolean("key_update_system_time", false)) {
                SystemTimeSync.getInstance().updateSystemTime(getApplicationContext(), true);
            }
            // The receiver must be captured before the fetch, since fetchRecommendedList replies
            // to it.
            if (bundle.getBoolean("key_init_recomdded_video_update", false)) {
                captureReplyReceiver(intent);
                fetchRecommendedConfig();
            }
            if (bundle.getBoolean("key_thumbnail_download", false)) {
                downloadThumbnails();
            }
            if (bundle.getBoolean("key_init_fabric", false)) {

                // Runs only when crash tracking is enabled, treating a missing preference as
                // enabled.
                if(AppUtils.getPreferences(AADazzleApplication.getAppContext())
                            .getBoolean("track_crash_data",true)) {
                    SharedPreferences preference = AppUtils.getPreferences(AADazzleApplication.getAppContext());

                    try {
                        preference.getString("google_advertising_id", null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (bundle.getBoolean("key_init_server_update", false)) {
                fetchCloudConfig();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
            }
            if(bundle.getBoolean("key_reset_receipt_validation",false)){
                fetchCloudConfig();
                GateKeepClass.getInstance(this).getServerUpdate();
                GateKeepClass.getInstance(this).fetchProductInfo();
                FreebiesList.getInstance(this).fetchFreebiesInfo();
                GateKeepClass.getInstance(this).resetReceiptValidation();
            }
            if (bundle.getBoolean("key_init_music_update", false)) {
                // Cloud config, which also refreshes the music list when its version changed, is
                // applied before genre tracks are updated.
                fetchCloudConfig();
                updateMusicList(bundle);
            }
            if (bundle.getBoolean("key_init_freebies_reward_config", false)) {
                fetchFreebiesConfig();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void downloadThumbnails() {
        // DownloadUtils is initialised before any thumbnail work. A null list, from nothing stored
        // or a parse failure, throws NullPointerException at size(), which is caught below.
        try {
            DownloadUtils.init(this, true);
            ArrayList<GalleryMedia> recommendedList = loadRecommendedList();
            if (recommendedList.size() > 0) {
                // Handles at most the first four entries: a list of 2 visits indexes 0 and 1, a
                // list of 10 visits 0 to 3.
                for (int index = 0; index < 4; index++) {
                    if (index < recommendedList.size()) {
                        prepareThumbnailFile(recommendedList.get(index).getFileName());
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void prepareThumbnailFile(String fileName) {
        try {
            File filePath = new File(AppUtils.thumbnailDir);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File playlistPath = new File(filePath.getPath() + File.separator + fileName);
            if (!playlistPath.exists()) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void captureReplyReceiver(Intent intent) {
        // Without the extra, an earlier receiver is kept rather than cleared.
        if (intent.getParcelableExtra("receiverTag") != null) {
            replyReceiver = intent.getParcelableExtra("receiverTag");
        }
    }
    /**
     * Server side Update
     */
    private void fetchCloudConfig() {
        // A null response means the fetch failed, and no cloud settings are changed.
        String config = fetchUrl(AppUtils.cloudConfigUrl);
        if (config != null) {
            applyCloudConfig(config);
        }
    }

    private void applyRecommendedConfig(String res) {
        JSONObject object = null;
        try {
            object = new JSONObject(res);
        } catch (NullPointerException e) {
        } catch (JSONException e) {
        }
        ActivityLayoutHelper actHelper = ActivityLayoutHelper.getInstance(this);
        String version = actHelper.getRecommendedVersion();
        // The config is stored even when parsing failed, so a bad or missing response replaces the
        // stored config with null.
        actHelper.setRecommendedConfig(object);
        if (object != null) {
            try {
                // The list is refetched when no version is stored, the server version differs, or
                // no list is stored; stored "3" with server "4" triggers a fetch, while matching
                // versions with a stored list do not. A missing "version" key throws JSONException
                // and skips the fetch.
                if (version == null || !object.getString("version").equals(version)
                        || ActivityLayoutHelper.getInstance(this).getRecommendedList() == null) {
                    fetchRecommendedList("http://devweb.videoeditor.example/android/api_2_0.php?query=recommended_list", object.getString("version"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void fetchRecommendedList(String url, String version) {
        // The version is saved only with a successfully fetched list, so a failed download keeps
        // the old version and is retried on the next run.
        String recommendedList = fetchUrl(url);
        if (recommendedList != null) {
            ActivityLayoutHelper.getInstance(this).setRecommendedVersion(version);
            ActivityLayoutHelper.getInstance(this).setRecommendedList(recommendedList);
        }
        // The reply, code 105 with "serverupdate_videos" set, is sent whether or not the download
        // succeeded, and clearing the field limits it to one reply.
        if (replyReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("serverupdate_videos", true);
            replyReceiver.send(105, bundle);
            replyReceiver = null;
        }
    }

    private void fetchRecommendedConfig() {
        String res = fetchUrl("http://devweb.videoeditor.example/android/api_2_0.php?query=recommended_config");
        // A null response from a failed fetch is passed on and ends up as a null object in
        // applyRecommendedConfig.
        applyRecommendedConfig(res);
    }

    private void fetchFreebiesConfig() {
        String res = fetchUrl(RewardsConfig.rewardsConfigUrl);
        if (res != null) {
            ActivityLayoutHelper.getInstance(this).setFreebiesRewardConfig(res);
        }
    }

    private void updateMusicList(Bundle bundle) {
        // Genres may be null; fetchAllGenres then returns without making requests.
        final String[] genres = bundle.getStringArray("key_init_genre_list_update");
        // When new keys are requested, genre fetching waits until the keys are stored; a failed
        // key request or a missing key field leaves genres unfetched.
        if (bundle.getBoolean("key_init_keys_update", false)) {
            HttpFetchTask httpFetch = new HttpFetchTask();
            httpFetch.setSecure(true);
            httpFetch.setContentType("application/json");
            httpFetch.setCallback(new HttpFetchTask.FetchCallback() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject config = new JSONObject(result);
                        String access_key = config.getString("access_key");
                        String secret_access_key = config.getString("secret_access_key");
                        ActivityLayoutHelper.getInstance(StartupService.this).setMusicKeys(access_key, secret_access_key);
                        fetchAllGenres(genres);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
            httpFetch.execute("https://android.videoeditor.example/api_2_0.php?query=s3config");
        } else {
            fetchAllGenres(genres);
        }
    }

    private void fetchAllGenres(final String[] genres) {
        if (genres == null || genres.length == 0) return;
        HttpFetchTask.FetchCallback callback = new HttpFetchTask.FetchCallback() {
            // The single callback object carries the position in genres across requests, so each
            // request must finish before the next starts, which the chaining below ensures.
            int index = 0;

            @Override
            public void onSuccess(String result) {
                // Tracks are stored under the genre just fetched, then the next request is made.
                // For ["rock", "pop"]: rock is fetched and stored, index becomes 1, pop is fetched
                // and stored, index becomes 2 and the chain stops.
                ActivityLayoutHelper.getInstance(StartupService.this).setGenreTracks(genres[index], result);
                index++;
                if (index < genres.length) {
                    fetchGenreTracks(genres[index], this);
                }
            }

            @Override
            public void onFailure() {
                // A failed genre is skipped without storing anything, so one failure does not end
                // the chain.
                index++;
                if (index < genres.length) {
                    fetchGenreTracks(genres[index], this);
                }
            }
        };

        fetchGenreTracks(genres[0], callback);
    }

    private void fetchGenreTracks(String genre, HttpFetchTask.FetchCallback callback) {
        try {
            HttpFetchTask httpFetch = new HttpFetchTask();
            httpFetch.setContentType("application/json");
            httpFetch.setSecure(true);
            httpFetch.setCallback(callback);

            // The genre is upper-cased with Locale.ROOT so the device locale cannot change the
            // letters, then URL-encoded as UTF-8, turning "hip hop" into "HIP+HOP". If anything
            // here throws, the exception is swallowed and the callback never fires, so the
            // remaining genres are not fetched.
            httpFetch.execute("https://android.videoeditor.example/api_2_0.php?query=tunes&genre=" + URLEncoder.encode(genre.toUpperCase(Locale.ROOT), "UTF-8"));
        } catch (Exception e) {
        }
    }

    private void applyCloudConfig(String res) {
        JSONObject object = null;
        try {
            object = new JSONObject(res);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivityLayoutHelper actHelper = ActivityLayoutHelper.getInstance(this);
        String version = actHelper.getApiVersion();
        try {
            if (object != null) {
                // A missing "feedback_service" or later key throws JSONException, which skips the
                // version check and also the store and freebies fetches below.
                actHelper.setFeedbackService(object.getString("feedback_service"));
                // The cloud path and music list are refreshed when no api version is stored, the
                // server's api_version differs, or no cloud path is stored.
                if (version == null || !object.getString("api_version").equals(version)
                        || ActivityLayoutHelper.getInstance(this).getCloudPath() == null) {
                    ActivityLayoutHelper.getInstance(this).setCloudPath(object.getString("cloud_path"));
                    fetchAndStoreUrl(AppUtils.getCloudFileUrl(AppUtils.musicListPath));
                }
            }
            // These run even when the response failed to parse, since only the block above depends
            // on object.
            GateKeepClass.getInstance(this).fetchStoreInfo();
            FreebiesList.getInstance(this).fetchFreebiesInfo();
            GateKeepClass.getInstance(this).updateStoreInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String fetchAndStoreUrl(String url) {
        String musicList = fetchUrl(url);
        // The fetched text is handed to setMusicList even when the fetch returned null.
        ActivityLayoutHelper.getInstance(StartupService.this).setMusicList(musicList);
        return musicList;
    }

    private String fetchUrl(String url) {
        String jsonResponse = null;
        HttpURLConnection urlConnection = null;
        try {
            // The URL passes through ServerBase.resolve before connecting. Any failure, including
            // an HTTP error status that makes getInputStream throw IOException, is logged and
            // yields null, and the finally block always disconnects.
            URL urlObj = new URL(ServerBase.resolve(url));
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            jsonResponse = readStream(in);
        } catch (MalformedURLException e) {
            Log.e(logTag, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(logTag, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(logTag, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(logTag, "Exception: " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return jsonResponse;
    }

    private String readStream(InputStream stream) {
        // Bytes are decoded with the platform default charset and every line is re-terminated with
        // '\n', so "a\r\nb" comes back as "a\nb\n". A read error returns the text read so far.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + '\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /** Parses the stored recommended video list. */
    public ArrayList<GalleryMedia> loadRecommendedList() {
        try {
            String list = ActivityLayoutHelper.getInstance(StartupService.this).getRecommendedList();
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type ArrayList<GalleryMedia>
            // available to Gson at runtime. Gson returns null when nothing is stored, and a parse
            // error also ends in null.
            return gson.fromJson(list, new TypeToken<ArrayList<GalleryMedia>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
