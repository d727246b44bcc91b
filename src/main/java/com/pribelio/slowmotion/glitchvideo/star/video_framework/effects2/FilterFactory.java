/*
 * Builds a GlEffect from numeric ids in two levels: createFlavour picks an effect by flavour, and
 * flavour 400 hands the second id on to createFilter. Both switches end in a default that logs the
 * unknown id and returns a PassThroughFilter, so neither method ever returns null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

public class FilterFactory {
    private static final String TAG = "j";

    /**
     * The filter id matters only for flavour 400: createFlavour(400, 511, context) yields an
     * EpicFilter, while createFlavour(403, 511, context) ignores 511 and yields a NoiseFilter.
     */
    public static GlEffect createFlavour(int flavour, int filterId, RenderContext context) {
        switch (flavour) {
            case 0:
                return new PassThroughFilter(context);
            case 400:
                return createFilter(filterId, context);
            case 401:
                return new ChaplinMetalEffect(context);
            case 402:
                return new HauntedFilter(context);
            case 403:
                return new NoiseFilter(context);
            case 404:
                return new FunnyTalksFilter(context);
            case 405:
                return new HipHopFilter(context);
            case 406:
                return new SciFiOverlayFilter(context);
            case 407:
                return new LightLeakFilter(context);
            case 408:
                return new SnowfallEffect(context);
            default:
                // An unknown flavour still gives the caller a working pass-through effect instead
                // of an exception.
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavour);
                return new PassThroughFilter(context);
        }
    }

    /**
     * Called only from flavour 400 above; the order of the cases carries no meaning, since each id
     * matches exactly one case, which is why 511 can sit between 513 and 514.
     */
    private static GlEffect createFilter(int filterId, RenderContext context) {
        switch (filterId) {
            case 506:
                return new SepiaFilter(context);
            case 509:
                return new NoirFilter(context);
            case 510:
                return new BlockbusterEffect(context);
            case 512:
                return new OldSchoolFilter(context);
            case 513:
                return new Tmap70sFilter(context);
            case 511:
                return new EpicFilter(context);
            case 514:
                return new CineEffect(context);
            case 516:
                return new EightMmFilter(context);
            case 515:
                return new SepiaEffect(context);
            case 521:
                return new HauntedFilter2(context);
            case 503:
                return new NostalgiaFilter(context);
            default:
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterId + " for custom flavour ");
                return new PassThroughFilter(context);
        }
    }
}
