/*
 * Maps a template label to three parallel values: an asset path, a release name and a numeric id.
 * Each method uses the same chain of exact, case-sensitive matches for "Basic", "Romance", "Party"
 * and "Holiday". Any other text, including "basic", falls to the last branch, and a null text
 * throws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

public class TemplateMapper {


    public static String getSlideshowTemplate(String text) {


        if (text.contentEquals("Basic")) {
            return "SlideshowPro/Classic/Classic1";
        } else if (text.contentEquals("Romance")) {
            return "SlideshowPro/Romance/Romance6";
        } else if (text.contentEquals("Party")){
            return "Party_6";
        } else if(text.contentEquals("Holiday")) {
            return "Holiday12";
        } else {
            return "SlideshowPro/Happy/Happy3";
        }
    }

    public static String getReleaseName(String text) {

        if (text.contentEquals("Basic")) {
            return "Classic_release_v1.1";
        } else if (text.contentEquals("Romance")) {
            return "Romance_test62";
        } else if (text.contentEquals("Party")) {
            return "Party_6";
        } else if (text.contentEquals("Holiday")) {
            return "Holiday12";
        } else {
            return "Happy_Release_1";
        }

    }

    /**
     * Keep these branches in step with the two methods above. For example, "Party" maps to
     * "Party_6", "Party_6" and 364.
     */
    public static int getTemplateId(String text) {
        if (text.contentEquals("Basic"))
            return 21;
        else if (text.contentEquals("Romance"))
            return 520;
        else if (text.contentEquals("Party"))
            return 364;
        else if (text.contentEquals("Holiday"))
            return 376;
        else
            return 22;
    }

}
