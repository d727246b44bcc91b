/*
 * Pre-draw effect with action id 15 and shader id 18 that copies the current viewport region into
 * its own texture and feeds it back as an overlay, with cValue fixed at 0.59. loadProgram creates
 * the texture and reads the viewport bounds, and each draw re-reads them only when glState reports
 * a changed rect. When the rect's left and top are both non-negative, the region is cropped
 * straight into the texture. Otherwise the viewport is shrunk and shifted, and only the visible
 * part is copied.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class RectOverlayFilter extends Filter2 {
    private static final String TAG = "l";

    private int sTextureLocation;
    private int overlayMvpLocation;
    private int cValueLocation;

    private int textureId;
    private final float[] overlayMatrix = new float[16];

    /**
     * Viewport bounds cached by updateRect.
     */
    int rectWidth = 0;
    int rectHeight = 0;
    int rectLeft = 0;
    int rectTop = 0;
    /**
     * How far the rect reaches past the left or top edge; 0 when it lies inside.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    RectOverlayFilter(RenderContext context) {
        super(context, 15, 18, DrawStage.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);

        cValueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
        sTextureLocation = GlHelper.getUniformLocation(program.programId, "sTexture0");
        overlayMvpLocation = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");

        textureId = RenderContext.createTexture();
        Matrix.setIdentityM(overlayMatrix, 0);
        updateRect();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        bindDrawState(texMatrix);
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    private void bindDrawState(float[] texMatrix) {
        GlHelper.setFloat(cValueLocation, 0.59f);

        // bind overlay texture, clamp at edges (no bitmap wrapping)
        GlHelper.bindTexture(1, sTextureLocation, textureId, RenderContext.WrapMode.CLAMP_TO_EDGE);

        // reset translation of overlay
        float m[] = texMatrix.clone();
        m[13] = 0;
        m[12] = 0;
        GlHelper.setMatrix(overlayMvpLocation, 1, false, m, 0);

        // Checked after the overlay matrix is set but before the copy, so a changed viewport takes
        // effect on this frame.
        if (glState.hasRectChanged())
            updateRect();

        // For example, left 10, top 20 and size 100x50 crop from (10, 20) to (110, 70); the last
        // two arguments are right and bottom, not width and height.
        if (rectLeft >= 0 && rectTop >= 0)
            GlHelper.cropTexture(textureId, rectLeft, rectTop, rectWidth + rectLeft, rectHeight + rectTop);
        else {
            // For example, left -30, top 0 and width 200 give offsetX 30 and a viewport width of
            // 170 at offset (-30, 0), and 170 columns are copied starting at x 30.
            glState.setViewport(rectWidth - offsetX, rectHeight - offsetY);
            glState.setViewportOffset(rectLeft, rectTop, false);
            GlHelper.copyTextureRegion(textureId, offsetX, offsetY, rectWidth - offsetX, rectHeight - offsetY);
        }
    }

    private void updateRect() {
        Rect bounds = glState.getViewport();
        rectWidth = bounds.width();
        rectHeight = bounds.height();
        rectLeft = bounds.left;
        rectTop = bounds.top;
        // Bounds are read before resetState runs.
        glState.resetState();

        // A negative left becomes a positive offset: -30 gives 30.
        offsetX = rectLeft < 0 ? -rectLeft : 0;

        offsetY = rectTop < 0 ? -rectTop : 0;
    }
}
