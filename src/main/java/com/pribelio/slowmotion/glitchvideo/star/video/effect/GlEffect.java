package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.Framebuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.render.Angle;
import com.pribelio.slowmotion.glitchvideo.star.video.render.FilterProgramCache;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.BaseFilter;

import java.nio.FloatBuffer;

public abstract class GlEffect {

    private static final String EMPTY_STRING = "";

    protected FrameGeometry frameGeometry;
    protected final int layerIndex;
    protected final GlContext glContext;

    protected Angle rotation;

    protected Framebuffer fbo;



    protected BaseFilter filter;

    protected boolean initialized;

    int rotationDegrees = 0;

    public GlEffect(int layerIndex, GlContext glContext) {
        this.layerIndex = layerIndex;
        this.glContext = glContext;
        frameGeometry = FrameGeometry.create();
        rotation = Angle.ANGLE_0;
    }



    public void setRenderPass(BaseFilter filter) {
        this.filter = filter;
    }

    public void setRotation(Angle value) {
        this.rotation = value;
    }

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
        initialized = filter.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW || !rotation.isRotated();
        fbo = FilterProgramCache.getInstance().getProgram(layerIndex, filter.getDrawPhase() == BaseFilter.DrawPhase.PRE_DRAW);

        try {
            filter.init(true);
            fbo = GlContext.prepareFramebuffer(fbo);
            return true;
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void releaseFbo() {
        if (fbo != null) {
            GlContext.releaseFramebuffer(fbo.program, fbo.framebufferId, fbo.textureId);
            fbo = null;
        }
    }

    public abstract void draw(float[] mvpMatrix,
                              FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                              float[] texMatrix,
                              FloatBuffer texBuffer, int texStride, int width, boolean inPreview);

    public void setFlipped(boolean flipped) {
    }
}
