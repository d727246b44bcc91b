/*
 * Post-draw effect with action id 40 and shader id 29 that draws the frame with a flare texture
 * moved across the view by its own overlay matrix. A FrameTimer built for 20 frames per second
 * advances a horizontal offset on each due tick. Every draw rebuilds the overlay matrix from the
 * current orientation and that offset, sets cValue to 0.8, and binds the flare on texture unit 1.
 * loadProgram must run first to resolve the uniforms and load the texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

class FlareFilter extends Filter2
{
    private final FrameTimer ticker;
    private int sTextureLocation;
    private int cValueLocation;
    private int overlayMvpLocation;
    private int flareTexture;

    /**
     * Overlay transform rebuilt on every draw by updateMatrix and uploaded as uOverlayMVPMatrix.
     */
    private final float[] mvpMatrix6 = new float[16];
    private final float[] viewMatrix = new float[16];
    private float offset = 0;

    FlareFilter(RenderContext context)
    {
        super(context, 40, 29, DrawStage.POST_DRAW);
        ticker = FrameTimer.ofFrameRate(20);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal)
    {
        super.loadProgram(textureTargetExternal);

        cValueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
        sTextureLocation = GlHelper.getUniformLocation(program.programId, "sTexture0");
        overlayMvpLocation = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        flareTexture = GlHelper.loadTexture(R.drawable.flare);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexStride, int vertexOffset, float[] texMatrix, FloatBuffer texBuffer, int texStride, int texOffset)
    {
        onBeforeDraw();

        applyTransform(mvpMatrix);
        // Uses the mesh's own vertex and texture buffers instead of the buffers passed in, but
        // still takes the offsets and texture stride from the arguments.
        glState.draw(program, this.mvpMatrix, mesh.vertexBuffer, vertexOffset, texMatrix, mesh.textureBuffer, texStride, texOffset);
        bindDrawState();
        glState.drawPrimitives(program, mesh.firstVertex, mesh.vertexCount);
    }

    @Override
    protected void onBeforeDraw()
    {
        if (ticker.tickIfDue())
        {
            // The offset climbs by 0.05 per tick. Once it passes 1.5 it jumps back to -1.5, so a
            // full sweep takes roughly 60 ticks.
            offset += 0.05f;
            if (offset > 1.5f)
                offset = -1.5f;
        }
    }

    @Override
    protected void bindDrawState()
    {
        updateMatrix();

        GlHelper.setFloat(cValueLocation, 0.8f);

        // bind overlay texture, clamp at edges (no bitmap wrapping)
        GlHelper.bindTexture(1, sTextureLocation, flareTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);

        // Count 1 and no transpose: the 16 floats are uploaded as one matrix in the order they are
        // stored.
        GlHelper.setMatrix(overlayMvpLocation, 1, false, mvpMatrix6, 0);
    }

    private void updateMatrix()
    {
        // apply relative orientation to base matrix
        float[] baseMvp = new float[16];
        float[] modelMatrix = new float[16];

        // baseMvp receives the orientation matrix at scale 1.0.
        glState.buildOrientationMatrix(1.0f, orientation, baseMvp);

        // A flipped orientation places the flare at y = -1 and moves it with +offset; otherwise it
        // sits at y = 1 and moves with -offset, which mirrors the sweep.
        if (orientation.isFlipped())
            MatrixHelper.setTranslation(new float[] {offset, -1, 0}, modelMatrix);
        else
            MatrixHelper.setTranslation(new float[] {-offset, 1, 0}, modelMatrix);

        // mvpMatrix6 is rebuilt from baseMvp and the translation, so only the current offset and
        // orientation affect it.
        MatrixHelper.multiply(baseMvp, modelMatrix, mvpMatrix6);
    }
}
