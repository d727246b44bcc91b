/*
 * Post-draw effect that draws the frame with the shadow drawable as a second texture, placed
 * through its own overlay matrix. beforeDraw steps wobbleOffset whenever the timer says a frame is
 * due. applyWobble turns that offset into an x translation plus a quarter turn whose sign follows
 * the orientation. afterDraw then uploads the cValue float, the texture and that matrix.
 * orientation must be set before the first draw, and init loads the texture that release deletes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext.TextureWrap;

import java.nio.FloatBuffer;

class ShadowFilter extends BaseFilter {

    private int shadowTexture;
    private int textureHandle;
    private int cValueHandle;
    private int overlayMvpHandle;

    private final float[] projectionMatrix = new float[16];
    /**
     * Inside draw this field is hidden by the parameter of the same name; applyWobble writes this
     * field, not the caller's matrix.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] translationMatrix = new float[16];

    private float wobbleOffset = 1.0f;

    private final FrameTimer timer = FrameTimer.create(30);

    ShadowFilter(GlContext glRenderer) {
        super(glRenderer, 31, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean isSameContext) {
        super.init(isSameContext);

        cValueHandle = GlUtil.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtil.getUniformLocation(program.handle, "sTexture0");
        overlayMvpHandle = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");

        // Loaded after super.init, so a re-init, which reaches the overridden release through
        // super.init, deletes the old texture before this loads a new one.
        shadowTexture = GlUtil.loadTexture(R.drawable.shadow);

        timer.start(startTime);
    }

    @Override
    public void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                     float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {

        beforeDraw();
        applyTransform(viewMatrix);
        glRenderer.prepareDraw(program, modelMatrix, frameGeometry.vertexBuffer, vxCount, texMatrix, frameGeometry.texCoordBuffer, sourceTexture, texStride);
        // Fills projectionMatrix, which afterDraw then uploads, so this call must come first.
        applyWobble();
        afterDraw();
        glRenderer.executeDraw(program, frameGeometry.drawMode, frameGeometry.vertexCount);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(shadowTexture);
    }

    @Override
    protected void beforeDraw() {
        // Trace from 1.0: 0.76, 0.52, and so on down to about -1.64, which is at or below -1.5, so
        // it jumps to 1.2 and the next cycle counts down from there.
        if (timer.isFrameDue()) {
            wobbleOffset -= 0.24f;
            if (wobbleOffset <= -1.5f) {
                wobbleOffset = 1.2f;
            }
        }
    }

    @Override
    protected void afterDraw() {
        // A fixed 0.7 is sent as cValue on every draw.
        GlUtil.setUniformFloat(cValueHandle, 0.7f);
        GlUtil.bindTexture(1, textureHandle, shadowTexture, TextureWrap.REPEAT);
        GlUtil.setUniformMatrix(overlayMvpHandle, 1, false, projectionMatrix, 0);
    }

    private void applyWobble() {
        GlMatrix.setIdentity(mvpMatrix);
        GlMatrix.setIdentity(viewMatrix);

        // The x shift is -wobbleOffset, so as the offset falls the shift rises, for example from
        // -1.0 up to about 1.64 before jumping back to -1.2.
        float[] translate = new float[] { -wobbleOffset, -0.00f, 0.0f };
        GlMatrix.translate(translate, translationMatrix);
        GlMatrix.multiply(mvpMatrix, translationMatrix, viewMatrix);

        // The overlay is turned by a quarter turn, its direction depending on the orientation.
        if (orientation.isReversed()) {
            GlMatrix.rotateMatrix(viewMatrix, mvpMatrix, -1.570795f);
            GlMatrix.scale(new float[] { 1f, 1f, 1f }, viewMatrix);
        } else {
            GlMatrix.rotateMatrix(viewMatrix, mvpMatrix, 1.570795f);
            GlMatrix.scale(new float[] { 1f, 1f, 1f }, viewMatrix);
        }

        // projectionMatrix = mvpMatrix × viewMatrix, the matrix afterDraw sends as
        // uOverlayMVPMatrix.
        GlMatrix.multiply(mvpMatrix, viewMatrix, projectionMatrix);
    }
}
