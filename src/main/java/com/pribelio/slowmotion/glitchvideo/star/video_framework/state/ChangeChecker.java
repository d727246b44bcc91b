/*
 * Decides, for seven kinds of effect, whether a new selection needs applying. A null item or an
 * index of -1 gives false, and picking the same instance as the current one calls reset and gives
 * false. Every other case gives true. The overloads differ only in parameter type, and the four
 * release overloads only call reset.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.state;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.types.PlaybackEffect;

public class ChangeChecker {

    public boolean needsUpdate(PlaybackEffect effect, PlaybackEffect from, int index) {
        // The checks run in order: (x, x, -1) calls reset and gives false, (x, y, -1) gives false
        // without reset, and (x, y, 0) gives true.
        if (effect == null) return false;

        // A reference comparison, so an equal but separate object counts as a change.
        if (effect == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    public void release(PlaybackEffect effect) {
        reset();
    }

    /**
     * Same rules as the PlaybackEffect overload.
     */
    public boolean needsUpdate(AudioEffect effect, AudioEffect from, int index) {
        if (effect == null) return false;

        if (effect == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    public void release(AudioEffect effect) {
        reset();
    }

    /**
     * Same rules, for audio clips, which have no release overload.
     */
    public boolean needsUpdate(AudioClip clip, AudioClip from, int index) {
        if (clip == null) return false;

        if (clip == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    /**
     * Here the parameter is named id, but -1 is the same marker as the index in the other
     * overloads.
     */
    public boolean needsUpdate(StickerType sticker, StickerType from, int id) {
        if (sticker == null) return false;

        if (sticker == from) {
            reset();
            return false;
        }

        if (id == -1) return false;

        return true;
    }

    public void release(StickerType sticker) {
        reset();
    }

    public boolean needsUpdate( PlaybackSpeed speed, PlaybackSpeed from, int index) {
        if (speed == null) return false;
        if (speed == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    public void release(PlaybackSpeed speed) {
        reset();
    }

    /**
     * Same rules for themes and, below, for filters.
     */
    public boolean needsUpdate(ThemeType theme, ThemeType from, int index) {
        if (theme == null) return false;

        if (theme == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    public boolean needsUpdate(FilterType filter, FilterType from, int index) {
        if (filter == null) return false;

        if (filter == from) {
            reset();
            return false;
        }

        if (index == -1) return false;

        return true;
    }

    private void reset() {
    }
}
