/*
 * Post-draw effect with action id 27 and shader id 18 that draws the frame with a ghost image
 * bound as a second texture. Each draw picks a new random cValue and rebuilds the overlay matrix
 * from the current orientation, then binds the texture and uniforms before drawing the primitives.
 * loadProgram loads the ghost texture and releaseProgram deletes it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class GhostFilter extends Filter2
{
    private int sTextureLocation;
    private int cValueLocation;
    private int overlayMvpLocation;
    private int ghostTexture;

    /**
     * viewMatrix holds the orientation matrix that bindDrawState uploads as uOverlayMVPMatrix.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    private float alpha = 1.0f;

    GhostFilter(RenderContext context)
    {
        super(context, 27, 18, DrawStage.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        super.loadProgram(textureTargetExternal);

        cValueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
        sTextureLocation = GlHelper.getUniformLocation(program.programId, "sTexture0");
        overlayMvpLocation = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        ghostTexture = GlHelper.loadTexture(R.drawable.ghost);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        // Math.random is in [0, 1), so alpha ends up in [0.2, 0.7); for example, 0.5 gives 0.45.
        // No timer gates this, so the value changes on every draw.
        alpha = (float) Math.random();
        alpha = 0.2f + alpha * 0.5f;

        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, mesh.vertexBuffer, vertexOffset, texMatrix, mesh.textureBuffer, texStride, texOffset);

        // Built after glState.draw and before bindDrawState, which uploads it.
        glState.buildOrientationMatrix(1.0f, orientation, viewMatrix);

        bindDrawState();
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    public void releaseProgram()
    {
        super.releaseProgram();
        // Frees the texture that loadProgram loaded, after the base program has been released.
        GlHelper.deleteTexture(ghostTexture);
    }

    @Override
    protected void bindDrawState()
    {
        GlHelper.setFloat(cValueLocation, alpha);

        // bind overlay texture, clamp at edges (no bitmap wrapping)
        GlHelper.bindTexture(1, sTextureLocation, ghostTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);

        // Count 1 and no transpose; the overlay uses the orientation matrix directly, with no
        // extra translation.
        GlHelper.setMatrix(overlayMvpLocation, 1, false, viewMatrix, 0);
    }
}
