/*
 * Defines named frame sequences, each a printf-style file name pattern with an inclusive start and
 * end frame number plus optional frame numbers to leave out. getFrameNames expands a sequence into
 * its ordered list of file names by formatting each kept number into the pattern.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.assets;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Numbered image frame sequences used by animated effects.
 */
public enum FrameSequence {
    GL_XMAS_GIFT("gl_xmas_gift%03d.png", 10, 115),
    GL_VHEARTS("gl_vhearts_00%03d.png", 1, 114),
    CHRISTAMAS_ANIM("christamas_anim_%03d.png", 120, 190),
    GL_VDAY("gl_vday_00%03d.png", 1 , 99),
    GL_LOVE_LIGHT_LEAK("gl_love_light_leak_00%03d.png", 0, 81),
    CALLOUT_RAINBOW("rainbowanimation_0%03d.png", 1, 5),
    DREAMY("stop_motion_light_leak_%03d.jpg", 0 ,124),
    FIRE_BALL_ANIMATION("blast_anim_%03d.png", 0 ,35),
    FLAMES("flames_anim_%03d.png", 0 ,19),
    CASHING_ANIMATION("raining_cash_%03d.png", 0 ,90),
    CONFETTI("confetti_anim_%03d.png", 0 ,168),
    FALLING_PETALS("falling_petals_%03d.png", 39 ,311),
    JULY_4_THEME_BANNER_IN("july4_theme_banner_in_%03d.png", 22, 44),
    JULY_4_THEME_BANNER_LOOP("july4_theme_banner_loop_%03d.png", 22, 95),
    JULY_4_THEME_CONFETTI("july4_theme_confetti_%03d.png", 3, 152),
    JULY_4_THEME_PLANE("july4_theme_plane_fireworks_%03d.png", 15, 197),
    CREEP_THEME_SMOKE("creep_theme_smoke_%03d.jpg", 0, 149),
    CREEP_THEME_LIGHT_LEAK("creep_theme_ll_%03d.jpg", 110, 533),
    CREEP_THEME_FACE("creep_theme_face_%03d.jpg", 314, 357);

    /**
     * getFrameNames skips the extra frame numbers. No constant passes any, so each gets an empty
     * varargs array rather than null.
     */
    FrameSequence(String aFrameFormat, int aStartFrame, int aEndFrame, int... aExtraFrameNumbers) {
        frameFormat = aFrameFormat;
        startFrame = aStartFrame;
        endFrame = aEndFrame;
        extraFrames = aExtraFrameNumbers;
    }

    public ArrayList<String> getFrameNames() {
        ArrayList<String> result = new ArrayList<>();
        // Both ends are included. CALLOUT_RAINBOW (1 to 5) yields five names,
        // rainbowanimation_0001.png through rainbowanimation_0005.png, because %03d pads 1 to 001.
        for (int i = startFrame; i <= endFrame; i++) {
            if (null != extraFrames) {
                boolean shouldEscape = false;
                for (int x : extraFrames) {
                    if (x == i) {
                        shouldEscape = true;
                        break;
                    }
                }
                if (shouldEscape) {
                    continue;
                }
            }
            // Locale.ENGLISH keeps the formatted digits ASCII, so the names do not depend on the
            // device locale.
            result.add(String.format(Locale.ENGLISH, frameFormat, i));
        }
        return result;
    }

    private String frameFormat;
    private int[] extraFrames;
    private int startFrame;
    private int endFrame;
}
