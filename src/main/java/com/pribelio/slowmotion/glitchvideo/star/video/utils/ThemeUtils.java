/*
 * Turns a theme identifier into a display name: a string resource named after the identifier wins,
 * and only when the app has none is the name built from the identifier's own words.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.util.Locale;

/**
 * Display names of slideshow themes.
 */
public class ThemeUtils {

    /**
     * The string resource "theme_name_<identifier>" when there is one, otherwise the identifier
     * in words ("july_4_theme" reads "July 4 Theme").
     */
    public static String getThemeName(String identifier) {
        if (identifier == null) {
            return "";
        }
        Context context = AADazzleApplication.getAppContext();
        // Lower-cases and turns every character outside a-z, 0-9 and underscore into an
        // underscore, so "Xmas-2" looks up theme_name_xmas_2.
        String key = "theme_name_" + identifier.toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        StringBuilder name = new StringBuilder();
        for (String word : identifier.replace('-', ' ').replace('_', ' ').trim().split("\\s+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            // Only the first letter of each word changes case, so "my-THEME" becomes "My THEME".
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
