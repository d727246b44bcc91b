/*
 * Runs before the main pass and changes the glitch parameters on schedules set by three frame
 * timers, then uploads them all as shader uniforms. The parameters are the glitch type, the number
 * and placement of source rectangles, the destination offsets and a tint. beforeDraw updates this
 * state, draw prepares the incoming buffers, and afterDraw sends the uniforms before drawArrays.
 * init starts all three timers from the filter's start time.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;
import java.util.Random;

class GlitchEffect extends BaseFilter {
    private int offsetSrcLocation;
    private int offsetDestLocation;
    private int colorLocation;
    private int glitchTypeLocation;
    private int glitchCountLocation;
    /**
     * Ten RGBA tints; white sits at indices 0, 3, 6 and 9, so four of the ten possible picks give
     * white.
     */
    private final float[][] colors = {
            {1.00f, 1.00f, 1.00f, 1.0f},
            {1.00f, 0.00f, 0.00f, 1.0f},
            {0.04f, 1.00f, 0.00f, 1.0f},
            {1.00f, 1.00f, 1.00f, 1.0f},
            {0.00f, 0.23f, 1.00f, 1.0f},
            {1.00f, 0.83f, 0.00f, 1.0f},
            {1.00f, 1.00f, 1.00f, 1.0f},
            {0.00f, 1.00f, 0.88f, 1.0f},
            {0.84f, 0.00f, 1.00f, 1.0f},
            {1.00f, 1.00f, 1.00f, 1.0f}
    };
    private final FrameTimer glitchTimer = FrameTimer.create(4);
    private final FrameTimer typeTimer = FrameTimer.create(5);
    private final FrameTimer destTimer = FrameTimer.create(3);
    private int glitchType;
    private int glitchCount;
    private int glitchColorIndex;
    private Random random = new Random();
    /**
     * Holds four rectangles of four floats each (x0, y0, x1, y1). Only the first glitchCount
     * rectangles are rewritten on a tick; the rest keep their earlier values but are still
     * uploaded.
     */
    private float[] offsetSrc = new float[16];
    private float[] offsetDest = new float[8];
    private int colorCount = colors.length;

    GlitchEffect(GlContext glContext) {
        super(glContext, 39, 28, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean firstInit) {
        super.init(firstInit);
        fetchUniformLocations();
        glitchTimer.start(startTime);
        typeTimer.start(startTime);
        destTimer.start(startTime);
    }

    @Override
    public void draw(float[] viewProjection, FloatBuffer vertexBuf, int vertexOffset,
                     int vertexCount, float[] textureTransform, FloatBuffer textureBuf,
                     int sourceTexture, int textureStride) {
        beforeDraw();
        applyTransform(viewProjection);
        glRenderer.prepare(program, modelMatrix, vertexBuf, vertexCount,
                textureTransform, textureBuf, sourceTexture, textureStride);
        afterDraw();
        glRenderer.drawArrays(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void fetchUniformLocations() {
        offsetSrcLocation = GlUtil.getUniformLocation(program.handle, "u_offset_src");
        offsetDestLocation = GlUtil.getUniformLocation(program.handle, "u_offset_dest");
        colorLocation = GlUtil.getUniformLocation(program.handle, "u_random_color");
        glitchCountLocation = GlUtil.getUniformLocation(program.handle, "uGlitchCount");
        glitchTypeLocation = GlUtil.getUniformLocation(program.handle, "uGlitchType");
    }

    @Override
    protected void afterDraw() {
        // Types 0 to 5 send a count of 0, and only types 6 and 7 pass the current glitchCount to
        // the shader.
        if (glitchType < 6) {
            GlUtil.setUniform1i(glitchCountLocation, 0);
        } else {
            GlUtil.setUniform1i(glitchCountLocation, glitchCount);
        }
        GlUtil.setUniform1i(glitchTypeLocation, glitchType);
        GlUtil.setUniform4fv(offsetSrcLocation, 4, offsetSrc, 0);
        GlUtil.setUniform2fv(offsetDestLocation, 4, offsetDest, 0);
        GlUtil.setUniform4fv(colorLocation, 1, colors[glitchColorIndex], 0);
    }

    @Override
    protected void beforeDraw() {
        // On a frame where the type timer fires, the other two timers are not checked, so a type
        // change never comes with new offsets in the same frame.
        if (typeTimer.tick()) {
            glitchType = random.nextInt(8);
        } else {
            if (glitchTimer.tick()) {
                glitchCount = random.nextInt(4);
                // The destination timer may pick the tint again below in the same frame, and in
                // that case the later pick wins.
                glitchColorIndex = random.nextInt(colorCount);
                randomizeSourceOffsets();
            }
            if (destTimer.tick()) {
                glitchColorIndex = random.nextInt(colorCount);
                randomizeDestOffsets();
            }
        }
    }

    private void randomizeSourceOffsets() {
        int index = 0;
        // When glitchCount is 0 the loop body never runs and no rectangle is rewritten.
        float fGlitchCount = 1f * glitchCount;
        for (int i = 0; i < glitchCount; ++i) {
            // Width and height range from 0.3 to 1.1 divided by the count, so more rectangles
            // means smaller ones. With a count of 2 and a draw of 0.5, w = (0.3 + 0.4) / 2 = 0.35.
            // The corners x + w and y + h can go past 1.
            float x = random.nextFloat(),
                    y = random.nextFloat(),
                    w = (0.3f + 0.8f * random.nextFloat()) / fGlitchCount,
                    h = (0.3f + 0.8f * random.nextFloat()) / fGlitchCount;
            offsetSrc[index++] = x;
            offsetSrc[index++] = y;
            offsetSrc[index++] = x + w;
            offsetSrc[index++] = y + h;
        }
    }

    private void randomizeDestOffsets() {
        int index = 0;
        for (int i = 0; i < 4; ++i) {
            offsetDest[index++] = random.nextFloat();
            offsetDest[index++] = random.nextFloat();
        }
    }
}
