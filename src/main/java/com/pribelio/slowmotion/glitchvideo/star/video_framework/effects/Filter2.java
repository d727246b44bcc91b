/*
 * Base for GL effects that draw a mesh with a shader picked by id. A subclass constructor fixes
 * the context, texture slot, shader id and draw stage. loadProgram must run before draw so that
 * program exists, and releaseProgram frees it again. Before drawing, applyTransform folds the
 * scale, translation and rotation fields into the instance matrix, and subclasses hand that matrix
 * to the render context. Callers set the orientation, rotation offset and listener fields, and
 * subclasses read them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.Mesh;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.VideoProgram;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.VideoRenderer.RenderListener;

import java.nio.FloatBuffer;

/**
 * Represents a renderable effect with configurable draw stages and transforms.
 */
public abstract class Filter2 {

    private static final String EMPTY = "";
    protected final RenderContext glState;
    protected final int textureSlot;
    protected final int shaderId;
    /**
     * Fixed per instance; loadProgram asks the shader library for the pre-draw variant only when
     * this is PRE_DRAW.
     */
    protected final DrawStage drawStage;
    /**
     * Working matrix written by applyTransform; subclasses draw with this array rather than the
     * matrix passed to draw.
     */
    protected final float[] mvpMatrix = new float[16];
    protected VideoProgram program;
    protected Mesh mesh;
    protected Orientation orientation;
    protected float rotationOffset;
    /**
     * A scale of 1 and a translation or rotation of 0 make applyTransform skip that step.
     */
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float scaleZ = 1;
    protected float translateX = 0;
    protected float translateY = 0;
    protected float rotationAngle = 0;

    protected RenderListener listener;

    public enum DrawStage {
        PRE_DRAW,
        POST_DRAW
    }

    public Filter2(RenderContext glState, int textureSlot, int shaderId, DrawStage drawStage) {
        this.glState = glState;
        this.textureSlot = textureSlot;
        this.shaderId = shaderId;
        this.drawStage = drawStage;
        // Starts with the default mesh; a subclass may replace it in its own constructor, as the
        // grid warp does.
        this.mesh = Mesh.createDefault();
        rotationOffset = 0;
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public abstract void draw(float[] mvpMatrix,
                              FloatBuffer vBuffer,
                              int vOffset,
                              int vStride,
                              float[] textureMatrix,
                              FloatBuffer tBuffer,
                              int tOffset,
                              int tStride);

    public DrawStage getDrawStage() {
        return drawStage;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOrientation(Orientation orientation, float rotationDegrees) {
        this.orientation = orientation;
        this.rotationOffset = rotationDegrees;
    }

    public float getRotationOffset() {
        return this.rotationOffset;
    }

    public void loadProgram(boolean textureTargetExternal) {

        // Any earlier program is deleted first, so loading twice does not keep two programs alive.
        if (program != null) {
            releaseProgram();
        }

        program = ShaderLibrary.getInstance().getVideoProgram(shaderId,
                drawStage == DrawStage.PRE_DRAW,
                textureTargetExternal);
        // The library's result goes through createProgram, and the returned object carries the
        // program and shader ids that releaseProgram deletes.
        program = RenderContext.createProgram(program);
    }

    public void releaseProgram() {
        if (program != null) {
            RenderContext.deleteProgram(program.program,
                    program.vertexShader,
                    program.fragmentShader);
            // Nulling the field makes a second release do nothing and tells loadProgram there is
            // nothing left to free.
            program = null;
        }
    }

    /**
     * Empty hooks for subclasses; LeakFilter's draw calls onBeforeDraw first and bindDrawState
     * after the vertex setup.
     */
    protected void onBeforeDraw() {

    }

    protected void bindDrawState() {

    }

    protected void onAfterDraw() {

    }

    protected void applyTransform(float[] mvpMatrix) {
        // With no transform set, the result stays an exact copy of the caller's matrix.
        MatrixHelper.copyMatrix(mvpMatrix, this.mvpMatrix);

        if (scaleX != 1 || scaleY != 1 || scaleZ != 1) {
            float[] model = new float[16];
            MatrixHelper.scale(new float[]{scaleX, scaleY, scaleZ}, // scale
                    model); // model

            // The product overwrites the copy in this.mvpMatrix, with the scale matrix as the
            // first operand.
            MatrixHelper.multiply(model,
                    mvpMatrix,
                    this.mvpMatrix);
        }

        if (translateX != 0 || translateY != 0) {
            float[] tempMatrix = new float[16];
            // Offsets are negated before the translation matrix is built, so a translateX of 0.2
            // becomes -0.2.
            MatrixHelper.translate(new float[]{-translateX, -translateY, 0},  // translate
                    tempMatrix);

            MatrixHelper.multiply(this.mvpMatrix,
                    tempMatrix,
                    this.mvpMatrix);
        }

        if (rotationAngle != 0) {
            float[] tempMatrix = new float[16];
            // The angle is negated the same way, and the current matrix is copied into source so
            // the multiply reads a different array from the one it writes.
            MatrixHelper.rotation(-rotationAngle,
                    tempMatrix);

            float[] source = new float[16];
            MatrixHelper.copyMatrix(this.mvpMatrix,
                    source);
            MatrixHelper.multiply(source,
                    tempMatrix,
                    this.mvpMatrix);
        }
    }

    public long getTimestamp() {
        return -1;
    }
}
