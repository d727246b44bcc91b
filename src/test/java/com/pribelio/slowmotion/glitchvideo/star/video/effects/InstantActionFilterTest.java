package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.pribelio.slowmotion.glitchvideo.star.video.effect.GlEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.common.AppPrefs;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstantActionFilterTest {

    /**
     * Every id the instant-action factory maps builds the filter whose constructor passes that id
     * (5 reuses 4's; no filter carries 24) and draws frames through the pass-through theme.
     */
    @Test
    public void everyMappedIdBuildsItsFilterAndDraws() {
        new AppPrefs().init(RuntimeEnvironment.getApplication());
        GlContext context = new GlContext(true);
        context.setViewportSize(1080, 1920);
        context.applyViewport();
        FrameGeometry quad = FrameGeometry.create();
        for (int id = 0; id <= 201; id++) {
            if (id == 2 || id == 3 || id == 49 || id == 50 || (id > 63 && id != 201)) {
                continue;
            }
            BaseFilter filter = FilterFactory.createFilter(id, context);
            int expected = id == 5 ? 4 : id == 24 ? 26 : id;
            assertEquals("id " + id, expected, filter.vertexCount);

            GlEffect effect = com.pribelio.slowmotion.glitchvideo.star.video.effect.FilterFactory.create(0, 500, context);
            effect.setRenderPass(filter);
            effect.setRotation(Orientation.ANGLE_90);
            filter.setFilterContextWithAlpha(Orientation.ANGLE_90, 0f);
            assertTrue("id " + id, effect.prepare());
            for (int frame = 0; frame < 3; frame++) {
                SystemClock.sleep(40);
                effect.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 4, GlUtil.IDENTITY_MATRIX,
                        quad.texCoordBuffer, 1, 8, frame % 2 == 0);
            }
            filter.release();
            effect.releaseFbo();
        }
    }
}
