// Stand-in for the maker's slideshow library (com.globaldelight.cinema.moviesettings.VZThemeMusic).
package com.globaldelight.cinema.moviesettings;

/**
 * Stand-in: a soundtrack of a slideshow theme; its audio is the file at {@link #getPath()}.
 */
public class VZThemeMusic {
    private final String title;
    private final String author;
    private final String thumbnailUrl;
    private final String path;

    public VZThemeMusic(String title, String author, String thumbnailUrl, String path) {
        this.title = title;
        this.author = author;
        this.thumbnailUrl = thumbnailUrl;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPath() {
        return path;
    }
}
