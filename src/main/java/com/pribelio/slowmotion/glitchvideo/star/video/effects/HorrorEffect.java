/*
 * Post-draw filter that lays the horror drawable over the frame and makes it flicker by switching
 * a brightness uniform between 1 and 0. beforeDraw advances the flicker on the timer, and draw
 * prepares the filter's own frame geometry. afterDraw then builds the overlay matrix and uploads
 * the brightness, texture and matrix just before drawArrays. The texture is created in init and
 * deleted in release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class HorrorEffect extends BaseFilter {
    private int horrorTexture;
    private int mvpLocation;
    private int textureLocation;
    private int valueLocation;
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] modelMatrix3 = new float[16];
    /**
     * Lets the brightness change only on every second timer tick: one tick flips the brightness
     * and sets the phase to 1, and the next tick only resets the phase to 0.
     */
    private int flickerPhase = 0;
    private float brightness = 1.0f;
    private final FrameTimer flickerTimer = FrameTimer.create(25);

    HorrorEffect(GlContext glContext) {
        super(glContext, 26, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean firstInit) {
        super.init(firstInit);
        valueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
        textureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        horrorTexture = GlUtil.loadTexture(R.drawable.horror);
        flickerTimer.start(startTime);
    }

    @Override
    public void draw(float[] viewProjection, FloatBuffer vertexBuf, int vertexOffset, int vertexCount,
                     float[] textureTransform, FloatBuffer textureBuf, int sourceTexture, int textureStride) {
        beforeDraw();
        applyTransform(viewProjection);
        glRenderer.prepare(program, modelMatrix, frameGeometry.vertexBuffer, vertexCount,
                textureTransform, frameGeometry.texCoordBuffer, sourceTexture, textureStride);
        afterDraw();
        glRenderer.drawArrays(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(horrorTexture);
    }

    @Override
    protected void afterDraw() {
        // The overlay matrix is rebuilt every frame, so it follows changes in the orientation.
        glRenderer.computeOverlayMatrix(1f, orientation, mvpMatrix);
        GlUtil.setUniform1f(valueLocation, brightness);
        GlUtil.bindTexture(1, textureLocation, horrorTexture,
                GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    protected void beforeDraw() {
        if (flickerTimer.tick()) {
            if (flickerPhase == 0) {
                // Starting from 1, the brightness goes to 0 and then back to 1, since 1 - 1 is 0
                // and 1 - 0 is 1. Each level therefore holds for two ticks.
                brightness = 1f - brightness;
                flickerPhase = 1;
            } else {
                flickerPhase = 0;
            }
        }
    }
}
