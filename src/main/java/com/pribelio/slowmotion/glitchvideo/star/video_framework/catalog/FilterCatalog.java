/*
 * Translates between the framework's enums and the integer ids of the filter catalog, in both
 * directions. Each enum maps through a fixed array indexed by its ordinal, except audio clips,
 * which read MediaHelper.codes and give 100 for VZNoAudioClip. Reverse lookups scan the enum's
 * constants in declaration order and return the first whose toId matches, one pass per call. Every
 * get method only delegates to a toId or from-id method.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.catalog;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.MediaHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;

/**
 * Maps the framework's enums to the ids of the filter catalog and back. Themes are flavours
 * (0 original, 401 to 411); colour filters are FILTER_VIDEO_EFFECT values (500 none, 503 to 521);
 * speeds, audio effects and audio clips are FILTER_TYPE 0 FILTER_IDs (100 none, 49 fast, 50 slow,
 * clips as in MediaHelper.codes); video effects and stickers are instant-action ids (0 none).
 * An id nothing maps to gives null.
 */
public class FilterCatalog {
    /**
     * Shared "no audio change" id: last entry of AUDIO_EFFECT_IDS, first of SPEED_IDS, and the id
     * of VZNoAudioClip.
     */
    private static final int NONE_AUDIO = 100;
    /**
     * These arrays are read by ordinal, so their entries must stay in the order the enum constants
     * are declared and match their count; a constant with no entry makes toId throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] AUDIO_EFFECT_IDS = {101, 102, 103, 104, NONE_AUDIO};
    private static final int[] SPEED_IDS = {NONE_AUDIO, 49, 50};
    /**
     * Theme ids are not in numeric order: the third constant maps to 406, the fourth to 403.
     */
    private static final int[] THEME_IDS = {0, 401, 406, 403, 402, 407, 408, 404, 405, 409, 410, 411};
    private static final int[] FILTER_EFFECT_IDS = {500, 515, 516, 521, 506, 503, 514, 509, 510, 511, 512, 513};
    private static final int[] PLAYBACK_EFFECT_IDS = {0, 29, 51, 40, 17, 19, 27, 9, 14, 5, 10, 28, 36, 16, 13, 4, 8};
    private static final int[] STICKER_IDS = {22, 21, 20, 23, 41, 42, 47, 45, 44, 46, 48, 52, 53, 55, 54, 56, 0};

    public int toId(ThemeType theme) {
        return THEME_IDS[theme.ordinal()];
    }

    public int toId(FilterType filter) {
        return FILTER_EFFECT_IDS[filter.ordinal()];
    }

    public int toId(PlaybackSpeed speed) {
        return SPEED_IDS[speed.ordinal()];
    }

    public int toId(AudioEffect effect) {
        return AUDIO_EFFECT_IDS[effect.ordinal()];
    }

    public int toId(AudioClip clip) {
        // VZNoAudioClip is checked first; every other clip takes the code at its own ordinal in
        // MediaHelper.codes.
        return clip == AudioClip.VZNoAudioClip ? NONE_AUDIO : MediaHelper.codes[clip.ordinal()];
    }

    public int toId(PlaybackEffect effect) {
        return PLAYBACK_EFFECT_IDS[effect.ordinal()];
    }

    public int toId(StickerType sticker) {
        return STICKER_IDS[sticker.ordinal()];
    }

    public int getId(ThemeType theme) {
        return toId(theme);
    }

    public int getId(AudioClip clip) {
        return toId(clip);
    }

    public int getId(StickerType sticker) {
        return toId(sticker);
    }

    public int getFlavourId(ThemeType theme) {
        return toId(theme);
    }

    public int getSpeedFilterId(PlaybackSpeed speed) {
        return toId(speed);
    }

    public int getAudioFilterId(AudioEffect effect) {
        return toId(effect);
    }

    /**
     * Example: 406 scans the themes up to the third constant, whose toId is 406, and returns it;
     * an id in no entry, such as 999, returns null.
     */
    public ThemeType themeFromId(int id) {
        for (ThemeType theme : ThemeType.values()) {
            if (toId(theme) == id) return theme;
        }
        return null;
    }

    public ThemeType getThemeType(int id) {
        return themeFromId(id);
    }

    public ThemeType getThemeForFrameRate(int id) {
        return themeFromId(id);
    }

    public FilterType filterTypeFromId(int id) {
        for (FilterType filter : FilterType.values()) {
            if (toId(filter) == id) return filter;
        }
        return null;
    }

    public PlaybackSpeed speedFromId(int id) {
        for (PlaybackSpeed speed : PlaybackSpeed.values()) {
            if (toId(speed) == id) return speed;
        }
        return null;
    }

    /**
     * 100 matches only the fifth audio effect, whose entry is NONE_AUDIO; the same 100 given to
     * speedFromId returns the first speed.
     */
    public AudioEffect audioEffectFromId(int id) {
        for (AudioEffect effect : AudioEffect.values()) {
            if (toId(effect) == id) return effect;
        }
        return null;
    }

    /**
     * Goes through toId, so 100 returns the first clip in declaration order whose id is 100.
     */
    public AudioClip audioClipFromId(int id) {
        for (AudioClip clip : AudioClip.values()) {
            if (toId(clip) == id) return clip;
        }
        return null;
    }

    public AudioClip getAudioClip(int id) {
        return audioClipFromId(id);
    }

    public PlaybackEffect playbackEffectFromId(int id) {
        for (PlaybackEffect effect : PlaybackEffect.values()) {
            if (toId(effect) == id) return effect;
        }
        return null;
    }

    /**
     * 0 returns the last sticker, the only one whose entry is 0, while playbackEffectFromId(0)
     * returns the first effect.
     */
    public StickerType stickerFromId(int id) {
        for (StickerType sticker : StickerType.values()) {
            if (toId(sticker) == id) return sticker;
        }
        return null;
    }

    public StickerType getStickerType(int id) {
        return stickerFromId(id);
    }
}
