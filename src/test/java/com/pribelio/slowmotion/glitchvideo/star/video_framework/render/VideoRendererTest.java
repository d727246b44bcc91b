/*
 * Drives GL effects and the video renderer under Robolectric with a real GlContext. The first test
 * runs a table of flavour and filter pairs through FilterFactory, draws frames with each effect
 * and reads its private passId by reflection. The other two tests build a VideoRenderer from a
 * config map and draw with identity matrices over a shared quad while switching effects or
 * overlays. Each test initialises AppPrefs first and installs asset packs where the effects need
 * them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.effect.GlEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.InstantActionFilterTest;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

    /**
     * One quad geometry is shared by every draw call in a test.
     */
    private final FrameGeometry quad = FrameGeometry.create();
    /**
     * Counts the frame-ready notifications sent to the renderer's listener.
     */
    private int framesReady;

    /**
     * Builds the map of settings that the VideoRenderer constructor and reconfigure take: the
     * flavour under FLAVOUR_ID and the filter under FILTER_VIDEO_EFFECT.
     */
    private static HashMap<String, Object> config(int flavour, int filter) {
        HashMap<String, Object> config = new HashMap<>();
        config.put("FLAVOUR_ID", flavour);
        config.put("FILTER_VIDEO_EFFECT", filter);
        return config;
    }

    /**
     * Sleeps 50 ms before each frame, so time-driven effects advance; 80 frames therefore cover at
     * least four seconds.
     */
    private void draw(VideoRenderer renderer, int frames) {
        for (int i = 0; i < frames; i++) {
            SystemClock.sleep(50);
            renderer.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                    quad.texCoordBuffer, 1, 8);
        }
    }

    /**
     * Each theme and colour filter builds the effect whose constructor carries its pass id and draws
     * frames in both pass orders.
     */
    @Test
    public void everyThemeAndColourFilterBuildsItsEffectAndDraws() throws Exception {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        InstantActionFilterTest.installPacks("Christmas", "Lovestruck", "stopMotionLightLeak_1", "july4theme_4",
                "creep_theme_1");
        // Each row is {input, expected pass id}. A positive input is a flavour drawn with filter
        // 500; a negative input means flavour 400 with the filter set to its absolute value. For
        // example, {-509, 509} builds flavour 400 with filter 509 and expects 509; {408, 518}
        // expects 518, and {999, 500} expects 500.
        int[][] cases = {{0, 500}, {401, 401}, {402, 402}, {403, 403}, {404, 404}, {405, 405},
                {406, 406}, {407, 407}, {408, 518}, {409, 409}, {410, 410}, {411, 411}, {999, 500},
                {-503, 503}, {-506, 506}, {-509, 509}, {-510, 510}, {-511, 511}, {-512, 512},
                {-513, 513}, {-514, 514}, {-515, 515}, {-516, 516}, {-521, 502}, {-520, 500}};
        GlContext context = new GlContext(true);
        context.setViewportSize(1920, 1080);
        context.applyViewport();
        for (int[] c : cases) {
            int flavour = c[0] < 0 ? 400 : c[0];
            int filter = c[0] < 0 ? -c[0] : 500;
            GlEffect effect = com.pribelio.slowmotion.glitchvideo.star.video.effect.FilterFactory.create(flavour, filter, context);
            // A filter from the second factory, with id 20, is rotated 270 and set as the render
            // pass, so every effect also draws through it.
            BaseFilter sticker = com.pribelio.slowmotion.glitchvideo.star.video.effects.FilterFactory.createFilter(20, context);
            sticker.setOrientation(Orientation.ANGLE_270, 0f);
            effect.setRenderPass(sticker);
            effect.setRotation(Orientation.ANGLE_270);
            effect.setRotationDegrees(270);
            // The flavour/filter message names the failing row when prepare returns false.
            assertTrue(flavour + "/" + filter, effect.prepare());
            for (int frame = 0; frame < 4; frame++) {
                SystemClock.sleep(50);
                // The last argument alternates true and false frame by frame, so each effect is
                // drawn in both pass orders.
                effect.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                        quad.texCoordBuffer, 1, 8, frame % 2 == 0);
            }
            effect.releaseFbo();
            assertEquals(flavour + "/" + filter, c[1], passId(effect));
        }
    }

    /**
     * Reads the private int field passId from GlEffect. Any reflection failure becomes an
     * AssertionError, so a renamed or missing field fails the test.
     */
    private static int passId(GlEffect effect) {
        try {
            java.lang.reflect.Field field = GlEffect.class.getDeclaredField("passId");
            field.setAccessible(true);
            return field.getInt(effect);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The renderer switches instant action, theme and overlay while drawing, and reports the end of
     * a one-shot instant action to its listener.
     */
    @Test
    public void rendererSwitchesEffectsAndReportsTheEndOfAOneShotAction() throws Exception {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        InstantActionFilterTest.installPacks("ChristmasTree");
        // The listener increments framesReady, which is checked after drawing. The starting config
        // is flavour 401 with filter 500.
        VideoRenderer renderer = new VideoRenderer(58, true, config(401, 500), () -> framesReady++);
        renderer.resize(1080, 1920);
        draw(renderer, 3);
        // setFilterId(46) is expected to be accepted while drawing is under way.
        assertTrue(renderer.setFilterId(46));
        // After reconfiguring to flavour 400 with filter 510, getVideoEffectId is expected to
        // return 510 straight away, before any more frames are drawn.
        renderer.reconfigure(config(400, 510));
        assertEquals(510, renderer.getVideoEffectId());
        renderer.setOverlayMode(1);
        renderer.setOverlayTexture(new MediaItem("Hi", -1, 10, 10, 200, 80));
        draw(renderer, 80);
        assertTrue(framesReady > 0);
        // The filter time is expected to equal exactly 3500000 after the 80 further frames.
        assertEquals(3500000L, renderer.getFilterTime());
        renderer.release();
    }

    /**
     * Taking an animated callout off the overlay leaves the renderer drawing without it.
     */
    @Test
    public void rendererDrawsOnAfterAnAnimatedCalloutIsTakenOff() {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        VideoRenderer renderer = new VideoRenderer(0, true, config(0, 500), () -> { });
        renderer.resize(1080, 1920);
        renderer.setOverlayMode(1);
        // The overlay item is set and then cleared with null between draws. The test passes if
        // drawing carries on without throwing.
        renderer.setOverlayTexture(new MediaItem("Hi", 502, 10, 10, 200, 80));
        draw(renderer, 2);
        renderer.setOverlayTexture(null);
        draw(renderer, 2);
        renderer.release();
    }
}
