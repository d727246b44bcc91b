package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

/**
 * A shader program for one draw pass. The handles are 0 until {@link GlContext#prepareProgram}
 * builds it from the two sources.
 */
public class GlProgram {

    public final String vertexSource;
    public final String fragmentSource;

    public int handle;
    public int programId;
    public int vertexShader;
    public int fragmentShader;

    public GlProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }
}
