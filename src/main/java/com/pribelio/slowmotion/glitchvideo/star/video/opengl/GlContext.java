/*
 * Wraps the GLES 2.0 calls of one renderer and keeps the state they share: a viewport inside an
 * output size, an offscreen frame (framebuffer plus texture) made on demand, one overlay
 * framebuffer, and the attribute locations of the last bound program. A filter draw has two steps:
 * a prepare method makes the program current, binds the input on unit 0, sets the matrices and
 * attributes, and a finish method draws, scaling the viewport if a scale is set, then unbinds
 * everything. An effect calls beginPass, draws into the frame, calls endPass, then draws the frame
 * texture with useProgram and drawProgram. The boundFrameBuffer field mirrors each framebuffer
 * bound through bindFrameBuffer, so prepareFrame and restoreState can rebind the current target.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Size;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL state shared by one renderer's filters and effects: the viewport inside the output surface,
 * the offscreen frame an effect's first pass draws into, the overlay target, and the draw calls.
 *
 * <p>A filter draws with a prepare call (program, matrices, attributes, input texture) followed by
 * a finishing call that issues the draw and resets the state. An effect brackets its passes with
 * the begin/end calls and draws its own full-frame program with the bind/draw program calls.
 */
public class GlContext {

    public enum TextureWrap {
        LINEAR, REPEAT, CLAMP_TO_EDGE
    }

    private static final String TAG = "GlContext";

    /**
     * Chooses the target a filter's input is bound to and unbound from, GL_TEXTURE_EXTERNAL_OES
     * when true and GL_TEXTURE_2D otherwise; useProgram ignores it and always binds the offscreen
     * frame as a 2D texture.
     */
    private final boolean externalTexture;

    /**
     * The viewport fields change through the setters, but the output size is copied from the
     * viewport only in applyViewport, so isFullFrame compares later viewport changes against that
     * snapshot.
     */
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private int outputWidth;
    private int outputHeight;
    /**
     * Both flags are set by the setters and cleared together only by clearViewportChanged;
     * setViewportSize also clears sizeChanged when the size is unchanged.
     */
    private boolean viewportChanged;
    private boolean sizeChanged;
    /**
     * At 1 applyScale does nothing; any other value is kept and applied to every later finishing
     * draw until setScale is called again.
     */
    private float scale = 1.0f;
    /**
     * Holds the GL viewport read just before a scaled draw, so the same values can be put back
     * right after it.
     */
    private final int[] savedViewport = new int[4];

    /**
     * Zero means no offscreen frame yet; prepareFrame creates it and replaces it when the needed
     * size changes.
     */
    private int frameBufferId;
    private int frameTextureId;
    private int frameWidth;
    private int frameHeight;
    /**
     * Created on the first bindOverlay and then reused, with each call attaching the texture it is
     * given.
     */
    private int overlayFrameBufferId;
    /**
     * The framebuffer most recently bound through bindFrameBuffer, 0 for the output surface.
     */
    private int boundFrameBuffer;

    /**
     * Locations from the last bindAttributes, -1 when that program has no such attribute;
     * resetDrawState disables only the ones found.
     */
    private int positionLocation = -1;
    private int texCoordLocation = -1;

    public GlContext(boolean externalTexture) {
        this.externalTexture = externalTexture;
    }

    // ---- programs and textures ----

    /**
     * Compiles and links the program's sources; throws GlException on failure.
     */
    public static GlProgram prepareProgram(GlProgram program) {
        // buildProgram fills the shader ids only when the link succeeds; on any GlException the
        // fields of the program keep their old values, so a failed build leaves handle 0 for a new
        // program.
        int[] shaders = new int[2];
        program.handle = buildProgram(program.vertexSource, program.fragmentSource, shaders);
        // handle and programId always hold the same id.
        program.programId = program.handle;
        program.vertexShader = shaders[0];
        program.fragmentShader = shaders[1];
        return program;
    }

    /**
     * Compiles and links the program of an effect's full-frame pass.
     */
    public static Framebuffer prepareFramebuffer(Framebuffer framebuffer) {
        // Same steps as prepareProgram, with the id stored in the framebuffer's program and
        // programId fields.
        int[] shaders = new int[2];
        framebuffer.program = buildProgram(framebuffer.vertexSource, framebuffer.fragmentSource, shaders);
        framebuffer.programId = framebuffer.program;
        framebuffer.vertexShader = shaders[0];
        framebuffer.fragmentShader = shaders[1];
        return framebuffer;
    }

    public static Framebuffer compileProgram(Framebuffer framebuffer) {
        return prepareFramebuffer(framebuffer);
    }

    /**
     * Ids of 0 or below are skipped, so a program that was never built (all ids 0) makes no GL
     * call; GL keeps shaders that are still attached alive until the program itself is deleted.
     */
    public static void deleteProgram(int program, int vertexShader, int fragmentShader) {
        if (vertexShader > 0) {
            GLES20.glDeleteShader(vertexShader);
        }
        if (fragmentShader > 0) {
            GLES20.glDeleteShader(fragmentShader);
        }
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    /**
     * prepareFrame calls this with program 0, so only the old framebuffer and texture are
     * released; the texture goes to GlUtil.deleteTexture with no check here.
     */
    public static void releaseFramebuffer(int program, int framebufferId, int textureId) {
        if (program > 0) {
            GLES20.glDeleteProgram(program);
        }
        if (framebufferId > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        }
        GlUtil.deleteTexture(textureId);
    }

    /**
     * A new empty 2D texture, linear filtering, clamped to its edge.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Leaves nothing bound on the 2D target, so later texture calls can't change the new
        // texture by mistake.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError("createTexture");
        return textures[0];
    }

    /**
     * The vertex shader is built first; if the fragment shader then fails, the vertex shader is
     * deleted before the exception goes on.
     */
    private static int buildProgram(String vertexSource, String fragmentSource, int[] shaders) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader;
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        } catch (GlException e) {
            GLES20.glDeleteShader(vertexShader);
            throw e;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new GlException("glCreateProgram failed");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // On a failed link the log is read before the program is deleted, since the log belongs to
        // that program object, and all three objects are released.
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            throw new GlException("Could not link program: " + log);
        }
        // On success both shaders stay attached; their ids are handed back so deleteProgram can
        // free them later.
        shaders[0] = vertexShader;
        shaders[1] = fragmentShader;
        return program;
    }

    private static int compileShader(int type, String source) {
        // A null source is rejected before any GL object is created, so nothing needs releasing.
        if (source == null) {
            throw new GlException("No shader source");
        }
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new GlException("glCreateShader failed");
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 is GL_FALSE; the message carries the numeric shader type constant and the
        // compile log read before the shader is deleted.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new GlException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    // ---- viewport ----

    public void setViewportSize(int width, int height) {
        // Compares against the previous size: 1280x720 followed by 1280x720 sets the flag to false
        // again, even if clearViewportChanged has not run yet.
        sizeChanged = width != viewportWidth || height != viewportHeight;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void setViewportOrigin(int x, int y, boolean apply) {
        viewportX = x;
        viewportY = y;
        // Marked as changed even when the origin is the same; without apply, GL sees the new
        // viewport only at the next beginPass, endPass or restoreState.
        viewportChanged = true;
        if (apply) {
            GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    /**
     * Makes the current viewport size the whole output, at the origin, and applies it.
     */
    public void applyViewport() {
        viewportX = 0;
        viewportY = 0;
        // From here isFullFrame is true until the size or origin changes again.
        outputWidth = viewportWidth;
        outputHeight = viewportHeight;
        viewportChanged = true;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
    }

    public Rect getViewport() {
        // Right and bottom are origin plus size: origin (0, 420) with 1080x1080 gives Rect(0, 420,
        // 1080, 1500).
        return new Rect(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
    }

    public Rect getViewBounds() {
        return new Rect(0, 0, viewportWidth, viewportHeight);
    }

    public Rect getOutputBounds() {
        return new Rect(0, 0, outputWidth, outputHeight);
    }

    public Rect getSurfaceBounds() {
        return getOutputBounds();
    }

    public Size getFrameSize() {
        // The output size from the last applyViewport, not the current viewport size.
        return new Size(outputWidth, outputHeight);
    }

    public boolean isFullFrame() {
        // Example: after applyViewport at 1080x1920, setViewportSize(1080, 1080) and origin (0,
        // 420) make this false and hasViewRect true.
        return viewportX == 0 && viewportY == 0
                && viewportWidth == outputWidth && viewportHeight == outputHeight;
    }

    public boolean isFullScreen() {
        return isFullFrame();
    }

    public boolean hasViewRect() {
        return !isFullFrame();
    }

    public Rect getViewRect() {
        return getViewport();
    }

    public boolean hasCropRect() {
        return hasViewRect();
    }

    public Rect getCropRect() {
        return getViewport();
    }

    /**
     * Whether the output is wider than tall.
     */
    public boolean isTransformEnabled() {
        // A square viewport gives false.
        return viewportWidth > viewportHeight;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public boolean isViewportChanged() {
        return viewportChanged;
    }

    public boolean hasViewportChanged() {
        return viewportChanged;
    }

    public void clearViewportChanged() {
        viewportChanged = false;
        sizeChanged = false;
    }

    public float getAspect() {
        // A zero height gives 1 instead of dividing by zero; 1920x1080 gives about 1.78.
        return viewportHeight > 0 ? (float) viewportWidth / viewportHeight : 1.0f;
    }

    public float getAspectRatio() {
        return getAspect();
    }

    public float getScaleX() {
        // Viewport width over output width, 1 before any output size is known; 540 of 1080 gives
        // 0.5.
        return outputWidth > 0 ? (float) viewportWidth / outputWidth : 1.0f;
    }

    public float getScaleY() {
        return outputHeight > 0 ? (float) viewportHeight / outputHeight : 1.0f;
    }

    public float getWidthScale() {
        return getScaleX();
    }

    public float getHeightScale() {
        return getScaleY();
    }

    /**
     * Scale of the viewport (about its centre) for the next finishing draw of a filter.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Binds the current pass target again and re-applies the viewport, after a helper changed them.
     */
    public void restoreState() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFrameBuffer);
        // The offscreen frame is drawn at its own size from (0, 0); any other target, including
        // the overlay framebuffer, gets the viewport fields.
        if (boundFrameBuffer == frameBufferId && frameBufferId != 0) {
            GLES20.glViewport(0, 0, frameWidth, frameHeight);
        } else {
            GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    // ---- matrices ----

    /**
     * out = rotation by the orientation x uniform scale.
     */
    public void computeMatrix(float scale, Orientation orientation, float[] out) {
        // setRotation overwrites out first, so its old contents don't matter; scaleM multiplies on
        // the right, so vertices are scaled before they are rotated, and z stays as it is.
        GlMatrix.setRotation(orientation.getAngleRadians(), out);
        android.opengl.Matrix.scaleM(out, 0, scale, scale, 1.0f);
    }

    public void computeOverlayMatrix(float scale, Orientation orientation, float[] out) {
        computeMatrix(scale, orientation, out);
    }

    public void computeProjection(float scale, Orientation orientation, float[] out) {
        computeMatrix(scale, orientation, out);
    }

    /**
     * out = rotation by the orientation x scale, the height corrected by the given aspect ratio.
     */
    public void computeOverlayMatrix(float scale, float aspect, Orientation orientation, float[] out) {
        GlMatrix.setRotation(orientation.getAngleRadians(), out);
        // Only y gets the aspect factor: scale 0.5 with aspect 16/9 scales x by 0.5 and y by about
        // 0.89.
        android.opengl.Matrix.scaleM(out, 0, scale, scale * aspect, 1.0f);
    }

    /**
     * As {@link #computeOverlayMatrix(float, float, Orientation, float[])} with the viewport's
     * aspect ratio.
     */
    public void computeScaledMatrix(float scale, Orientation orientation, float[] out) {
        // A 1080x1920 viewport passes aspect 0.5625, so y is scaled by 0.5625 times scale.
        computeOverlayMatrix(scale, getAspect(), orientation, out);
    }

    // ---- filter draws: prepare ----

    public void draw(GlProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Like the four methods below, this only binds the inputs; nothing is drawn until a
        // finishing method such as drawArrays or drawElements is called.
        bindInput(program.handle, mvpMatrix, vertexBuffer, texMatrix, texBuffer, textureId, texStride);
    }

    public void drawQuad(GlProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                         float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        bindInput(program.handle, mvpMatrix, vertexBuffer, texMatrix, texBuffer, textureId, texStride);
    }

    public void prepareDraw(GlProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                            float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        bindInput(program.handle, mvpMatrix, vertexBuffer, texMatrix, texBuffer, textureId, texStride);
    }

    public void prepare(GlProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                        float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        bindInput(program.handle, mvpMatrix, vertexBuffer, texMatrix, texBuffer, textureId, texStride);
    }

    public void drawMesh(GlProgram program, float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount,
                         float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        bindInput(program.handle, mvpMatrix, vertexBuffer, texMatrix, texBuffer, textureId, texStride);
    }

    private void bindInput(int program, float[] mvpMatrix, FloatBuffer vertexBuffer, float[] texMatrix,
                           FloatBuffer texBuffer, int textureId, int texStride) {
        // The program has to be current first, since glUniform calls apply to the current program.
        GLES20.glUseProgram(program);
        GlUtil.checkGlError("glUseProgram");

        // The input goes on unit 0; no sampler uniform is set here, so the shader's sampler uses
        // its default value of 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                textureId);

        // Locations are looked up by name on each call; a uniform the program lacks returns -1 and
        // is skipped.
        int mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        if (mvpLocation >= 0) {
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0);
        }
        int texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        if (texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        }
        bindAttributes(program, vertexBuffer, texBuffer, texStride);
    }

    // Texture coordinates have two components per vertex, so the vertex buffer's component count
    // follows from the two buffers' sizes (2 for a flat quad, 3 for the xyz meshes).
    private void bindAttributes(int program, FloatBuffer vertexBuffer, FloatBuffer texBuffer, int texStride) {
        // Each vertex has two texture floats, so the vertex count comes from texBuffer; whole
        // capacities are used, not what remains after the buffer position.
        int vertices = texBuffer.capacity() / 2;
        // Example: texBuffer of 8 floats gives 4 vertices, so a vertexBuffer of 12 floats gives 3
        // coords and one of 8 gives 2; the result is clamped to 2..4, and an empty texBuffer gives
        // 2.
        int coords = vertices > 0 ? Math.max(2, Math.min(4, vertexBuffer.capacity() / vertices)) : 2;

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        if (positionLocation >= 0) {
            GLES20.glEnableVertexAttribArray(positionLocation);
            // The stride is coords times 4 bytes, so positions must be tightly packed floats; the
            // texture stride is taken from the caller as given.
            GLES20.glVertexAttribPointer(positionLocation, coords, GLES20.GL_FLOAT, false, coords * 4,
                    vertexBuffer);
        }
        texCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        if (texCoordLocation >= 0) {
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
        }
        GlUtil.checkGlError("glVertexAttribPointer");
    }

    // ---- filter draws: finish ----

    public void drawArrays(GlProgram program, int firstVertex, int vertexCount) {
        // A triangle strip from firstVertex; a full-frame quad is 4 vertices.
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, false);
    }

    public void endDraw(GlProgram program, int firstVertex, int vertexCount) {
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, false);
    }

    public void unbind(GlProgram program, int firstVertex, int vertexCount) {
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, false);
    }

    public void finishDraw(GlProgram program, int firstVertex, int vertexCount) {
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, false);
    }

    public void drawFrame(GlProgram program, int firstVertex, int vertexCount) {
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, false);
    }

    /**
     * Draws blended over what the target holds.
     */
    public void drawOverlay(GlProgram program, int firstVertex, int vertexCount) {
        // The only finishing draw with blending: source alpha over what is there, switched off
        // again afterwards so later draws are opaque.
        finish(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount, true);
    }

    public void executeDraw(GlProgram program, int drawMode, int vertexCount) {
        // Uses the caller's draw mode, always starting at vertex 0.
        finish(drawMode, 0, vertexCount, false);
    }

    public void drawElements(GlProgram program, int indexCount, ShortBuffer indexBuffer) {
        // Indexed triangles with the same viewport scaling as finish, but never blended.
        applyScale(true);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GlUtil.checkGlError("glDrawElements");
        applyScale(false);
        resetDrawState();
    }

    /**
     * Order matters: blending on, viewport scaled, draw, viewport restored, blending off, then the
     * program and attributes released.
     */
    private void finish(int drawMode, int firstVertex, int vertexCount, boolean blend) {
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        applyScale(true);
        GLES20.glDrawArrays(drawMode, firstVertex, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        applyScale(false);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        resetDrawState();
    }

    private void applyScale(boolean scaled) {
        // At scale 1 both calls return at once, so savedViewport is not read or written.
        if (scale == 1.0f) {
            return;
        }
        if (scaled) {
            // Reads the viewport GL actually has rather than the fields, so scaling also works
            // inside the offscreen frame or overlay.
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
            int width = Math.round(savedViewport[2] * scale);
            int height = Math.round(savedViewport[3] * scale);
            // Shrinks about the centre: viewport (0, 0, 1080, 1920) at scale 0.5 becomes 540x960
            // at (270, 480).
            GLES20.glViewport(savedViewport[0] + (savedViewport[2] - width) / 2,
                    savedViewport[1] + (savedViewport[3] - height) / 2, width, height);
        } else {
            // Restores what the scaled call saved, so it depends on that call having run just
            // before in the same draw.
            GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
        }
    }

    /**
     * Disables the attributes, unbinds unit 0 and clears the current program so the next prepare
     * starts clean; blending and the viewport are not touched here.
     */
    private void resetDrawState() {
        if (positionLocation >= 0) {
            GLES20.glDisableVertexAttribArray(positionLocation);
        }
        if (texCoordLocation >= 0) {
            GLES20.glDisableVertexAttribArray(texCoordLocation);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(externalTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    // ---- effect passes ----

    /**
     * Directs the next draws into the offscreen frame (sized to the viewport, sides swapped when
     * rotated), or with offscreen false straight into the output's viewport.
     */
    public void beginPass(boolean offscreen, boolean rotated) {
        if (offscreen) {
            // Rotation swaps the sides: a 1080x1920 viewport with rotated true needs a 1920x1080
            // frame; prepareFrame keeps the existing frame when the size matches.
            prepareFrame(rotated ? viewportHeight : viewportWidth, rotated ? viewportWidth : viewportHeight);
            bindFrameBuffer(frameBufferId);
            GLES20.glViewport(0, 0, frameWidth, frameHeight);
            // The frame is reused between passes, so it is cleared to opaque black to drop the
            // previous pass.
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            bindFrameBuffer(0);
            // Binds the output surface and uses its viewport, including any offset origin.
            GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public void beginFrame(boolean offscreen, boolean rotated) {
        beginPass(offscreen, rotated);
    }

    public void bindFrameBuffer(boolean offscreen, boolean rotated) {
        beginPass(offscreen, rotated);
    }

    public void setRenderTarget(boolean offscreen, boolean rotated) {
        beginPass(offscreen, rotated);
    }

    /**
     * Back to the output's viewport.
     */
    public void endPass() {
        // Binding 0 also updates boundFrameBuffer, so a later restoreState targets the output.
        bindFrameBuffer(0);
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void endFrame() {
        endPass();
    }

    public void unbindFrameBuffer() {
        endPass();
    }

    public void restoreRenderTarget() {
        endPass();
    }

    /**
     * Directs the next draws into the given overlay texture.
     */
    public void bindOverlay(int overlayTexture, boolean rotated) {
        // The id is made once and kept; each call attaches the given texture to colour attachment
        // 0 in place of the last one.
        if (overlayFrameBufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            overlayFrameBufferId = ids[0];
        }
        bindFrameBuffer(overlayFrameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, overlayTexture, 0);
        // Throws GlException if the attached texture can't be rendered to, for example when it has
        // no storage yet.
        checkFramebuffer();
        // Draws from (0, 0) with the viewport's sides, swapped when rotated, so the overlay
        // texture is assumed to have that size.
        GLES20.glViewport(0, 0, rotated ? viewportHeight : viewportWidth, rotated ? viewportWidth : viewportHeight);
    }

    public void beginOverlay(int overlayTexture, boolean rotated) {
        bindOverlay(overlayTexture, rotated);
    }

    public void bindOutputBuffer(int overlayTexture, boolean rotated) {
        bindOverlay(overlayTexture, rotated);
    }

    public void unbindOverlay() {
        // Returns to the output; the last overlay texture stays attached to the overlay
        // framebuffer.
        endPass();
    }

    public void endOverlay() {
        endPass();
    }

    public void unbindOutputBuffer() {
        endPass();
    }

    /**
     * Uses the effect's program with the offscreen frame as its input (unit 0) and the given
     * full-frame quad.
     */
    public void useProgram(Framebuffer framebuffer, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                           int vertexStride, int texStride) {
        GLES20.glUseProgram(framebuffer.program);
        GlUtil.checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The input is always the offscreen frame as a 2D texture, so beginPass with offscreen
        // true must have run first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextureId);
        int inputLocation = GLES20.glGetUniformLocation(framebuffer.program, "sTexture");
        if (inputLocation >= 0) {
            // The sampler is pointed at unit 0, where the frame texture was just bound.
            GLES20.glUniform1i(inputLocation, 0);
        }
        int mvpLocation = GLES20.glGetUniformLocation(framebuffer.program, "uMVPMatrix");
        if (mvpLocation >= 0) {
            // Identity matrices, so the full-frame quad is drawn as given with texture coordinates
            // used unchanged.
            GLES20.glUniformMatrix4fv(mvpLocation, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        }
        int texMatrixLocation = GLES20.glGetUniformLocation(framebuffer.program, "uTexMatrix");
        if (texMatrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, GlUtil.IDENTITY_MATRIX, 0);
        }
        bindAttributes(framebuffer.program, vertexBuffer, texBuffer, texStride);
    }

    public void beginProgram(Framebuffer framebuffer, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                             int vertexStride, int texStride) {
        useProgram(framebuffer, vertexBuffer, texBuffer, vertexStride, texStride);
    }

    public void bindFbo(Framebuffer framebuffer, FloatBuffer vertexBuffer, FloatBuffer texBuffer,
                        int vertexStride, int texStride) {
        useProgram(framebuffer, vertexBuffer, texBuffer, vertexStride, texStride);
    }

    public void drawProgram(Framebuffer framebuffer, int drawMode, int vertexCount) {
        // Unlike the filter finish methods, this draws without viewport scaling or blending before
        // releasing the draw state.
        GLES20.glDrawArrays(drawMode, 0, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        resetDrawState();
    }

    public void drawProgram(Framebuffer framebuffer, ShortBuffer indices, int indexCount) {
        // Indexed triangles, with the same release of draw state afterwards.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
        GlUtil.checkGlError("glDrawElements");
        resetDrawState();
    }

    public void unbindFbo(Framebuffer framebuffer, int drawMode, int vertexCount) {
        drawProgram(framebuffer, drawMode, vertexCount);
    }

    /**
     * The texture of the offscreen frame.
     */
    public int getOutputTexture() {
        if (frameTextureId == 0) {
            // Throws until the first offscreen beginPass has created the frame.
            throw new GlException("No offscreen frame yet");
        }
        return frameTextureId;
    }

    private void prepareFrame(int width, int height) {
        // Reuses the frame only when one exists at exactly this size; any other size releases the
        // old framebuffer and texture and makes new ones.
        if (frameBufferId != 0 && width == frameWidth && height == frameHeight) {
            return;
        }
        releaseFramebuffer(0, frameBufferId, frameTextureId);
        frameWidth = width;
        frameHeight = height;
        frameTextureId = createTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextureId);
        // A null pixel pointer allocates storage for the size without filling it, which the clear
        // in beginPass then covers.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        // The new framebuffer is bound only to attach and check the texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTextureId, 0);
        checkFramebuffer();
        // Rebinds the recorded target so creating a frame doesn't change where the caller draws.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFrameBuffer);
    }

    private void bindFrameBuffer(int id) {
        // Updates the field together with the GL binding so that restoreState and prepareFrame can
        // rebind it later.
        boundFrameBuffer = id;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id);
    }

    private static void checkFramebuffer() {
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // The status code is put in the message as hexadecimal.
            throw new GlException("Framebuffer not complete: 0x" + Integer.toHexString(status));
        }
    }
}
