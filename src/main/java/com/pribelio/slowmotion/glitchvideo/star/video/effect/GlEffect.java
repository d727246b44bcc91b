/*
 * Holds the state that each GL effect shares: pass id, context, full-frame geometry, orientation,
 * render pass filter and a framebuffer object built from an overlay program. prepare() frees any
 * earlier framebuffer and asks ShaderLibrary for the program that matches the pass id and the
 * render pass's draw phase. It then initialises the render pass and prepares the framebuffer, and
 * returns false if a GlException is thrown. setRenderPass must come before prepare, because
 * prepare reads the render pass's draw phase. Subclasses supply draw, and its preDraw flag picks
 * the pass.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.Framebuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;

import java.nio.FloatBuffer;

public abstract class GlEffect {

    private static final String EMPTY_STRING = "";

    protected FrameGeometry frameGeometry;
    protected final int passId;
    protected final GlContext glContext;

    protected Orientation rotation;

    protected Framebuffer fbo;



    protected BaseFilter renderPass;

    protected boolean initialized;

    /**
     * Subclasses compare this with 90 and 270 and pass the result to GlContext as a flag.
     */
    int rotationDegrees = 0;

    public GlEffect(int passId, GlContext glContext) {
        this.passId = passId;
        this.glContext = glContext;
        frameGeometry = FrameGeometry.create();
        rotation = Orientation.ANGLE_0;
    }



    public void setRenderPass(BaseFilter filter) {
        this.renderPass = filter;
    }

    public void setRotation(Orientation value) {
        this.rotation = value;
    }

    /**
     * A value of -1 means no overlay; subclasses bind it only when it is above -1.
     */
    int overlayTexture = -1;
    public void setOverlayTexture(int value, int width, int height) {
        overlayTexture = value;
    }

    public boolean isEnabled() {
        return true;
    }

    public void setRotationDegrees(int value) {
        this.rotationDegrees = value;
    }

    public boolean prepare() {
        releaseFbo();
        // When this is false, MetalChaplinEffect and SnowfallEffect draw only the render pass on
        // their first draw call and then set it to true. A PRE_DRAW render pass or an unrotated
        // orientation skips that warm-up call.
        initialized = renderPass.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW || !rotation.isRotated();
        fbo = ShaderLibrary.getInstance().getOverlayProgram(passId, renderPass.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW);

        try {
            renderPass.init(true);
            fbo = GlContext.prepareFramebuffer(fbo);
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Frees the program, framebuffer and texture together and nulls fbo, so a second call does
     * nothing.
     */
    public void releaseFbo() {
        if (fbo != null) {
            GlContext.releaseFramebuffer(fbo.program, fbo.framebufferId, fbo.textureId);
            fbo = null;
        }
    }

    public abstract void draw(float[] mvpMatrix,
                              FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                              float[] texMatrix,
                              FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw);

    public void setFlipped(boolean flipped) {
    }
}
