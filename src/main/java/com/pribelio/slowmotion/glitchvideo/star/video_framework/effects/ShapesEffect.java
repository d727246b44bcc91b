/*
 * Overlays one cell of a shapes texture, picked at random on a timer, in the post-draw stage. On
 * each tick the timer picks a new column and row. Every draw uploads them as floats to cValueH and
 * cValueV and binds the shapes texture to sTexture0. Uniform locations and the texture are
 * obtained together whenever a program loads, and the texture is deleted in releaseProgram.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapesEffect extends Filter2 {
    private final float[] mvpMatrix3 = new float[16];
    private final float[] matrix = new float[16];
    private final Random random = new Random();
    private int textureLoc;
    private int shapesTextureId;
    private final FrameTimer timer = FrameTimer.ofFrameRate(20);
    /**
     * Column index, from 0 to 2; together with the row it gives six possible cells.
     */
    private int cellH;
    /**
     * Row index, 0 or 1.
     */
    private int cellV;
    private int cValueHLoc;
    private int cValueVLoc;

    ShapesEffect(RenderContext context) {
        super(context, 37, 26, DrawStage.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        onRelease();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer pvtBuffer, int pvtStride, int pvtOffset,
                     float[] texMatrix, FloatBuffer tcBuffer, int tcStride, int tcOffset) {
        onBeforeDraw();
        applyTransform(mvpMatrix);
        glState.draw(program, this.mvpMatrix, mesh.vertexBuffer, pvtOffset, texMatrix, mesh.texCoordBuffer,
                tcStride, tcOffset);
        bindDrawState();
        glState.drawIndexed(program, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlHelper.deleteTexture(shapesTextureId);
    }

    @Override
    protected void onRelease() {
        cValueHLoc = GlHelper.getUniformLocation(program.programId, "cValueH");
        cValueVLoc = GlHelper.getUniformLocation(program.programId, "cValueV");
        textureLoc = GlHelper.getUniformLocation(program.programId, "sTexture0");
        // Each program load creates a new texture here, and releaseProgram deletes it.
        shapesTextureId = GlHelper.loadTexture(R.drawable.shapes);
    }

    @Override
    protected void onBeforeDraw() {
        if (timer.tickIfDue()) {
            // The nextInt bounds are exclusive, so the column is 0, 1 or 2 and the row is 0 or 1.
            cellH = random.nextInt(3);
            cellV = random.nextInt(2);
        }
    }

    @Override
    protected void bindDrawState() {
        GlHelper.setUniform1f(cValueHLoc, (float) cellH);
        GlHelper.setUniform1f(cValueVLoc, (float) cellV);
        // CLAMP_TO_EDGE keeps sampling inside the texture at its borders.
        GlHelper.setTexture(1, textureLoc, shapesTextureId, RenderContext.WrapMode.CLAMP_TO_EDGE);
    }
}
