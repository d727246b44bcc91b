/*
 * Runs a 3x3 convolution in the pre-draw phase. init looks up the kernel, texel-offset and
 * colour-adjust uniforms and sets offsets for a 256x256 texture, and each draw uploads all three
 * between prepareDraw and finishDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

class ConvolutionFilter extends BaseFilter {

    /**
     * The weights sum to zero, so a flat area comes out as 0 and only changes in brightness
     * remain, as in an edge-detection kernel.
     */
    private static final float[] KERNEL = {-1, -1, -1, -1, 8, -1, -1, -1, -1};

    private int kernelHandle;
    private int texOffsetHandle;
    private int colorAdjustHandle;

    protected float colorAdjust;
    protected float[] texOffsets;

    ConvolutionFilter(GlContext glContext) {
        super(glContext, 4,
                3, DrawPhase.PRE_DRAW);

        colorAdjust = 1.0f;
    }

    ConvolutionFilter(GlContext glContext, int filterType, int programId,
                      float colorAdjust) {
        super(glContext, filterType, programId, DrawPhase.PRE_DRAW);
        this.colorAdjust = colorAdjust;
    }

    @Override
    public void init(boolean forced){
        super.init(forced);
        loadHandles();
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);
        uploadUniforms();
        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }

    private void loadHandles() {
        kernelHandle = GlUtil.getUniformLocation(program.handle, "uKernel");
        texOffsetHandle = GlUtil
                .getUniformLocation(program.handle, "uTexOffset");
        colorAdjustHandle = GlUtil.getUniformLocation(program.handle, "uColorAdjust");
        // Called from init, so it replaces any size set earlier; setTextureSize must be called
        // after init to take effect.
        setTextureSize(256, 256);
    }

    public void setTextureSize(int width, int height) {
        // A zero width or height gives Infinity here, since the division is done in float.
        final float u = 1.0f / width;
        final float v = 1.0f / height;
        // Nine (x, y) pairs in row order from (-u,-v) to (u,v), matching KERNEL's order; for width
        // 256, u is 1/256, about 0.0039, one texel.
        texOffsets = new float[]{-u, -v, 0f, -v, u, -v, -u, 0f, 0, 0, u, 0f,
                -u, v, 0f, v, u, v};
    }

    private void uploadUniforms() {
        GlUtil.setUniform1fv(kernelHandle, 9, KERNEL, 0);
        GlUtil.setUniform2fv(texOffsetHandle, 9,
                texOffsets, 0);
        GlUtil.setUniform1f(colorAdjustHandle, colorAdjust);
    }

}
