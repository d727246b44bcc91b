/*
 * Runs a 3x3 edge-detection convolution in the shader. Each draw uploads a fixed kernel, nine
 * texel offsets and a strength value between the geometry setup and the primitive draw.
 * loadProgram resolves the three uniform locations and seeds the offsets for a 256x256 texture.
 * setTexelSize can replace the offsets for other sizes, and subclasses can pass their own ids and
 * strength.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class EdgeFilter extends Filter2 {
    /**
     * The weights sum to zero, so a uniform neighbourhood of value x gives 8x - 8x = 0.
     */
    private static final float edgeKernel[] = new float[]{-1, -1, -1, -1, 8, -1, -1, -1, -1};
    private int kernelLocation;
    private int texOffsetLocation;
    private int colorAdjustLocation;
    protected float[] offsets;
    protected float strength;

    EdgeFilter(RenderContext context) {
        this(context, 4, 3, 1.0f);
    }

    /**
     * Strength is sent unchanged as uColorAdjust on every draw.
     */
    EdgeFilter(RenderContext context, int actionId, int shaderId, float strength) {
        super(context, actionId, shaderId, DrawStage.PRE_DRAW);
        this.strength = strength;
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        loadLocations();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset) {
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, vertexBuffer, vertexOffset, texMatrix, texBuffer, texStride, texOffset);
        applyUniforms();
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    // texel offsets of the 3x3 neighbourhood sampled by the kernel
    public void setTexelSize(int width, int height)
    {
        // For a width of 256, dx = 1/256 ≈ 0.0039. A width of 0 gives infinity rather than an
        // exception, because this is float division.
        float dx = 1.0f / (float) width;
        float dy = 1.0f / (float) height;

        // Nine (x, y) pairs in row order, running from (-dx, -dy) to (dx, dy); the centre pair is
        // (0, 0), which lines up with the kernel's weight of 8.
        this.offsets = new float[] {
                -dx, -dy, 0, -dy, dx, -dy,
                -dx,   0, 0,   0, dx,   0,
                -dx,  dy, 0,  dy, dx,  dy
        };
    }

    private void loadLocations()
    {
        this.kernelLocation = GlHelper.getUniformLocation(program.programId, "uKernel");
        this.texOffsetLocation = GlHelper.getUniformLocation(program.programId, "uTexOffset");
        this.colorAdjustLocation = GlHelper.getUniformLocation(program.programId, "uColorAdjust");

        // This replaces any offsets set before loadProgram, so setTexelSize must be called after
        // loading to use a real size.
        setTexelSize(256, 256);
    }

    private void applyUniforms() {
        GlHelper.setFloatArray(this.kernelLocation, 9, edgeKernel, 0);
        // offsets holds 18 floats, two for each of the nine kernel entries.
        GlHelper.setFloatVector(this.texOffsetLocation, 9, this.offsets, 0);
        GlHelper.setFloat(this.colorAdjustLocation, this.strength);
    }
}
