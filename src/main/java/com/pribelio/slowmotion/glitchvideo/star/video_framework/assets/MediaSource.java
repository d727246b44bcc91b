package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

/**
 * Single images of the theme and sticker packs, by the file name they unzip to in the themes
 * folder.
 */
public enum MediaSource {
    LOVE_YOU("love_you.png"),
    BE_MINE("be_mine.png"),
    XMAS_WISH("xmas_wish.png"),
    GL_LOVESTRUCK_TMAP("gl_lovestruck_tmap.png"),
    GL_SNOWFALL1("gl_snowfall1.png"),
    GL_SNOWFALL2("gl_snowfall2.png"),
    GL_SNOWFALL3("gl_snowfall3.png"),
    GL_CHRISTMAS_TMAP("gl_christmas_tmap.png");

    private final String fileName;

    MediaSource(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The id of the bundled copy of this image (see ResourceIds), 0 when there is none.
     */
    public int getTypeId() {
        return AssetLoader.getResourceId(fileName);
    }
}
