/*
 * Sets cValue to 0.79 and overlays a captured copy of the rendered frame on the next frame. init
 * creates the capture texture and reads the viewport. Each draw binds that texture to unit 1 with
 * the texture matrix minus its translation, recomputes the viewport when the renderer reports a
 * change, finishes the draw, and then copies the frame into the texture. As a result, every draw
 * shows what the previous one produced.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class ViewportFilter extends BaseFilter {
    private static final String TAG = "r";
    int viewportX;
    int viewportY;
    int targetWidth;
    int targetHeight;
    private int alphaHandle;
    private int textureHandle;
    private float[] identityMatrix = new float[16];
    private int textureId;
    private int mvpHandle;
    private int paddingX;
    private int paddingY;

    @Override
    public void init(boolean forced) {
        super.init(forced);
        alphaHandle = GlUtil.getUniformLocation(program.handle, "cValue");
        textureHandle = GlUtil.getUniformLocation(program.handle, "sTexture0");
        mvpHandle = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        textureId = GlContext.createTexture();
        Matrix.setIdentityM(identityMatrix, 0);
        computeViewport();
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);

        GlUtil.setUniform1f(alphaHandle, 0.79f);

        GlUtil.bindTexture(1, textureHandle, textureId, GlContext.TextureWrap.CLAMP_TO_EDGE);

        float[] tmp = texMatrix.clone();

        // Elements 12 and 13 hold the x and y translation in OpenGL's column-major 4x4 layout, so
        // the overlay keeps the scale and rotation of texMatrix without its shift.
        tmp[13]=0;
        tmp[12]=0;

        GlUtil.setUniformMatrix4fv(mvpHandle, 1, false, tmp, 0);

        if(glRenderer.isViewportChanged()){
            Log.v(TAG,"Viewport Changed:"+ glRenderer.getViewport());
            computeViewport();
        }

        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);

        // With origin (0, 0), the copy gets 0, 0, 1080 and 1920.
        if (viewportX >= 0 && viewportY >= 0) {
            GlUtil.copyFrameToTexture(textureId, viewportX, viewportY, targetWidth + viewportX, targetHeight + viewportY);
        } else {
            // Negative origin: the viewport shrinks by the off-screen padding; for example, left
            // -60 gives a size of 1020x1920 at origin (-60, 0) and a copy starting at x 60.
            glRenderer.setViewportSize(targetWidth - paddingX, targetHeight - paddingY);
            glRenderer.setViewportOrigin(viewportX,viewportY,false);

            GlUtil.copyPaddedFrameToTexture(textureId, paddingX, paddingY, targetWidth - paddingX, targetHeight - paddingY);
        }

    }

    private void computeViewport() {
        final Rect viewport = glRenderer.getViewport();
        // The target size is fixed at 1080x1920, whatever the viewport's own size.
        targetWidth = 1080;
        targetHeight = 1920;
        viewportX = viewport.left;
        viewportY = viewport.top;
        // Clears the change flag so that draw recomputes only after the next change.
        glRenderer.clearViewportChanged();

        Log.v(TAG,"Viewport Before X:"+viewportX +" Y:"+viewportY);


        // Padding is how far a negative origin lies off-screen; a non-negative origin gives 0.
        paddingX = viewportX < 0 ? 0 - viewportX : 0;
        paddingY = viewportY < 0 ? 0 - viewportY : 0;
        Log.v(TAG,"Viewport Padding:"+paddingX +" : "+paddingY);
        Log.v(TAG,"Viewport After X:"+viewportX +" Y:"+viewportY);
    }



    protected ViewportFilter() {
        super(null, 0, 0, null);
    }
}
