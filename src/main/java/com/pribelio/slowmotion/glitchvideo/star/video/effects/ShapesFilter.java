/*
 * Post-draw effect that draws the frame with the shapes texture bound through bindTexture with
 * index 1 and two selector uniforms, cValueH and cValueV. Whenever the timer says a frame is due,
 * beforeDraw picks new random values, so between due frames the same pair is sent on each draw.
 * init fetches the uniform locations, which also loads the texture, and starts the timer; release
 * deletes both the program and the texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext.TextureWrap;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapesFilter extends BaseFilter {

    private int textureHandle;
    private int cValueHHandle;
    private int cValueVHandle;
    private int shapesTexture;

    /**
     * randomH is 0, 1 or 2 and randomV is 0 or 1, and both stay 0 until the first due frame.
     */
    private int randomH;
    private int randomV;

    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    private final Random random = new Random();

    private final FrameTimer timer = FrameTimer.create(20);

    ShapesFilter(GlContext glRenderer) {
        super(glRenderer, 37, 26, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean isSameContext) {
        super.init(isSameContext);
        fetchUniformLocations();
        timer.start(startTime);
    }

    @Override
    public void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                     float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {

        beforeDraw();
        applyTransform(viewMatrix);
        glRenderer.prepareDraw(program, modelMatrix, frameGeometry.vertexBuffer, vxCount, texMatrix, frameGeometry.texCoordBuffer, sourceTexture, texStride);
        afterDraw();
        glRenderer.executeDraw(program, frameGeometry.drawMode, frameGeometry.vertexCount);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(shapesTexture);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueHHandle = GlUtil.getUniformLocation(program.handle, "cValueH");
        cValueVHandle = GlUtil.getUniformLocation(program.handle, "cValueV");
        textureHandle = GlUtil.getUniformLocation(program.handle, "sTexture0");
        // Loading here means every init loads a new texture; a re-init first frees the old one
        // through the overridden release called from super.init.
        shapesTexture = GlUtil.loadTexture(R.drawable.shapes);
    }

    @Override
    protected void beforeDraw() {
        if (timer.isFrameDue()) {
            randomH = random.nextInt(3);
            randomV = random.nextInt(2);
        }
    }

    @Override
    protected void afterDraw() {
        // Sent as floats, so randomH 2 becomes 2.0; the texture uses CLAMP_TO_EDGE wrapping,
        // unlike the REPEAT used by the shadow effect.
        GlUtil.setUniformFloat(cValueHHandle, (float) randomH);
        GlUtil.setUniformFloat(cValueVHandle, (float) randomV);
        GlUtil.bindTexture(1, textureHandle, shapesTexture, TextureWrap.CLAMP_TO_EDGE);
    }
}
