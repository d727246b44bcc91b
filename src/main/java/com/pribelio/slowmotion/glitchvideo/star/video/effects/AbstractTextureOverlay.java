/*
 * Draws one still texture over the video in the POST_DRAW phase, with a matrix factor driven by a
 * 60-per-second FrameTimer. init looks up uniforms, has the subclass load its texture, resets
 * state and starts the timer. Each draw runs the base quad, then uploadUniforms refreshes the
 * factor through beforeDraw and uploads blend value, texture and overlay matrix before endDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

abstract class AbstractTextureOverlay extends BaseFilter {

    /**
     * Set by loadTexture in subclasses and deleted in release.
     */
    protected int textureId;
    /**
     * Factor passed to computeMatrix for the overlay matrix; starts at 100.
     */
    private float speed;
    private float zoom = 1.7f;
    private boolean repeat;
    private boolean bounce;
    private int cValueLocation;
    private int sTextureLocation;
    private int overlayMatrixLocation;
    protected float scale = 1.0f;
    private final FrameTimer timer = FrameTimer.create(60);
    private final float[] mvpMatrix = new float[16];

    AbstractTextureOverlay(GlContext glContext, int filterType, int programId) {
        super(glContext, filterType, programId, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        fetchUniformLocations();
        loadTexture();
        initState();
        timer.start(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        glRenderer.setScale(scale);
        uploadUniforms(texMatrix);
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(textureId);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
        overlayMatrixLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
    }

    private void uploadUniforms(float[] texMatrix) {
        // beforeDraw runs here rather than at the top of draw, so the factor is refreshed right
        // before the matrix is built.
        beforeDraw();
        glRenderer.computeMatrix(speed, orientation, mvpMatrix);
        GlUtil.setUniformFloat(cValueLocation, 0.8f);
        GlUtil.bindTexture(1, sTextureLocation, textureId, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(overlayMatrixLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    protected void beforeDraw() {
        // delta 0 gives 100; below 10 the factor is 0.6 + 10 / delta, so 1 gives 10.6 and 5 gives
        // 2.6; from 10 to 17 it climbs from 1.6 to 2.3 in 0.1 steps; 18 and up holds at 2.4.
        final float delta = timer.takeNewFrameIndex();
        if (delta == 0) {
            speed = 100.0f;
            return;
        }
        if (delta < 10) {
            speed = 0.6f + 10.0f / delta;
        } else if (delta < 18) {
            speed = 1.6f + 0.1f * (delta - 10);
        } else {
            speed = 2.4f;
        }
    }

    protected void initState() {
        speed = 100.0f;
        zoom = 1.7f;
        repeat = true;
        bounce = true;
    }

    protected abstract void loadTexture();
}
