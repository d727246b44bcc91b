/*
 * Base for the OpenGL video filters: it holds a shader program, the shared frame geometry and a
 * per-filter transform (scale, translate, rotation) that applyTransform folds into modelMatrix on
 * top of the caller's view matrix. init fetches the program for programId from the shader library
 * and fills startTime from AppSettings if it was never set, and release deletes the program.
 * Subclasses implement draw, typically calling beforeDraw to advance animation state, then
 * applyTransform, then the GlContext prepareDraw and executeDraw calls, with hook methods in
 * between.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AppSettings;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video.filter.render.RenderType;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.FrameGeometry;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlProgram;

import java.nio.FloatBuffer;

public abstract class BaseFilter {

    private static final String EMPTY_TAG = "";

    protected GlProgram program;
    protected FrameGeometry frameGeometry;

    protected final GlContext glRenderer;

    /**
     * Fixed at construction; init asks the shader library for the pre-draw variant of the program
     * only when this is PRE_DRAW.
     */
    protected final DrawPhase drawPhase;

    protected final int programId;
    protected final int filterType;

    protected RenderType renderType;

    protected Object tag;

    /**
     * Output of applyTransform that subclasses hand to prepareDraw; it is reused, so every call
     * overwrites the previous frame's matrix.
     */
    protected final float[] modelMatrix = new float[16];

    /**
     * These defaults leave the transform as the identity, and applyTransform skips each step whose
     * values are still at their defaults.
     */
    protected float scaleX = 1.0f;
    protected float scaleY = 1.0f;
    protected float scaleZ = 1.0f;

    protected float translateX = 0.0f;
    protected float translateY = 0.0f;

    protected float rotation = 0.0f;

    protected Orientation orientation;

    /**
     * Changed only through the two-argument setOrientation; the one-argument form keeps the
     * previous offset.
     */
    protected float rotationOffset;

    /**
     * -1 means not yet set, in which case init takes the current time from AppSettings.
     */
    protected long startTime;

    public BaseFilter(GlContext glRenderer, int filterType, int programId, DrawPhase drawPhase) {
        this.glRenderer = glRenderer;
        this.programId = programId;
        this.filterType = filterType;
        this.drawPhase = drawPhase;

        frameGeometry = FrameGeometry.getInstance();

        rotationOffset = 0;

        startTime = -1;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Stores the value divided by 1000 in integer arithmetic, so 2500 becomes 2 and -1500 becomes
     * -1, which init treats as unset.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime / 1000;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public DrawPhase getDrawPhase() {
        return drawPhase;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation, float rotationOffset) {
        this.orientation = orientation;
        this.rotationOffset = rotationOffset;
    }

    public float getRotationOffset() {
        return rotationOffset;
    }

    /**
     * Calling init again on a live filter first runs release, and because release is overridable,
     * subclass cleanup such as texture deletion runs too. The program is passed through
     * prepareProgram before being kept, and a startTime already set is left alone.
     */
    public void init(boolean isSameContext) {
        if (program != null) {
            release();
        }

        program = ShaderLibrary.getInstance().getVideoProgram(programId, drawPhase == DrawPhase.PRE_DRAW, isSameContext);
        program = GlContext.prepareProgram(program);

        if (startTime < 0) {
            startTime = AppSettings.getInstance().getCurrentTime();
        }
    }

    /**
     * Nulling program makes a second call do nothing for the program.
     */
    public void release() {
        if (program != null) {
            GlContext.deleteProgram(program.handle, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }

    public void onVisibilityChanged(boolean visible) { }

    public abstract void draw(float[] viewMatrix, FloatBuffer vxBuffer, int vxOffset, int vxCount,
                              float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride);

    protected void beforeDraw() { }

    /**
     * Builds modelMatrix in stages: start from viewMatrix, replace it with scale times view when
     * any scale differs from 1, then multiply on the right by a translation of (-translateX,
     * -translateY) and by a rotation of -rotation. For example, with only scaleX = 1.35 set, only
     * the scale product runs.
     */
    protected void applyTransform(float[] viewMatrix) {
        // Without any transform the view matrix is used as is.
        GlMatrix.copy(viewMatrix, modelMatrix);

        if (scaleX != 1.0 || scaleY != 1.0 || scaleZ != 1.0) {
            float[] scaleMatrix = new float[16];
            GlMatrix.scale(new float[] { scaleX, scaleY, scaleZ }, scaleMatrix);
            GlMatrix.multiply(scaleMatrix, viewMatrix, modelMatrix);
        }

        if (translateX != 0 || translateY != 0) {
            float[] moveMatrix = new float[16];
            GlMatrix.translate(new float[] { -translateX, -translateY, 0 }, moveMatrix);

            GlMatrix.multiply(modelMatrix, moveMatrix, modelMatrix);
        }

        if (rotation != 0) {
            float[] rotateMatrix = new float[16];
            GlMatrix.rotate(-rotation, rotateMatrix);

            // Works from a copy so the multiply's inputs are separate from the array it writes
            // into.
            float[] tempMatrix = new float[16];
            GlMatrix.copy(modelMatrix, tempMatrix);

            GlMatrix.multiply(tempMatrix, rotateMatrix, modelMatrix);
        }
    }

    protected void afterDraw() { }

    protected void fetchUniformLocations() { }

    /**
     * Returns -1 in this class; none of the filters shown here override it.
     */
    public long getDuration() {
        return -1;
    }

    public enum DrawPhase {
        PRE_DRAW,
        POST_DRAW
    }
}
