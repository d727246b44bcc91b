/*
 * Builds every instant-action filter id from FilterFactory and draws it three frames two ways:
 * first as the render pass of a GlEffect, then inside a VideoRenderer configured with a theme.
 * installPacks copies the needed theme packs into the themes directory first, so filters that read
 * pack files find them. The same GL context and quad are shared by every id, and each filter,
 * effect and renderer is released before the next id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.pribelio.slowmotion.glitchvideo.star.video.effect.GlEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstantActionFilterTest {

    /**
     * Thirteen theme ids, 0 then 400 to 411; the renderer pass picks one by id modulo 13, so id 14
     * gets 400.
     */
    private static final int[] THEMES = {0, 400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411};

    /**
     * Every id the instant-action factory maps builds the filter whose constructor passes that id
     * (5 reuses 4's; no filter carries 24) and draws frames through the pass-through theme, then
     * through the renderer with a theme.
     */
    /**
     * Installs packs from the CDN stand-in's data as a download would.
     */
    public static void installPacks(String... packs) throws IOException {
        // The themes directory is created if absent, so the copies below have somewhere to go.
        File themes = new File(AssetLoader.getThemesPath());
        themes.mkdirs();
        for (String pack : packs) {
            for (File file : new File("stubs/appserver/data/cdn.example/On_Demand/Themes", pack).listFiles()) {
                // Files are copied flat into the themes directory, and REPLACE_EXISTING lets a
                // pack already present from an earlier run be overwritten.
                Files.copy(file.toPath(), new File(themes, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void everyMappedIdBuildsItsFilterAndDraws() throws IOException {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        // All packs are installed before the loop, so every id finds its assets.
        installPacks("LoveYou", "BeMine", "ChristmasWish", "ChristmasTree", "ChristmasGifts", "ValentineHeart",
                "ValentineWish", "Flames_anim_1", "Blast_anim_1", "Raining_cash_1", "Confetti_anim_1", "falling_petal_anim_1");
        GlContext context = new GlContext(true);
        context.setViewportSize(1080, 1920);
        context.applyViewport();
        FrameGeometry quad = FrameGeometry.create();
        // The loop covers 0, 1, 4 to 48, 51 to 63 and 201; ids 2, 3, 49, 50 and 64 to 200 are
        // skipped.
        for (int id = 0; id <= 201; id++) {
            if (id == 2 || id == 3 || id == 49 || id == 50 || (id > 63 && id != 201)) {
                continue;
            }
            BaseFilter filter = FilterFactory.createFilter(id, context);
            // The built filter reports its own type: id 5 yields type 4, id 24 yields type 26, and
            // every other id yields itself.
            int expected = id == 5 ? 4 : id == 24 ? 26 : id;
            assertEquals("id " + id, expected, filter.filterType);

            // A GlEffect from the effect package's factory wraps the filter as its render pass.
            GlEffect effect = com.pribelio.slowmotion.glitchvideo.star.video.effect.FilterFactory.create(0, 500, context);
            effect.setRenderPass(filter);
            effect.setRotation(Orientation.ANGLE_90);
            filter.setOrientation(Orientation.ANGLE_90, 0f);
            // prepare must succeed for every id before any frame is drawn.
            assertTrue("id " + id, effect.prepare());
            for (int frame = 0; frame < 3; frame++) {
                SystemClock.sleep(40);
                effect.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                        quad.texCoordBuffer, 1, 8, frame % 2 == 0);
            }
            // Releasing here keeps GL objects from piling up across roughly sixty ids on the
            // shared context.
            filter.release();
            effect.releaseFbo();

            // The same id through the renderer, over each theme in turn.
            HashMap<String, Object> config = new HashMap<>();
            config.put("FLAVOUR_ID", THEMES[id % THEMES.length]);
            config.put("FILTER_VIDEO_EFFECT", 510);
            VideoRenderer renderer = new VideoRenderer(id, true, config, () -> { });
            // A 1280x720 size with a 270 rotation exercises a landscape path unlike the portrait
            // pass above.
            renderer.resize(1280, 720);
            renderer.setOrientation(Orientation.ANGLE_270, 0f);
            for (int frame = 0; frame < 3; frame++) {
                SystemClock.sleep(40);
                renderer.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                        quad.texCoordBuffer, 1, 8);
            }
            renderer.release();
        }
    }
}
