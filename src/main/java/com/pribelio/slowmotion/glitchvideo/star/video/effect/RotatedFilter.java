package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;

import java.nio.FloatBuffer;

/**
 * A GL filter that passes the frame through its render pass, taking into account
 * whether the input is rotated by 90 or 270 degrees.
 */
public class RotatedFilter extends GlEffect {
    /**
     * Creates a new rotated filter, which is capable of passing through
     * another filter as the internal render pass.
     *
     * @param context The GL context to use.
     */
    public RotatedFilter(GlContext context) {
        super(500, context);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texData, int texOffset, int texStride,
                     boolean preDraw) {
        glContext.setRenderTarget(false, rotationDegrees == 90 || rotationDegrees == 270);
        if (overlayTexture > -1) {
            glContext.beginOverlay(overlayTexture,
                    rotationDegrees == 90 || rotationDegrees == 270);
        }
        renderPass.draw(mvpMatrix, vertexData, vertexOffset, vertexStride, texMatrix, texData,
                texOffset, texStride);
        if (overlayTexture > -1) {
            glContext.endOverlay();
        }
    }


    @Override
    public boolean prepare() {
        if (fbo != null) {
            releaseFbo();
        }
        fbo = ShaderLibrary.getInstance().getOverlayProgram(passId,
                renderPass.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW);
        try {
            renderPass.init(false);
            fbo = GlContext.compileProgram(fbo);
            return true;
        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            return false;
        }
    }
}
