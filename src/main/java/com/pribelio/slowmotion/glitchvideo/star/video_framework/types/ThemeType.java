/*
 * Lists the theme constants; VZOriginalTheme is first, so its ordinal is 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum ThemeType {
    VZOriginalTheme,
    VZChaplinTheme,
    VZSciFiTheme,
    VZ8MMTheme,
    VZHauntedTheme,
    VZLovestruckTheme,
    VZChristmasTheme,
    VZFunnyTalkTheme,
    VZHiphopTheme,
    VZDreamyTheme,
    VZJuly4Theme,
    VZCreepTheme
}
