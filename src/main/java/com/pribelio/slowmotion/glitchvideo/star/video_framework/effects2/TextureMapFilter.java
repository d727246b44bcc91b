/*
 * Shared base for filters that draw up to two overlay textures and a tmap from drawable resources
 * passed to the constructor. Once the base tickIfDue succeeds, setupTextures creates a texture for
 * each positive resource id and reads the matching uniform location; draw binds them through
 * bindTextures between configureInput and bindOutput; takeProgress deletes them. A resource id of
 * 0 or less switches that texture off in all three steps, and texture00Res starts at -1, so the
 * second overlay stays off unless a subclass sets it before setupTextures runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

abstract class TextureMapFilter extends GlEffect {
    protected final int texture0Res;
    protected final int tmapRes;
    /**
     * Not final and starts at -1; a positive value turns on the second overlay on unit 3.
     */
    protected int texture00Res;
    /**
     * GL ids and uniform locations filled by setupTextures and read by bindTextures.
     */
    private int tmapTextureId;
    private int texture0Id;
    private int tmapTextureLocation;
    private int texture0Location;
    private int texture00Id;
    private int texture00Location;

    TextureMapFilter(int flavour, RenderContext context, int texture0Res, int tmapRes) {
        super(flavour, context);
        this.texture0Res = texture0Res;
        this.tmapRes = tmapRes;
        // With -1, setupTextures points texture00Id at texture0Id and bindTextures skips unit 3.
        this.texture00Res = -1;
    }

    @Override
    public boolean tickIfDue() {
        if (super.tickIfDue()) {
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
        // The first call draws the stage in a separate pass and sets preDraw; if the context is
        // not ready afterwards, nothing more is drawn this frame.
        if (!preDraw) {
            preDraw = true;

            glContext.beginPass(true, orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (!glContext.isReady()) {
                return;
            }
        }

        // With isVideo the stage is drawn first and the effect is set up after its pass ends;
        // otherwise the effect is drawn inside the pass and the stage after it. The overlay flip
        // is set before and cleared after in both orders.
        if (isVideo) {
            glContext.beginPass(true,orientation == 90 || orientation == 270 ? true : false);
            stage.draw(transform, buffer, offset, format, texTransform, texBuffer, texOffset, texFormat);
            glContext.endPass();
            if (overlay > -1) {
                glContext.setOverlayFlip(overlay, orientation == 90 || orientation == 270 ? true : false);
            }
            glContext.configureInput(frame, renderState.format, renderState.type, format, texFormat);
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

        GlHelper.deleteTexture(texture0Id);
        // The shared id is deleted only once: when texture00Res is not positive, texture00Id
        // equals texture0Id, which the line above already deleted.
        if (texture00Res > 0) {
            GlHelper.deleteTexture(texture00Id);
        }
        if (tmapRes > 0) {
            GlHelper.deleteTexture(tmapTextureId);
        }
    }

    /**
     * EpicFilter passes both drawables and leaves texture00Res at -1, so it gets textures for
     * units 2 and 4 only.
     */
    protected void setupTextures() throws GlException {
        // Texture
        if (texture0Res > 0) {
            texture0Id = GlHelper.createTexture(texture0Res);
        }
        // Without a second overlay resource the first texture is reused
        if (texture00Res > 0) {
            texture00Id = GlHelper.createTexture(texture00Res);
        } else {
            texture00Id = texture0Id;
        }
        if (tmapRes > 0) {
            tmapTextureId = GlHelper.createTexture(tmapRes);
        }

        // This tests the created id, not the resource: with tmapRes 0, tmapTextureId keeps its
        // default 0 and no lookup happens.
        if (tmapTextureId > 0) {
            tmapTextureLocation = GlHelper.getUniformLocation(frame.program, "sTextureTM");
        }
        if (texture0Res > 0) {
            texture0Location = GlHelper.getUniformLocation(frame.program, "sTexture0");
        }
        if (texture00Res > 0) {
            texture00Location = GlHelper.getUniformLocation(frame.program, "sTexture00");
        }
    }

    protected void bindTextures() {
        if (texture0Res > 0) {
            // Both overlays use LINEAR wrapping on units 2 and 3 and the tmap clamps to edge on
            // unit 4; each bind is skipped under the same resource test used in setupTextures.
            GlHelper.bindTexture(2, texture0Location, texture0Id, RenderContext.WrapMode.LINEAR);
        }
        if (texture00Res > 0) {
            GlHelper.bindTexture(3, texture00Location, texture00Id, RenderContext.WrapMode.LINEAR);
        }
        if (tmapRes > 0) {
            GlHelper.bindTexture(4, tmapTextureLocation, tmapTextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
        }
    }
}
