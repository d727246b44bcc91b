/*
 * Builds a new Filter2 for an integer action id, bound to the given render context. Each call
 * constructs a fresh object and nothing is cached. Ids 0 and 1 give pass-through variants, and ids
 * 4 through 48 and 201 each select a specific effect. Any other id, including 2, 3 and negative
 * values, logs a warning and falls back to PassThroughEffect, so callers always receive a filter
 * instead of an exception.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

public class FilterFactory
{
    /**
     * Log tag used only by the fallback warning.
     */
    private static final String TAG = "o";

    /**
     * For the filters constructed here, the case label equals the first id the class passes to
     * Filter2 (36 for BlinkFilter, 20 for BoomFilter, 7 for IdentityFilter). Case 5 is the
     * exception: ScaledEdgeFilter passes 4, the same id as EdgeFilter.
     */
    public static Filter2 createFilter(int id, RenderContext renderContext){
        switch (id) {

            // Id 0 returns the same class as the default branch, so an explicit 0 and an unknown
            // id produce the same kind of filter.
            case 0:
                return new PassThroughEffect(renderContext);
            case 1:
                return new PassThroughFilter(renderContext);

            // Cases 4 and 5 build filters with identical ids, shader and strength of 1.0.
            case 4:
                return new EdgeFilter(renderContext);
            case 5:
                return new ScaledEdgeFilter(renderContext);
            case 6:
                return new CycleFilter(renderContext);
            case 7:
                return new IdentityFilter(renderContext);
            case 8:
                return new InstantActionFilter8(renderContext);
            case 9:
                return new InstantActionFilter9(renderContext);
            case 10:
                return new InstantActionFilter10(renderContext);
            case 11:
                return new InstantActionFilter11(renderContext);
            case 12:
                return new FlickerFilter2(renderContext);
            case 13:
                return new JitterFilter2(renderContext);
            case 14:
                return new InstantActionFilter14(renderContext);
            case 15:
                return new RectOverlayFilter(renderContext);
            case 16:
                return new InstantActionFilter16(renderContext);
            case 17:
                return new InstantActionFilter17(renderContext);
            case 18:
                return new InstantActionFilter18(renderContext);
            case 19:
                return new InstantActionFilter19(renderContext);
            case 20:
                return new BoomFilter(renderContext);
            case 21:
                return new InstantActionFilter21(renderContext);
            case 22:
                return new InstantActionFilter22(renderContext);
            case 23:
                return new InstantActionFilter23(renderContext);
            case 24:
                return new InstantActionFilter24(renderContext);
            case 25:
                return new InstantActionFilter25(renderContext);
            case 26:
                return new InstantActionFilter26(renderContext);
            case 27:
                return new GhostFilter(renderContext);
            case 28:
                return new InstantActionFilter28(renderContext);
            case 29:
                return new InstantActionFilter29(renderContext);
            case 30:
                return new InstantActionFilter30(renderContext);
            case 31:
                return new InstantActionFilter31(renderContext);
            case 32:
                return new InstantActionFilter32(renderContext);
            case 33:
                return new InstantActionFilter33(renderContext);
            case 34:
                return new InstantActionFilter34(renderContext);
            case 35:
                return new InstantActionFilter35(renderContext);
            case 36:
                return new BlinkFilter(renderContext);
            case 37:
                return new InstantActionFilter37(renderContext);
            case 38:
                return new InstantActionFilter38(renderContext);
            case 39:
                return new InstantActionFilter39(renderContext);
            case 40:
                return new FlareFilter(renderContext);
            case 41:
                return new InstantActionFilter41(renderContext);
            case 42:
                return new MineFilter(renderContext);
            case 43:
                return new InstantActionFilter43(renderContext);
            case 44:
                return new InstantActionFilter44(renderContext);
            case 45:
                return new InstantActionFilter45(renderContext);
            case 46:
                return new InstantActionFilter46(renderContext);
            case 47:
                return new InstantActionFilter47(renderContext);
            case 48:
                return new InstantActionFilter48(renderContext);

            // 201 is the only recognised id above 48; ids 49 through 200 fall through to the
            // default branch.
            case 201:
                return new InstantActionFilter201(renderContext);

            // An unknown id is not treated as an error. The caller gets a pass-through filter, and
            // the id appears only in the warning log.
            default:
                Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + id + ", setting to default");
                return new PassThroughEffect(renderContext);
        }
    }
}
