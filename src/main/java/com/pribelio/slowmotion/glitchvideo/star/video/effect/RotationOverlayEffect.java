/*
 * Adds a 0/1 rotation uniform on top of the texture overlay from TextureOverlayEffect, computed on
 * each program draw from the render pass's draw phase and the rotation's mirroring flags.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;

class RotationOverlayEffect extends TextureOverlayEffect {
    private int rotationLocation;

    RotationOverlayEffect(GlContext glContext) {
        // The base constructor takes (textureResId, tmapResId), so cine_overlay becomes
        // sTexture0 on unit 2 and cine_tmap becomes sTextureTM on unit 4.
        super(514, glContext, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void setupTextures() throws GlException {
        super.setupTextures();
        // Runs after the base lookups so the overlay textures are loaded before this location is
        // read.
        this.rotationLocation = GlUtil.getUniformLocation(this.fbo.program, "rotation");
    }

    @Override
    protected void bindTextures() {
        super.bindTextures();
        boolean landscape;
        // In PRE_DRAW, rotated with neither side mirrored gives inputRotated true and so landscape
        // false; outside it both arms yield isRotated(), so the flag follows rotation alone.
        if (this.renderPass.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW) {
            boolean inputRotated = !this.rotation.isInputMirrored() && this.rotation.isRotated();
            landscape = !this.rotation.isOutputMirrored() && this.rotation.isRotated() ? !inputRotated : inputRotated;
        } else {
            landscape = this.rotation.isInputMirrored() ? this.rotation.isRotated() : this.rotation.isRotated();
        }
        GlUtil.setUniformInt(this.rotationLocation, landscape ? 1 : 0);
    }
}
