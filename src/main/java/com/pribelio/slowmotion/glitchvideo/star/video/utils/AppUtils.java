package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens: preferences, resources, layout direction, network state,
 * the app's folders and a few audio buffer conversions.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Which media the gallery loaders query.
     */
    public enum FileLoadCallback {
        IMAGE, VIDEO, ALL
    }

    public static final String KEY_PRO_DEVICE_INFO = "pro_device_info";
    public static final String KEY_PRO_TIMESTAMP = "pro_timestamp";
    public static final String KEY_PRO_SOURCE = "pro_source";
    public static final String KEY_PRO_SHOWN = "pro_shown";

    private static final String KEY_SELECTED_MEDIAS = "selected_medias";
    private static final String KEY_RESTORE_ENABLED = "restore_enabled";

    /**
     * Answers the cloud settings (feedback_service, api_version, cloud_path).
     */
    public static final String cloudConfigUrl = "https://android.videoeditor.example/api_2_0.php?query=cloud_config";
    /**
     * Music list file, relative to the cloud path.
     */
    public static final String musicListPath = "music/music_list.json";
    public static final String thumbnailDir = getBaseDirectory() + File.separator + ".thumbnails";

    private static final String APP_FOLDER = "GlitchVideo";
    private static final String VIDEO_FOLDER = "Videos";
    private static final String TEMP_FOLDER = "Temp";

    /**
     * Width of the screen in pixels, filled in when the application starts.
     */
    public static int screenWidth;

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes, Resources resources) {
        return ResourcesCompat.getDrawable(resources, drawableRes, context.getTheme());
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static int getDimensionPx(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    /**
     * True when the device has no hardware back key, so the system draws a navigation bar
     * along the bottom.
     */
    public static boolean needsBottomMargin(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Device angles 0 and 1 are the two landscape positions.
     */
    public static boolean isLandscape(int angle) {
        return angle == 0 || angle == 1;
    }

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRussianLocale() {
        return "ru".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static int getTextAlignment() {
        return isRtl() ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The instant effects are shown on a wheel instead of a list on tablet-sized screens.
     */
    public static boolean isWheelLayout(Context context) {
        return isTablet(context);
    }

    /**
     * A pro subscriber: no limits while recording.
     */
    public static boolean isPremiumUser(Context context) {
        return GateKeepClass.getInstance(context).isSubscribedToVizmato();
    }

    /**
     * A fresh copy of the original flavour (no theme, no colour filter).
     */
    public static HashMap<String, Object> getDefaultTheme() {
        return FilterListFactory.createFilterItem(FilterListFactory.FLAVOUR_ORIGINAL);
    }

    public static boolean isRestoreEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_RESTORE_ENABLED, false);
    }

    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    public static String formatDuration(long durationMs) {
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The app's folder on shared storage; videos, on-boarding clips and temporary files live
     * under it.
     */
    public static String getBaseDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_FOLDER;
    }

    /**
     * Lower-case extension without the dot, or "" when the name has none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * A new, not yet existing file for a recording, named by the time it starts.
     */
    public static File createVideoOutputFile() {
        File folder = new File(getBaseDirectory(), VIDEO_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, "VID_" + stamp + ".mp4");
        int index = 1;
        while (file.exists()) {
            file = new File(folder, "VID_" + stamp + "_" + index + ".mp4");
            index++;
        }
        return file;
    }

    /**
     * Copies a raw (or drawable) resource into the file, creating its folder when needed.
     */
    public static void copyRawResource(File target, int resId) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = AADazzleApplication.getAppContext().getResources().openRawResource(resId);
        OutputStream out;
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Empties the temporary folder under the app's folder.
     */
    public static void cleanupTempFiles() {
        deleteContents(new File(getBaseDirectory(), TEMP_FOLDER));
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Stores the selected media paths, dropping paths whose file is gone.
     */
    public static void processSelectedMedias(ArrayList<String> selectedMedias) {
        HashSet<String> existing = new HashSet<>();
        if (selectedMedias != null) {
            for (String path : selectedMedias) {
                if (path != null && new File(path).exists()) {
                    existing.add(path);
                }
            }
        }
        getPreferences(AADazzleApplication.getAppContext()).edit()
                .putStringSet(KEY_SELECTED_MEDIAS, existing).apply();
    }

    /**
     * Little-endian 16-bit PCM bytes into samples. The given array is used when it is large
     * enough.
     */
    public static short[] bytesToShorts(byte[] bytes, short[] out) {
        int count = bytes.length / 2;
        if (out == null || out.length < count) {
            out = new short[count];
        }
        for (int i = 0; i < count; i++) {
            out[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return out;
    }

    /**
     * A new array of the samples multiplied by the gain, clipped to the 16-bit range.
     */
    public static short[] scaleVolume(short[] samples, float gain) {
        short[] scaled = new short[samples.length];
        for (int i = 0; i < samples.length; i++) {
            int value = Math.round(samples[i] * gain);
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            scaled[i] = (short) value;
        }
        return scaled;
    }

    /**
     * How many thumbnails fit across the screen in the trim timeline.
     */
    public static int getTimelineFrameCount(Context context) {
        int width = getDisplayMetrics(context).widthPixels;
        int frameWidth = context.getResources().getDimensionPixelSize(R.dimen.timeline_frame_width);
        return Math.max(1, (int) Math.ceil(width / (float) frameWidth));
    }

    /**
     * A file on the cloud path that the cloud settings gave, or null before they arrived.
     */
    public static String getCloudFileUrl(String path) {
        String cloudPath = ActivityLayoutHelper.getInstance(AADazzleApplication.getAppContext()).getCloudPath();
        if (cloudPath == null) {
            return null;
        }
        return cloudPath.endsWith("/") ? cloudPath + path : cloudPath + "/" + path;
    }

    public static String getRewardTitle(Context context, String title) {
        if (title == null || title.isEmpty()) {
            return context.getString(R.string.reward_title_default);
        }
        return context.getString(R.string.reward_title_unlocked, title);
    }

    public static String getRewardMessage(Context context, String title) {
        if (title == null || title.isEmpty()) {
            return context.getString(R.string.reward_message_default);
        }
        return context.getString(R.string.reward_message_unlocked, title);
    }
}
