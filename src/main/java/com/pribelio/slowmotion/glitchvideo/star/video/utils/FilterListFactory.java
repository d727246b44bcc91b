package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;
import android.graphics.Color;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The catalogue the pickers show and the renderers look up:
 * <ul>
 * <li>instant effects ("filters"): FILTER_ID, FILTER_TYPE (1 = video effect, 0 = audio effect,
 * sound clip or speed, which set the recording options), FILTER_NAME (the name the user sees, the
 * text of FILTER_NAME_STRING), FILTER_NAME_STRING, IMAGE,
 * IMAGE_PRESSED and, for packs fetched when first used, RESOURCE_IS_ON_DEMAND. Audio 100 is
 * "no sound effect", 49 and 50 are fast and slow motion;</li>
 * <li>flavours (themes): FLAVOUR_ID 0 is the original look, 401-411 the themes, 400 the template
 * that carries a colour filter; each holds FILTER_VIDEO_EFFECT (500 = none), its theme track
 * under FLAVOUR_AUDIO_PATH (-1 = none), default_filter_id and the effect ids it offers live and
 * in the editor (LIVE_/EDIT_FLAVOUR_VIDEO_FX and _AUDIO_FX, SUPPORTED_VIDEO_FX/_AUDIO_FX);</li>
 * <li>colour filters: FILTER_VIDEO_EFFECT 503-521, with 500 ("no filter") last;</li>
 * <li>the music genres.</li>
 * </ul>
 * Lists are built once; the create... methods hand out fresh copies for callers that change them.
 */
public class FilterListFactory {

    public static final int FLAVOUR_ORIGINAL = 0;
    public static final int FLAVOUR_CUSTOM_FILTER = 400;
    public static final int NO_VIDEO_EFFECT = 500;
    public static final int NO_AUDIO_EFFECT = 100;

    // id:name; the names here only tell the ids apart, the user sees fx_video_<id> / fx_audio_<id>.
    private static final String VIDEO_EFFECTS = "0:original 1:plain 4:line_art 5:sketch 6:frame_cycle"
            + " 7:clear 8:invert 9:rgb_split 10:jitter 11:progress 12:fade_out 13:shake 14:mono"
            + " 15:echo_frames 16:mirror 17:zoom_cycle 18:text 19:grid 20:boom 21:heart 22:warp 23:kiss"
            + " 24:horror 25:overlay 26:ghost 27:flip 28:pulse 29:beat 30:flash 31:shadow 32:pulse_zoom"
            + " 33:pulse_colour 34:light_leak 35:second_pass 36:flicker 37:shapes 38:strobe 39:glitch"
            + " 40:lens_flare 41:love_you 42:be_mine 43:pow 44:valentine 45:hearts 46:christmas"
            + " 47:xmas_wish 48:xmas_gift 51:wave_hue 52:flames 53:fire_ball 54:confetti 55:cashing"
            + " 56:petals 57:ripple 58:colour_bomb 59:happymoji 60:flutter 61:halloween 62:triple_blend"
            + " 63:bubble_pop 201:special";
    private static final String AUDIO_EFFECTS = "49:fast 50:slow 100:no_sound_fx 101:baby 102:scary"
            + " 103:echo 104:chipmunk 107:applause 108:boing 109:laugh 110:giggle 111:boo 112:twang"
            + " 113:kiss 114:love_you 115:xmas_wish 116:santa 117:fail 118:claps";
    // Stickers and frame sequences, and the sound clips, come in packs fetched when first used.
    private static final int[] ON_DEMAND_VIDEO = {20, 21, 23, 41, 42, 43, 44, 45, 46, 47, 48, 52, 53, 54, 55, 56};
    private static final int ON_DEMAND_AUDIO_FROM = 107;
    // Not offered in the lists: the plain passes, the text overlay (it needs a media item) and
    // the second pass of two-pass effects.
    private static final int[] NOT_LISTED = {0, 1, 7, 18, 35, 201};

    private static final String FLAVOURS = "0:original 401:chaplin 402:haunted 403:eight_mm"
            + " 404:funny_talks 405:hip_hop 406:sci_fi 407:lovestruck 408:christmas 409:dreamy"
            + " 410:july_4_theme 411:creep";
    // the themes whose track ships with the app (unpacked into the themes folder)
    private static final String[] BUNDLED_TRACKS = {"chaplin", "haunted", "eight_mm", "hip_hop", "sci_fi", "july_4_theme"};
    private static final String COLOUR_FILTERS = "503:nostalgia 506:vintage 509:noir 510:blockbuster"
            + " 511:epic 512:old_school 513:seventies 514:cine 515:memories 516:old_bw 521:spooky"
            + " 500:no_filter";

    private static final String[] GENRE_NAMES = {"Chill", "HipHop", "Rock"};
    private static final int[] GENRE_COLORS = {
            Color.rgb(38, 166, 154), Color.rgb(255, 112, 67), Color.rgb(126, 87, 194)
    };

    private static ArrayList<HashMap<String, Object>> filters;
    private static ArrayList<HashMap<String, Object>> flavours;
    private static ArrayList<HashMap<String, Object>> colourFilters;

    // Instant effects

    public static synchronized ArrayList<HashMap<String, Object>> getFilters() {
        if (filters == null) {
            filters = buildFilters();
        }
        return filters;
    }

    /**
     * Fresh copies of the instant effects, for a list that marks its own selection.
     */
    public static ArrayList<HashMap<String, Object>> createFilterList() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (HashMap<String, Object> filter : getFilters()) {
            list.add(new HashMap<>(filter));
        }
        return list;
    }

    /**
     * The instant effect with this FILTER_ID, or null.
     */
    public static HashMap<String, Object> getFilterById(int filterId) {
        for (HashMap<String, Object> filter : getFilters()) {
            if ((Integer) filter.get("FILTER_ID") == filterId) {
                return filter;
            }
        }
        return null;
    }

    // Flavours

    public static synchronized ArrayList<HashMap<String, Object>> getFlavours() {
        if (flavours == null) {
            flavours = buildFlavours();
        }
        return flavours;
    }

    /**
     * A fresh flavour map: the template 400 or one of the listed flavours; null for an unknown id.
     */
    public static HashMap<String, Object> createFilterItem(int flavourId) {
        if (flavourId == FLAVOUR_CUSTOM_FILTER) {
            HashMap<String, Object> item = flavour(FLAVOUR_CUSTOM_FILTER, "custom_filter");
            item.put("FLAVOUR_NAME_STRING", R.string.flavour_0);
            return item;
        }
        for (HashMap<String, Object> flavour : getFlavours()) {
            if ((Integer) flavour.get("FLAVOUR_ID") == flavourId) {
                return new HashMap<>(flavour);
            }
        }
        return null;
    }

    // Colour filters

    public static synchronized ArrayList<HashMap<String, Object>> getAdditionalItems() {
        if (colourFilters == null) {
            colourFilters = buildColourFilters();
        }
        return colourFilters;
    }

    /**
     * The colour filter with this FILTER_VIDEO_EFFECT, or null.
     */
    public static HashMap<String, Object> getColourFilter(int videoEffect) {
        for (HashMap<String, Object> filter : getAdditionalItems()) {
            if ((Integer) filter.get("FILTER_VIDEO_EFFECT") == videoEffect) {
                return filter;
            }
        }
        return null;
    }

    // Music genres

    public static String[] getGenreNames() {
        return GENRE_NAMES;
    }

    public static int[] getGenreColors() {
        return GENRE_COLORS;
    }

    /**
     * "#RRGGBB" for a colour int; the alpha is dropped.
     */
    public static String toHexColor(int color) {
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }

    // Building

    private static Context context() {
        return AADazzleApplication.getAppContext();
    }

    private static int stringRes(String name) {
        return context().getResources().getIdentifier(name, "string", context().getPackageName());
    }

    private static boolean contains(int[] ids, int id) {
        for (int value : ids) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<HashMap<String, Object>> buildFilters() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String entry : VIDEO_EFFECTS.split(" ")) {
            int id = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            HashMap<String, Object> filter = filter(id, 1, "fx_video_" + id);
            filter.put("IMAGE", R.drawable.ia_video_effect);
            filter.put("IMAGE_PRESSED", R.drawable.ia_video_effect_pressed);
            filter.put("RESOURCE_IS_ON_DEMAND", contains(ON_DEMAND_VIDEO, id));
            list.add(filter);
        }
        for (String entry : AUDIO_EFFECTS.split(" ")) {
            int id = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            HashMap<String, Object> filter = filter(id, 0, "fx_audio_" + id);
            filter.put("IMAGE", R.drawable.ia_audio_effect);
            filter.put("IMAGE_PRESSED", R.drawable.ia_audio_effect_pressed);
            filter.put("RESOURCE_IS_ON_DEMAND", id >= ON_DEMAND_AUDIO_FROM);
            list.add(filter);
        }
        return list;
    }

    private static HashMap<String, Object> filter(int id, int type, String stringName) {
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("FILTER_ID", id);
        filter.put("FILTER_TYPE", type);
        int name = stringRes(stringName);
        filter.put("FILTER_NAME", context().getString(name));
        filter.put("FILTER_NAME_STRING", name);
        return filter;
    }

    private static int[] listedIds(int type) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (HashMap<String, Object> filter : getFilters()) {
            int id = (Integer) filter.get("FILTER_ID");
            if ((Integer) filter.get("FILTER_TYPE") == type && !contains(NOT_LISTED, id) && id != NO_AUDIO_EFFECT) {
                ids.add(id);
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private static HashMap<String, Object> flavour(int id, String name) {
        int[] videoFx = listedIds(1);
        int[] audioFx = listedIds(0);
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_ID", id);
        flavour.put("FLAVOUR_NAME", name);
        flavour.put("FILTER_VIDEO_EFFECT", NO_VIDEO_EFFECT);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("track_start_position", 0);
        flavour.put("default_filter_id", NO_AUDIO_EFFECT);
        flavour.put("LIVE_FLAVOUR_VIDEO_FX", videoFx);
        flavour.put("LIVE_FLAVOUR_AUDIO_FX", audioFx);
        flavour.put("EDIT_FLAVOUR_VIDEO_FX", videoFx);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", audioFx);
        flavour.put("SUPPORTED_VIDEO_FX", videoFx);
        flavour.put("SUPPORTED_AUDIO_FX", audioFx);
        return flavour;
    }

    private static ArrayList<HashMap<String, Object>> buildFlavours() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        String themesDir = context().getFilesDir().getAbsolutePath() + AudioPaths.BUNDLED_AUDIO_DIR;
        for (String entry : FLAVOURS.split(" ")) {
            int id = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            String name = entry.substring(entry.indexOf(':') + 1);
            HashMap<String, Object> flavour = flavour(id, name);
            flavour.put("FLAVOUR_NAME_STRING", stringRes("flavour_" + id));
            flavour.put("overlay_image", R.drawable.theme_overlay);
            if (id == FLAVOUR_ORIGINAL) {
                flavour.put("normal_image", R.drawable.original_thumbnail);
                flavour.put("background_color", R.color.theme_original_background);
                flavour.put("RESOURCE_IS_ON_DEMAND", false);
            } else {
                flavour.put("normal_image", R.drawable.theme_thumbnail);
                for (String track : BUNDLED_TRACKS) {
                    if (track.equals(name)) {
                        flavour.put("FLAVOUR_AUDIO_PATH", themesDir + name + ".mp3");
                    }
                }
                // every theme's frames and textures come in a pack fetched when first used
                flavour.put("RESOURCE_IS_ON_DEMAND", true);
            }
            list.add(flavour);
        }
        return list;
    }

    private static ArrayList<HashMap<String, Object>> buildColourFilters() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String entry : COLOUR_FILTERS.split(" ")) {
            int id = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            HashMap<String, Object> item = new HashMap<>();
            item.put("FILTER_VIDEO_EFFECT", id);
            item.put("FLAVOUR_NAME", entry.substring(entry.indexOf(':') + 1));
            item.put("FLAVOUR_NAME_STRING", stringRes("colour_filter_" + id));
            item.put("normal_image", R.drawable.filter_thumbnail);
            list.add(item);
        }
        return list;
    }
}
