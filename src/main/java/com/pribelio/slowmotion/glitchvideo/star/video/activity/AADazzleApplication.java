/*
 * Holds the state that the app's screens share, in static fields that live as long as the process.
 * onCreate stores the application context, caches the screen width, starts preferences and
 * referrals, then starts the start-up sync service. The typeface loaders, the orientation listener
 * and the unsupported-feature lookup all read that context, so they work only after onCreate has
 * run. The selected paths and their origins are kept in two structures that add, remove and clear
 * update together. The orientation listener, once registered, turns each sensor reading into the
 * angle index and posts a notification when that index changes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.OrientationEventListener;

import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.notificationcentre.NotificationCenter;
import com.pribelio.slowmotion.glitchvideo.star.video.referrals.ReferralManager;
import com.pribelio.slowmotion.glitchvideo.star.video.services.StartupService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceInfo;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: holds the state the screens share (the active flavour and filters, the
 * selected media, the outro, the movie, the device angle) and the app's typefaces.
 * <p>
 * The device angle is an index: 0 and 1 are the two landscape positions (views turned by 270 and
 * 90 degrees), 2 is upright portrait and 3 upside down. While the orientation listener is
 * registered, each change of index is posted as the "orientation" notification with the index.
 */
public class AADazzleApplication extends Application {

    private static final String TAG = "AADazzleApplication";
    private static final String SOURCE_DROPBOX = "Dropbox";

    /**
     * Set first thing in onCreate; every static helper here that needs a Context reads this field.
     */
    private static Context appContext;

    private static Typeface regularTypeface;
    private static Typeface boldTypeface;

    private static HashMap<String, Object> mActiveFlavourInfo;
    private static HashMap<String, Object> activeVideoFilter;
    private static HashMap<String, Object> activeAudioFilter;

    private static final ArrayList<String> selectedMedias = new ArrayList<>();
    // source and folder each selected path was picked from
    private static final HashMap<String, String[]> selectedMediaOrigins = new HashMap<>();
    private static int libraryCount;
    private static String outroPath;
    private static String[] outroOrigin;
    private static int onboardingVideoId;
    private static MoviePlayer movie;
    private static AAEditActivity.GIF_EDIT_MODE gifEditMode;

    private static final int[] ANGLE_DEGREES = {270, 90, 0, 180};
    /**
     * Starts at 2 (upright) and keeps that value until the registered listener reports a different
     * quarter turn.
     */
    private static int deviceAngle = 2;
    private static OrientationEventListener orientationListener;

    private static boolean exitStatus;
    private static boolean exploreAnimationStatus;
    private static boolean libraryAnimationStatus;
    private static boolean libraryStatus;

    private static final int[] RANDOM_COLORS = {
            Color.rgb(255, 64, 129), Color.rgb(0, 188, 212), Color.rgb(255, 193, 7),
            Color.rgb(139, 195, 74), Color.rgb(156, 39, 176), Color.rgb(255, 87, 34)
    };
    private static final int[] RANDOM_AUDIO_COLORS = {
            Color.rgb(63, 81, 181), Color.rgb(0, 150, 136), Color.rgb(233, 30, 99),
            Color.rgb(205, 220, 57), Color.rgb(121, 85, 72)
    };
    /**
     * Both positions start at 0 and are wrapped by their increment methods, so they stay within
     * their arrays.
     */
    private static int randomColorPosition;
    private static int audioRandomColorPosition;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Caches the width in a static field of AppUtils so other code can read it without a
        // Context.
        AppUtils.screenWidth = AppUtils.getDisplayMetrics(this).widthPixels;
        new AppPrefs().init(this);
        ReferralManager.init(this);
        startSync();
    }

    /**
     * The start-up sync: server time, store and cloud settings, rewards config and the
     * recommended videos with their thumbnails.
     */
    private void startSync() {
        Intent sync = new Intent(this, StartupService.class);
        sync.putExtra("key_update_system_time", true);
        sync.putExtra("key_init_server_update", true);
        sync.putExtra("key_init_freebies_reward_config", true);
        sync.putExtra("key_init_recomdded_video_update", true);
        sync.putExtra("key_thumbnail_download", true);
        try {
            // If the start is refused, the catch drops the sync for this launch and nothing
            // retries it here.
            startService(sync);
        } catch (IllegalStateException e) {
            // started in the background (e.g. for a boot broadcast): the next launch syncs
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    // Typefaces

    private static Typeface loadTypeface(String assetPath) {
        try {
            // createFromAsset throws when the asset is missing or unreadable; the fallback is
            // returned and then cached by the getters below, so the load is not tried again.
            return Typeface.createFromAsset(appContext.getAssets(), assetPath);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getAllerRegularTypeface() {
        // Loaded on first use and cached for the rest of the process, including the DEFAULT
        // fallback.
        if (regularTypeface == null) {
            regularTypeface = loadTypeface("fonts/Aller_Rg.ttf");
        }
        return regularTypeface;
    }

    public static Typeface getAllerBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = loadTypeface("fonts/Aller_Bd.ttf");
        }
        return boldTypeface;
    }

    public static Typeface getAppTypeface() {
        return getAllerRegularTypeface();
    }

    public static Typeface getLibraryTypeface() {
        return getAllerRegularTypeface();
    }

    public static Typeface getStoreStandardRegularTypeface() {
        return getAllerRegularTypeface();
    }

    public static Typeface getStoreStandardBoldTypeface() {
        return getAllerBoldTypeface();
    }

    // Active flavour and filters

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        // Returns the shared map itself, so a screen that changes it changes it for every other
        // screen.
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> flavourInfo) {
        mActiveFlavourInfo = flavourInfo;
    }

    public static HashMap<String, Object> getActiveVideoFilter() {
        return activeVideoFilter;
    }

    public static void setActiveVideoFilter(HashMap<String, Object> filter) {
        activeVideoFilter = filter;
    }

    public static HashMap<String, Object> getActiveAudioFilter() {
        return activeAudioFilter;
    }

    public static void setActiveAudioFilter(HashMap<String, Object> filter) {
        activeAudioFilter = filter;
    }

    // Selected media

    public static ArrayList<String> getSelectedMedias() {
        // Returns the live list; callers that edit it directly leave selectedMediaOrigins out of
        // step.
        return selectedMedias;
    }

    public static void setSelectedMedia(ArrayList<String> medias) {
        // Origins are cleared with the list and not rebuilt, so paths set here have no origin and
        // clearDropboxSelection keeps them; duplicates in the input are kept as given.
        selectedMedias.clear();
        selectedMediaOrigins.clear();
        if (medias != null) {
            selectedMedias.addAll(medias);
        }
    }

    public static void addSelectedMedia(String path, String source, String folder) {
        // A repeated path keeps one place in the list, but its origin is replaced by the latest
        // source and folder.
        if (!selectedMedias.contains(path)) {
            selectedMedias.add(path);
        }
        selectedMediaOrigins.put(path, new String[]{source, folder});
    }

    public static void removeSelectedMedia(String path, boolean notify) {
        selectedMedias.remove(path);
        selectedMediaOrigins.remove(path);
    }

    public static void clearSelectedMedias(boolean notify) {
        selectedMedias.clear();
        selectedMediaOrigins.clear();
    }

    /**
     * Drops the selected media that were picked from Dropbox.
     */
    public static void clearDropboxSelection() {
        // The matches are gathered first, because removing from selectedMedias while iterating it
        // with for-each would throw ConcurrentModificationException.
        ArrayList<String> dropboxPaths = new ArrayList<>();
        for (String path : selectedMedias) {
            String[] origin = selectedMediaOrigins.get(path);
            // A path with no recorded origin, or one from any other source, is left selected.
            if (origin != null && SOURCE_DROPBOX.equals(origin[0])) {
                dropboxPaths.add(path);
            }
        }
        for (String path : dropboxPaths) {
            removeSelectedMedia(path, false);
        }
    }

    public static int getLibraryCount() {
        return libraryCount;
    }

    public static void setLibraryCount(int count) {
        libraryCount = count;
    }

    public static void saveOutroLogo(String path, String source, String folder) {
        outroPath = path;
        outroOrigin = new String[]{source, folder};
    }

    public static String getOutroPath() {
        return outroPath;
    }

    public static void clearOutro() {
        outroPath = null;
        outroOrigin = null;
    }

    public static void setOnboardingVideoId(int id) {
        onboardingVideoId = id;
    }

    /**
     * The shared movie player; a new one is made when none is set (AAMainActivity clears it).
     */
    public static MoviePlayer getMovie() {
        // Made lazily, so callers always get a player even after setMovie(null).
        if (movie == null) {
            movie = new MoviePlayer();
        }
        return movie;
    }

    public static void setMovie(MoviePlayer moviePlayer) {
        movie = moviePlayer;
    }

    public static AAEditActivity.GIF_EDIT_MODE getGifEditMode() {
        return gifEditMode;
    }

    public static void setGifEditMode(AAEditActivity.GIF_EDIT_MODE mode) {
        gifEditMode = mode;
    }

    public static ArrayList<Integer> getUnSupportedFeatures() {
        return DeviceInfo.getInstance(appContext).getUnsupportedFeatures();
    }

    // Device angle

    public static int getDeviceAngle() {
        return deviceAngle;
    }

    public static int getDeviceAngleIndegree() {
        // deviceAngle only ever holds 0 to 3 (the start value or a result of angleIndexFor), so
        // this lookup stays within the four entries.
        return ANGLE_DEGREES[deviceAngle];
    }

    /**
     * The angle index for a sensor orientation in degrees (0 = natural position, 90 = left side
     * up); the nearest quarter turn counts.
     */
    static int angleIndexFor(int orientation) {
        // Adding 45 rounds to the nearest quarter: 44 gives 89/90 = 0 (index 2), 45 gives 1 (index
        // 0), 200 gives 2 (index 3), 300 gives 3 (index 1), and 330 gives 375/90 = 4, which % 4
        // folds back to 0 (index 2).
        int quarter = ((orientation + 45) / 90) % 4;
        switch (quarter) {
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 1;
            default:
                return 2;
        }
    }

    public static void registerOrientationListener() {
        // Only one listener exists at a time; further calls do nothing until
        // unregisterOrientationListener clears the field.
        if (orientationListener != null) {
            return;
        }
        orientationListener = new OrientationEventListener(appContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The sensor reports ORIENTATION_UNKNOWN when the device lies flat; skipping it
                // keeps the last known angle.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int index = angleIndexFor(orientation);
                // Notifications go out only when the index changes, not on every sensor reading.
                if (index != deviceAngle) {
                    deviceAngle = index;
                    NotificationCenter.getInstance().postNotificationOnMainThread("orientation", index);
                }
            }
        };
        // On a device that cannot detect orientation, the listener stays stored but disabled, so
        // deviceAngle keeps its current value.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public static void unregisterOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
            // Clearing the field lets a later register call build a fresh listener.
            orientationListener = null;
        }
    }

    // Screen flags

    public static boolean getExitStatus() {
        return exitStatus;
    }

    public static void setExitStatus(boolean status) {
        exitStatus = status;
    }

    public static void setExploreAnimationStatus(boolean status) {
        exploreAnimationStatus = status;
    }

    public static void setLibraryAnimationStatus(boolean status) {
        libraryAnimationStatus = status;
    }

    public static void setLibraryStatus(boolean status) {
        libraryStatus = status;
    }

    // Colours given to effects picked at random

    public static int getRandomColor() {
        // Reading does not advance the colour; callers call incrementRandomColorPosition to move
        // on, and after six increments the first colour comes back.
        return RANDOM_COLORS[randomColorPosition % RANDOM_COLORS.length];
    }

    public static void incrementRandomColorPosition() {
        randomColorPosition = (randomColorPosition + 1) % RANDOM_COLORS.length;
    }

    public static int getRandomAudioColor() {
        return RANDOM_AUDIO_COLORS[audioRandomColorPosition % RANDOM_AUDIO_COLORS.length];
    }

    public static void incrementAudioRandomColorPosition() {
        // With five audio colours, position 4 wraps to 0.
        audioRandomColorPosition = (audioRandomColorPosition + 1) % RANDOM_AUDIO_COLORS.length;
    }
}
