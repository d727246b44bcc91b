/*
 * Maps an integer filter type to an effect object through a single switch. Numbers without a case,
 * such as 2, 3, 49, 50 or any negative value, log a warning and get an IdentityFilter, the same
 * class type 0 gives, so the method never returns null. For the classes whose constructors are
 * shown, the case number is usually the type they pass to the base class, for example 20 for
 * BoomFilter and 54 for ConfettiFilter.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

public class FilterFactory {
    /**
     * Log tag for the warning in the default branch.
     */
    private static final String TAG = "u";

    /**
     * Every branch creates a fresh instance, so two calls with the same type never share state
     * held in the object.
     */
    public static BaseFilter createFilter(int filterType, GlContext glContext) {
        switch (filterType) {
            // Type 0 and the default branch both give IdentityFilter, so a caller cannot tell a
            // valid 0 from an unknown number by the class returned.
            case 0:
                return new IdentityFilter(glContext);
            case 1:
                return new PassthroughEffect(glContext);
            // Types 4 and 5 give the plain and the weighted convolution filters; both constructors
            // shown pass 4 and 3 to the base.
            case 4:
                return new ConvolutionFilter(glContext);
            case 5:
                return new ConvolutionFilterWeighted(glContext);
            case 6:
                return new FrameCycleFilter(glContext);
            case 7:
                // Types 7 and 35 build PassthroughFilter and PassThroughFilter, two names that
                // differ only in case; type 1 builds PassthroughEffect.
                return new PassthroughFilter(glContext);
            case 8:
                return new InvertFilter(glContext);
            case 9:
                return new ColorMatrixFilter(glContext);
            case 10:
                return new JitterEffect(glContext);
            case 11:
                return new ProgressFilter(glContext);
            case 12:
                return new RandomFlickerEffect(glContext);
            case 13:
                return new ShakeFilter2(glContext);
            case 14:
                return new SimpleFilter(glContext);
            case 15:
                return new MultiFrameBlendFilter(glContext);
            case 16:
                return new OrientationFilter(glContext);
            case 17:
                return new ScaleCycleEffect(glContext);
            case 18:
                return new ShakeFilter(glContext);
            case 19:
                return new OrientedGridEffect(glContext);
            case 20:
                return new BoomFilter(glContext);
            case 21:
                return new HeartEffect(glContext);
            case 22:
                return new SmileyFilter(glContext);
            case 23:
                return new KissTextureEffect(glContext);
            // Both 24 and 26 build a HorrorEffect, so the two numbers give the same effect class.
            case 24:
                return new HorrorEffect(glContext);
            case 25:
                return new OverlayFilter(glContext);
            case 26:
                return new HorrorEffect(glContext);
            case 27:
                return new GhostEffect(glContext);
            case 28:
                return new FlipEffect(glContext);
            case 29:
                return new PulseEffect(glContext);
            case 30:
                return new RandomAlphaFilter(glContext);
            case 31:
                return new ShadowFilter(glContext);
            case 32:
                return new PulseScaleFilter(glContext);
            case 33:
                return new PulseColorEffect(glContext);
            case 34:
                return new LeakOverlayFilter(glContext);
            case 35:
                return new PassThroughFilter(glContext);
            case 36:
                return new FlickerFilter2(glContext);
            case 37:
                return new ShapesFilter(glContext);
            case 38:
                return new FlickerFilter(glContext);
            case 39:
                return new GlitchEffect(glContext);
            case 40:
                return new LensFlareFilter(glContext);
            case 41:
                return new LoveYouTextureFilter(glContext);
            case 42:
                return new BeMineOverlay(glContext);
            case 43:
                return new PowTextureFilter(glContext);
            case 44:
                return new VdayFilter(glContext);
            case 45:
                return new HeartsFilter(glContext);
            case 46:
                return new ChristmasFilter(glContext);
            case 47:
                return new XmasWishOverlay(glContext);
            case 48:
                return new XmasGiftOverlay(glContext);
            // 49 and 50 have no case and fall through to the default branch.
            case 51:
                return new WaveHueFilter(glContext);
            case 52:
                return new FlamesFilter(glContext);
            case 53:
                return new FireBallFilter(glContext);
            case 54:
                return new ConfettiFilter(glContext);
            case 55:
                return new CashingFilter(glContext);
            case 56:
                return new FallingPetalsEffect(glContext);
            case 57:
                return new RippleFilter(glContext);
            case 58:
                return new ColorBombFilter(glContext);
            case 59:
                return new HappymojiParticleEffect(glContext);
            case 60:
                return new FlutterParticleEffect(glContext);
            case 61:
                return new HalloweenParticleEffect(glContext);
            case 62:
                return new TripleFrameBlendFilter(glContext);
            case 63:
                return new BubblePopFilter(glContext);
            // The only case above 63; numbers from 64 to 200 go to the default.
            case 201:
                return new AnimatedMediaFilter(glContext);
            // Unknown numbers are not rejected: a warning is logged with the number and the
            // identity filter is returned in its place.
            default:
                Log.w(TAG, "getFilterNameFromId: Invalid Instant action id "
                        + filterType + ", setting to default");
                return new IdentityFilter(glContext);
        }
    }

}
