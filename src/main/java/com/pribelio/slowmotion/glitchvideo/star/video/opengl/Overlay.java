/*
 * Mirrors a region of the frame in place. `draw` copies the pixels at the stored viewport from the
 * current read framebuffer into a texture. It then draws them back over the same region on a
 * full-viewport quad whose texture x is flipped. The program and texture are created lazily on the
 * first `draw`, so every method must run on the GL thread. `setViewport` must come before `draw`,
 * and `release` deletes both GL objects.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The mirror pass: copies what was drawn into the viewport and draws it back flipped left to
 * right.
 */
public class Overlay {
    /**
     * The flip happens here: a texture x of 0 samples at 1, so the left edge of the region shows
     * what was on its right edge.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = vec2(1.0 - aTexCoord.x, aTexCoord.y);\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    /**
     * Supplies the four-corner triangle strip and its texture coordinates.
     */
    private final Texture2dProgram quad = new Texture2dProgram(Texture2dProgram.ProgramType.FULL_RECTANGLE);
    private int x;
    private int y;
    private int width;
    private int height;
    private int program;
    private int texture;

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The texture is sized to the viewport, so a change of viewport drops it and the next
        // `draw` allocates it at the new size.
        deleteTexture();
    }

    public void draw() {
        if (program == 0) {
            program = createProgram();
        }
        if (texture == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // With null data, storage for width x height RGBA is allocated without uploading
            // anything. `glCopyTexSubImage2D` below needs that storage to exist and to be large
            // enough.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The region is copied before the draw because the draw overwrites that same region.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, x, y, width, height);
        // The viewport is left at this region after the draw.
        GLES20.glViewport(x, y, width, height);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        FloatBuffer vertices = quad.getVertexArray();
        FloatBuffer coords = quad.getTexCoordArray();
        GLES20.glEnableVertexAttribArray(position);
        // Vertex and texture arrays both hold 2 floats per vertex, so the same 8-byte stride suits
        // both.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, quad.getTexCoordStride(), coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.getVertexCount());
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // The program is unbound, but the mirror texture stays bound on the active unit.
        GLES20.glUseProgram(0);
    }

    /**
     * Safe to call more than once: each object is deleted only while its field is nonzero, and the
     * field is reset to 0 after deletion.
     */
    public void release() {
        deleteTexture();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private void deleteTexture() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
    }

    private static int createProgram() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
