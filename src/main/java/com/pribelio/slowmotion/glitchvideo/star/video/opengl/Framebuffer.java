package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * The program of an effect's full-frame pass together with the offscreen frame buffer and texture
 * the pass reads from. The handles are 0 until {@link GlContext#prepareFramebuffer} builds it.
 */
public class Framebuffer {

    public final String vertexSource;
    public final String fragmentSource;

    public int program;
    public int programId;
    public int vertexShader;
    public int fragmentShader;
    public int framebufferId;
    public int textureId;

    public Framebuffer(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
