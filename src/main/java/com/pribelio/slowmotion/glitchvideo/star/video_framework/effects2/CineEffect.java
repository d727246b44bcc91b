/*
 * Extends TextureMapFilter with the cine drawables and one extra integer uniform, "rotation". Its
 * location is found after the inherited textures are set up, and its value is set after they are
 * bound, from the stage's draw stage and the angle.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.effects.Filter2;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

class CineEffect extends TextureMapFilter {
    private int rotationLocation;

    CineEffect(RenderContext glContext) {
        super(514, glContext, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void setupTextures() {
        super.setupTextures();
        rotationLocation = GlHelper.getUniformLocation(frame.program, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();

        // In PRE_DRAW the flag is set only for a landscape angle that is not inverted. In any
        // other stage both inner branches give isLandscape(), so an inverted landscape angle
        // yields 1 there but 0 in PRE_DRAW.
        final boolean landPreDraw = stage.getDrawStage() == Filter2.DrawStage.PRE_DRAW ?
                !angle.isInverted() && angle.isLandscape() : angle.isInverted() ?
                angle.isLandscape() : angle.isLandscape();

        GlHelper.setUniform1i(rotationLocation, landPreDraw ? 1 : 0);
    }
}
