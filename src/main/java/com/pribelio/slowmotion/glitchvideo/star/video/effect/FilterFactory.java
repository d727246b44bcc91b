/*
 * Maps a flavour id, and for the custom flavour a second filter id, to a new GlEffect bound to the
 * given GlContext. create() switches on the flavour: the original flavour gives a RotatedFilter,
 * ids 401 to 411 each give one effect, and the custom flavour delegates to createById(), which
 * does the same for filter ids. Unknown ids in either method are logged and fall back to
 * RotatedFilter, so neither method returns null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.FilterListFactory;

public class FilterFactory {

    private static final String TAG = "l";

    /**
     * filterID is read only when flavourID equals the custom-flavour constant; in every other case
     * it is ignored.
     */
    public static GlEffect create(int flavourID, int filterID, GlContext glContext) {
        GlEffect effect;
        switch (flavourID) {
            case FilterListFactory.FLAVOUR_ORIGINAL:
                effect = new RotatedFilter(glContext);
                break;

            // Custom flavour: the filter is chosen by its own id
            case FilterListFactory.FLAVOUR_CUSTOM_FILTER:
                effect = createById(filterID, glContext);
                break;

            // The numbered cases match the ids the effects pass to their base constructor, for
            // example 409 here and super(409) in DreamyFilter.
            case 401:
                effect = new MetalChaplinEffect(glContext);
                break;

            case 402:
                effect = new HauntedFilter(glContext);
                break;

            case 403:
                effect = new EightMmFilter(glContext);
                break;

            case 404:
                effect = new FunnyTalksFilter(glContext);
                break;

            case 405:
                effect = new HipHopEffect(glContext);
                break;

            case 406:
                effect = new ScifiFilter(glContext);
                break;

            case 407:
                effect = new LoveLightLeakEffect(glContext);
                break;

            case 408:
                effect = new SnowfallEffect(glContext);
                break;

            case 409:
                effect = new DreamyFilter(glContext);
                break;

            case 410:
                effect = new July4ThemeEffect(glContext);
                break;

            case 411:
                effect = new GlitchEffect(glContext);
                break;

            default:
                // The unknown id is logged, and a usable effect is still returned, so the caller
                // gets the plain rotated filter rather than an error.
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavourID);
                effect = new RotatedFilter(glContext);
        }

        return effect;
    }

    /**
     * The ids are not in numeric order, and 521 sits among the 500s; each listed id yields a fresh
     * instance.
     */
    private static GlEffect createById(int filterID, GlContext glContext) {
        GlEffect effect;
        switch (filterID) {
            case 503:
                effect = new NostalgiaFilter(glContext);
                break;

            case 506:
                effect = new SepiaEffect2(glContext);
                break;

            case 521:
                effect = new HauntedFilter2(glContext);
                break;

            case 509:
                effect = new NoirFilter(glContext);
                break;

            case 510:
                effect = new BlockbusterEffect(glContext);
                break;

            case 511:
                effect = new EpicFilter(glContext);
                break;

            case 512:
                effect = new OldSchoolFilter(glContext);
                break;

            case 513:
                effect = new SeventiesFilter(glContext);
                break;

            case 514:
                effect = new RotationOverlayEffect(glContext);
                break;

            case 515:
                effect = new SepiaEffect(glContext);
                break;

            // 516 builds EightmmFilter, a different class from the EightMmFilter chosen by flavour
            // 403.
            case 516:
                effect = new EightmmFilter(glContext);
                break;

            default:
                // Same fallback as create(): the id is logged, then a RotatedFilter is returned.
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterID + " for custom flavour ");
                effect = new RotatedFilter(glContext);
        }

        return effect;
    }
}
