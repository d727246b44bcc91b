/*
 * Builds the media library screen's settings from a Bundle. create picks the screen type from
 * "gif_mode", and the constructor sets defaults for that type. parseBundle then overwrites the
 * defaults with any values the Bundle carries. Example: a Bundle holding only gif_mode=true gives
 * the GIF type with single selection, no recommended tab, 3 columns, showLibrary true and
 * libraryTabId -1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.library;

import android.os.Bundle;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.camera.CameraScreenType;

public class LibraryConfig {

    private static final String TAG = "b";
    private CameraScreenType screenType;
    private boolean slideshow;
    private boolean saveSelections;
    private boolean outroLogo;
    private String parentContext;
    private boolean updateMovie;
    /**
     * -1 means no tab id was supplied.
     */
    private int libraryTabId = -1;
    private boolean showLibrary;
    private boolean showRecommendedTab;
    private String recommendedVideoUrl;
    private boolean multipleSelection;
    private int columnCount;
    private boolean slideshowPro;


    public static LibraryConfig create(Bundle bundle) {
        LibraryConfig config;

        // A null Bundle, or a missing or false "gif_mode", selects the combined video-and-GIF
        // type.
        if (bundle != null && bundle.getBoolean("gif_mode", false)) {
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_GIF);
        } else {
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF);
        }

        // With a null Bundle, the first getString throws NullPointerException. parseBundle catches
        // it, so every field keeps its type default.
        config.parseBundle(bundle);
        return config;
    }

    private LibraryConfig(CameraScreenType screenType) {
        setScreenType(screenType);
    }

    private void setScreenType(CameraScreenType screenType) {
        // parseBundle resets this from "key_show_library", which also defaults to true.
        showLibrary = true;
        this.screenType = screenType;
        if (screenType == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            multipleSelection = true;
            showRecommendedTab = true;
            // Both types use 3 columns unless "key_column_count" overrides it.
            columnCount = 3;
        } else {
            multipleSelection = false;
            showRecommendedTab = false;
            columnCount = 3;
        }
    }

    private void parseBundle(Bundle bundle) {
        try {
            parentContext = bundle.getString("parent_context", null);
            updateMovie = bundle.getBoolean("update_movie", false);
            // These reads run unconditionally, so an absent key resets the field to the fixed
            // default shown.
            showLibrary = bundle.getBoolean("key_show_library", true);
            recommendedVideoUrl = bundle.getString("recommended_video_url", null);
            libraryTabId = bundle.getInt("key_library_tab_id", -1);

            // These containsKey guards keep the screen-type defaults when a key is absent, instead
            // of replacing them with the getBoolean default.
            if (bundle.containsKey("key_has_multiple_selection")) {
                multipleSelection = bundle.getBoolean("key_has_multiple_selection", true);
            }

            if (bundle.containsKey("key_column_count")) {
                // The value is read only when the key exists, so the type's 3 columns survive when
                // it is absent.
                columnCount = bundle.getInt("key_column_count");
            }

            if (bundle.containsKey("key_show_recommended_tab")) {
                showRecommendedTab = bundle.getBoolean("key_show_recommended_tab", true);
            }

            if (bundle.containsKey("is_slideshow")) {
                slideshow = bundle.getBoolean("is_slideshow", false);
            }

            if (bundle.containsKey("save_selections")) {
                saveSelections = bundle.getBoolean("save_selections", false);
                Log.d(TAG, "parseConfig: " + saveSelections);
            }

            if (bundle.containsKey("outro_logo")) {
                outroLogo = bundle.getBoolean("outro_logo", false);
                Log.d(TAG, "parseConfig: Outro " + " " + outroLogo);
            }

            if (bundle.containsKey("slideshow_pro")) {
                slideshowPro = bundle.getBoolean("slideshow_pro", false);
                Log.d(TAG, "parseConfig: Slideshow PRO " + " " + slideshowPro);
            }

        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
    }

    public boolean getMultipleSelection() {
        return multipleSelection;
    }

    public boolean getShowRecommendedTab() {
        return showRecommendedTab;
    }

    public String getRecommendedVideoUrl() {
        return recommendedVideoUrl;
    }

    public boolean getSlideshow() {
        return slideshow;
    }

    public boolean getSaveSelections() {
        return saveSelections;
    }

    public boolean getOutroLogo() {
        return outroLogo;
    }

    public boolean getSlideshowPro() {
        return slideshowPro;
    }

    public int getLibraryTabId() {
        return libraryTabId;
    }

    public String getParentContext() {
        return parentContext;
    }

    public boolean getUpdateMovie() {
        return updateMovie;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean getShowLibrary() {
        return showLibrary;
    }

    public CameraScreenType getScreenType() {
        return screenType;
    }

}
