/*
 * Draws the source texture with only the base program and the transform for the given projection,
 * then hands this filter's frame buffer and output texture to finishDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;

/**
 * Sets no uniforms of its own; output comes from the base program and transform alone.
 */
class PassthroughFilter extends BaseFilter {
    PassthroughFilter(GlContext glContext) {
        // The filter registers for the PRE_DRAW phase.
        super(glContext, 7,
                5, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] finalProjectionMatrix, FloatBuffer triangleVertices, int triangleVerticesDataStart, int triangleVerticesCount, float[] texMatrix, FloatBuffer texVertices, int sourceTexture, int texVerticesStride) {
        // Called before prepareDraw so the projection is applied before the draw is set up.
        applyTransform(finalProjectionMatrix);
        glRenderer.prepareDraw(program, modelMatrix, triangleVertices, triangleVerticesCount, texMatrix, texVertices,
                sourceTexture, texVerticesStride);
        // finishDraw follows prepareDraw directly because this filter sets no uniforms in between.
        glRenderer.finishDraw(program, frameGeometry.frameBufferId, frameGeometry.outputTextureId);
    }

}
