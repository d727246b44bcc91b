// Stand-in for the maker's slideshow library (com.globaldelight.cinema.moviesettings.VZTheme).
package com.globaldelight.cinema.moviesettings;

/**
 * Stand-in: a slideshow theme, named by its identifier, with a thumbnail and its music.
 */
public class VZTheme {
    private final String identifier;
    private final String thumbnailURL;
    private final VZThemeMusic music;

    public VZTheme(String identifier, String thumbnailURL, VZThemeMusic music) {
        this.identifier = identifier;
        this.thumbnailURL = thumbnailURL;
        this.music = music;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    /** The theme's soundtrack, or null for a silent theme. */
    public VZThemeMusic getMusic() {
        return music;
    }
}
