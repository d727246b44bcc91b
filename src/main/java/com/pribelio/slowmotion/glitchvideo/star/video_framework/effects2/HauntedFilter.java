/*
 * Layers two overlay textures and a tmap onto the GlEffect pass. Unlike the tick-driven filters in
 * this package, it creates its textures in setup, after the base setup succeeds, and reads four
 * uniform locations from frame.program. Each draw binds the overlays to units 2 and 3 and the tmap
 * to unit 4, and sets a fixed overlay opacity; takeProgress deletes all three textures and zeroes
 * their ids.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class HauntedFilter extends GlEffect {
    /**
     * Texture ids for the two overlays and the tmap; all three go back to 0 in takeProgress.
     */
    private int overlay2TextureId;
    private int overlay1TextureId;
    /**
     * Uniform locations read once in setupTextures and reused by every bindTextures call.
     */
    private int tmapTextureLocation;
    private int texture0Location;
    private int texture00Location;
    private int tmapTextureId;
    private int overlayOpacityLocation;

    HauntedFilter(RenderContext context) {
        super(402, context);
    }

    @Override
    public boolean setup() {
        // Textures and locations are created only when the base setup succeeds; a GlException is
        // printed and reported as false.
        if (super.setup()) {
            try {
                setupTextures();
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(float[] transform, FloatBuffer buffer, int offset, int format, float[] texTransform, FloatBuffer texBuffer, int texOffset, int texFormat, boolean isVideo) {
        // The first call draws the stage in a pass of its own and sets preDraw; if the context is
        // not ready afterwards, nothing else is drawn this frame.
        if (!preDraw) {
            preDraw = true;

            // Orientation 90 or 270 passes true here and to setOverlayFlip below; any other
            // orientation passes false.
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (!glContext.isReady()) {
                return;
            }
        }

        // With isVideo the stage pass comes first and the effect follows; otherwise the effect
        // is drawn inside the pass and the stage after it. The overlay flip is set before and
        // cleared after in both orders.
        if (isVideo) {
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            // In both branches bindTextures sits between configureInput and bindOutput, so the
            // overlay samplers and opacity are set before output is bound.
            bindTextures();
            glContext.bindOutput(frame, renderState.minFilter, renderState.magFilter);
            if (overlay > -1) {
                glContext.clearOverlay();
            }
        } else {
            // Draw effect to main surface;
            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
            bindTextures();
            glContext.bindOutput(frame, renderState.minFilter, renderState.magFilter);
            glContext.endPass();
            // Draw main surface;
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            if (overlay > -1) {
                glContext.clearOverlay();
            }
        }
    }

    @Override
    public void takeProgress() {
        super.takeProgress();

        // Base clean-up runs first, then each of the three textures is deleted.
        GlHelper.deleteTexture(overlay1TextureId);
        GlHelper.deleteTexture(overlay2TextureId);
        GlHelper.deleteTexture(tmapTextureId);
        // Zeroing the ids keeps a later takeProgress from deleting the same ids again, which by
        // then may name other textures.
        overlay1TextureId = overlay2TextureId = tmapTextureId = 0;
    }

    private void setupTextures() throws GlException {
        // Textures are created in order; if a later createTexture throws, the earlier ids are
        // already stored and the exception reaches setup, which returns false.
        overlay1TextureId = GlHelper.createTexture(R.drawable.haunted1_overlay);
        overlay2TextureId = GlHelper.createTexture(R.drawable.haunted2_overlay);
        tmapTextureId = GlHelper.createTexture(R.drawable.haunted_tmap);
        tmapTextureLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
        // sTexture0 receives the first overlay and sTexture00 the second in bindTextures.
        texture0Location = GlHelper.getUniformLocation(frame.program, "sTexture0");
        texture00Location = GlHelper.getUniformLocation(frame.program, "sTexture00");
        overlayOpacityLocation = GlHelper.getUniformLocation(frame.program,"cOverlayOpacity");
    }

    private void bindTextures() {
        GlHelper.bindTexture(2, texture0Location, overlay1TextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.bindTexture(3, texture00Location, overlay2TextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        GlHelper.bindTexture(4, tmapTextureLocation, tmapTextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        // Opacity is fixed at 0.25 on every draw, unlike NoiseFilter, whose noise opacity changes
        // on each timer tick.
        GlHelper.uniform1f(overlayOpacityLocation, 0.25f);
    }

}
