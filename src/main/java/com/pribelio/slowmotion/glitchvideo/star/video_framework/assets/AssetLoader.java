package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pribelio.slowmotion.glitchvideo.star.video.resources.ResourceIds;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import java.io.File;

/**
 * Loads effect assets either from bundled resources or from the app's files folder.
 */
public class AssetLoader {
    private static final String TAG = "d";

    private static Context appContext = null;

    /**
     * Sets context.
     *
     * @param context the context
     */
    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Clear context.
     */
    public static void clearContext() {
        appContext = null;
    }

    /**
     * Get themes asset folder.
     *
     * @return asset folder.
     */
    public static String getThemesPath() {
        return AppPrefs.getFilesDir() + File.separator + "Themes/";
    }

    /**
     * Get viztunes asset folder.
     *
     * @return asset folder.
     */
    public static String getViztunesPath() {
        return AppPrefs.getFilesDir() + File.separator + "Viztunes/";
    }

    /**
     * Get viztunes download folder.
     *
     * @return asset folder.
     */
    public static String getViztunesDownloadPath() {
        return AppPrefs.getFilesDir() + File.separator + "Viztunes/Download/";
    }

    /**
     * Get audio clips asset folder.
     *
     * @return asset folder.
     */
    public static String getAudioClipsPath() {
        return AppPrefs.getFilesDir() + File.separator + "AudioClips/";
    }

    /**
     * Get text asset folder.
     *
     * @return asset folder.
     */
    public static String getTextPath() {
        return AppPrefs.getFilesDir() + File.separator + "Text/";
    }

    // Looks up the ResourceIds field named like the file without its extension; 0 if there is none.
    static int getResourceId(String name) {
        int resourceId = 0;
        try {
            resourceId = ResourceIds.class.getField(name.substring(0, name.lastIndexOf('.'))).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        return resourceId;
    }

    public static int renderEffect(String path, float frameTimeMs, int width, int height, RectF viewRect) {
        return renderEffectInternal(null, path, true, frameTimeMs, width, height, viewRect);
    }

    private static int renderEffectInternal(String path, String name, boolean isResource, float frameTimeMs, int width,
                                            int height, RectF viewRect) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File mFile : list) {
            }
            if (isResource) {
                return GlUtil.renderEffect(getResourceId(name), AADazzleApplication.getAppContext(), frameTimeMs, width, height, viewRect);
            } else {
                return GlUtil.renderEffect(path + name, frameTimeMs, width, height, viewRect);
            }
        } catch (GlException e) {
            return -1;
        }
    }

    /**
     * Load an integer value from a file in the given folder.
     *
     * @param folder   The folder where the integer value is stored.
     * @param fileName The file name of the integer value.
     * @return An integer value read from given file, -1 on error.
     */
    public static int loadInt(String folder, String fileName) {
        return loadIntInternal(folder, fileName, false);
    }

    /**
     * Load an integer value either from a resource or from a file in the given folder.
     *
     * @param folder     The folder where the integer value is stored.
     * @param fileName   The file name, or the resource name in ResourceIds when isResource is set.
     * @param isResource Whether to load from the bundled resources.
     * @return An integer value read from given source, -1 on error.
     */
    public static int loadIntInternal(String folder, String fileName, boolean isResource) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File aList : list) {
            }
            if (isResource) {
                return GlUtil.loadInt(getResourceId(fileName), AADazzleApplication.getAppContext());
            } else {
                return GlUtil.loadInt(folder + fileName);
            }
        } catch (GlException e) {
            return -1;
        }
    }

    /**
     * Load a bitmap from the bundled resources.
     *
     * @param resName the name of the resource.
     * @return the loaded bitmap, or null on error.
     */
    public static Bitmap loadBitmap(String resName) {
        return loadBitmapInternal(null, resName, true);
    }

    /**
     * Load a bitmap from the given folder.
     *
     * @param folder  the folder holding the file.
     * @param resName the file name.
     * @return the loaded bitmap, or null on error.
     */
    public static Bitmap loadBitmapFrom(String folder, String resName) {
        return loadBitmapInternal(folder, resName, false);
    }

    /**
     * Load a bitmap.
     *
     * @param folder     the folder holding the file.
     * @param id         the file or resource name.
     * @param isResource whether to load from the bundled resources.
     * @return the loaded bitmap, or null on error.
     */
    private static Bitmap loadBitmapInternal(String folder, String id, boolean isResource) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File aList : list) {
            }
            if (isResource) {
                return GlUtil.loadBitmap(getResourceId(id), AADazzleApplication.getAppContext());
            } else {
                return GlUtil.loadBitmap(folder + id);
            }
        } catch (GlException e) {
            return null;
        }
    }

    /**
     * Load an integer value for the given media source.
     *
     * @param folder    the folder holding the file.
     * @param mediaFile the source.
     * @return integer value, or -1 on error.
     */
    public static int loadEffectValue(String folder, MediaSource mediaFile) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File aList : list) {
            }
            if (AppPrefs.isEnabled())
                return GlUtil.loadInt(AppPrefs.getTypeId(mediaFile), appContext);
            else
                return GlUtil.loadInt(folder + mediaFile.getFileName());
        } catch (GlException ignored) {
        }
        return -1;
    }

    /**
     * Load the given float from the bundled resources.
     *
     * @param resName the name of the resource.
     * @return a float value, -1.0 on error.
     */
    public static float loadFloat(String resName) {
        return loadFloatInternal(null, resName, true);
    }

    /**
     * Load the given float from a file in the given folder.
     *
     * @param folder  the folder holding the file.
     * @param resName the file name.
     * @return a float value, -1.0 on error.
     */
    public static float loadFloatFrom(String folder, String resName) {
        return loadFloatInternal(folder, resName, false);
    }

    /**
     * Load the given float.
     *
     * @param folder     the folder holding the file.
     * @param paramName  the file or resource name.
     * @param isResource whether to load from the bundled resources.
     * @return a float value, -1.0 on error.
     */
    private static float loadFloatInternal(String folder, String paramName, boolean isResource) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File aList : list) {
            }
            if (isResource) {
                return GlUtil.loadFloat(getResourceId(paramName), AADazzleApplication.getAppContext());
            } else {
                return GlUtil.loadFloat(folder + paramName);
            }
        } catch (GlException e) {
            return -1;
        }
    }

    public static int loadIntById(int resource) {
        try {
            if (AppPrefs.isEnabled())
                return GlUtil.readIntResource(resource, appContext);
        } catch (GlException e) {
        }
        return -1;
    }

    public static int[] loadIntArray(String folder, MediaSource path) {
        try {
            File list[] = new File(AppPrefs.getFilesDir()).listFiles();
            for (File aList : list) {
            }
            if (AppPrefs.isEnabled())
                return GlUtil.loadIntArray(AppPrefs.getTypeId(path), appContext);
            else
                return GlUtil.loadIntArray(folder + path.getFileName());
        } catch (GlException e) {
            return null;
        }
    }

}
