/*
 * Draws a render pass into the context's frame buffer and, after the first call, a program that
 * samples up to three resource textures, one of them a tmap. prepare loads the textures and
 * uniform locations through setupTextures, which subclasses extend; draw then calls bindTextures
 * before each program draw, and releaseFbo deletes the textures. A second texture is loaded only
 * if secondTextureResId is set positive before setupTextures; otherwise its handle aliases the
 * first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

abstract class TextureOverlayEffect extends GlEffect {
    protected final int tmapResId;
    /**
     * -1 from the constructor, which skips the second texture and its sTexture00 uniform.
     */
    protected int secondTextureResId;
    protected final int textureResId;
    private int tmapTextureHandle;
    private int textureHandle;
    private int textureHandle2;
    private int texture0Handle;
    private int texture00Handle;
    private int textureTMHandle;

    TextureOverlayEffect(int passId, GlContext glContext, int textureResId, int tmapResId) {
        super(passId, glContext);
        this.textureResId = textureResId;
        this.tmapResId = tmapResId;
        this.secondTextureResId = -1;
    }

    @Override
    public boolean prepare() {
        // setupTextures reads fbo.program, so base preparation must succeed first; a GlException
        // becomes a false result.
        if (!super.prepare()) {
            return false;
        }
        try {
            setupTextures();
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw) {
        boolean overlayRotated = true;
        // The first call only draws the render pass into the frame buffer, and later calls add the
        // overlay program. With preDraw the pass draws before the program; otherwise
        // it draws after.
        if (this.initialized) {
            if (preDraw) {
                boolean frameRotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
                this.glContext.bindFrameBuffer(true, frameRotated);
                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                this.glContext.unbindFrameBuffer();
                if (this.overlayTexture > -1) {
                    // Same test as frameRotated: the overlay is bound rotated only for 90 or 270
                    // degrees.
                    if (!(this.rotationDegrees == 90 || this.rotationDegrees == 270)) {
                        overlayRotated = false;
                    }
                    this.glContext.bindOutputBuffer(this.overlayTexture, overlayRotated);
                }
                this.glContext.useProgram(this.fbo, this.frameGeometry.vertexBuffer, this.frameGeometry.textureBuffer, vertexStride, texStride);
                bindTextures();
                this.glContext.drawProgram(this.fbo, this.frameGeometry.drawMode, this.frameGeometry.vertexCount);
                if (this.overlayTexture > -1) {
                    this.glContext.unbindOutputBuffer();
                    return;
                }
                return;
            }
            boolean frameRotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
            this.glContext.bindFrameBuffer(true, frameRotated);
            this.glContext.useProgram(this.fbo, this.frameGeometry.vertexBuffer, this.frameGeometry.textureBuffer, vertexStride, texStride);
            bindTextures();
            this.glContext.drawProgram(this.fbo, this.frameGeometry.drawMode, this.frameGeometry.vertexCount);
            this.glContext.unbindFrameBuffer();
            if (this.overlayTexture > -1) {
                if (!(this.rotationDegrees == 90 || this.rotationDegrees == 270)) {
                    overlayRotated = false;
                }
                this.glContext.bindOutputBuffer(this.overlayTexture, overlayRotated);
            }
            this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
            if (this.overlayTexture > -1) {
                this.glContext.unbindOutputBuffer();
                return;
            }
            return;
        }
        this.initialized = true;
        boolean frameRotated = this.rotationDegrees == 90 || this.rotationDegrees == 270;
        this.glContext.bindFrameBuffer(true, frameRotated);
        this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
        this.glContext.unbindFrameBuffer();
    }

    @Override
    public void releaseFbo() {
        super.releaseFbo();
        // The second handle is deleted only for its own resource id, since otherwise it aliases
        // textureHandle and would be deleted twice.
        GlUtil.deleteTexture(this.textureHandle);
        if (this.secondTextureResId > 0) {
            GlUtil.deleteTexture(this.textureHandle2);
        }
        if (this.tmapResId > 0) {
            GlUtil.deleteTexture(this.tmapTextureHandle);
        }
    }

    protected void setupTextures() throws GlException {
        if (this.textureResId > 0) {
            this.textureHandle = GlUtil.loadTexture(this.textureResId);
        }
        if (this.secondTextureResId > 0) {
            this.textureHandle2 = GlUtil.loadTexture(this.secondTextureResId);
        } else {
            // Without a second resource the handle aliases the first texture, so nothing extra is
            // loaded.
            this.textureHandle2 = this.textureHandle;
        }
        if (this.tmapResId > 0) {
            this.tmapTextureHandle = GlUtil.loadTexture(this.tmapResId);
        }
        // The sTextureTM location is read only once a positive tmap handle exists.
        if (this.tmapTextureHandle > 0) {
            this.textureTMHandle = GlUtil.getUniformLocation(this.fbo.program, "sTextureTM");
        }
        if (this.textureResId > 0) {
            this.texture0Handle = GlUtil.getUniformLocation(this.fbo.program, "sTexture0");
        }
        if (this.secondTextureResId > 0) {
            this.texture00Handle = GlUtil.getUniformLocation(this.fbo.program, "sTexture00");
        }
    }

    protected void bindTextures() {
        if (this.textureResId > 0) {
            // Unit 2 holds sTexture0, unit 3 sTexture00 and unit 4 sTextureTM; each binds only
            // when its resource id is positive.
            GlUtil.bindTexture(2, this.texture0Handle, this.textureHandle, GlContext.TextureWrap.LINEAR);
        }
        if (this.secondTextureResId > 0) {
            GlUtil.bindTexture(3, this.texture00Handle, this.textureHandle2, GlContext.TextureWrap.LINEAR);
        }
        if (this.tmapResId > 0) {
            // The tmap clamps to the edge so its borders do not wrap, while the main textures
            // use the LINEAR setting.
            GlUtil.bindTexture(4, this.textureTMHandle, this.tmapTextureHandle, GlContext.TextureWrap.CLAMP_TO_EDGE);
        }
    }
}
