/*
 * Loads one ShaderSource on first use and builds video or overlay programs from its vertex and
 * fragment text by id. getInstance creates the single instance lazily. Each get call builds a new
 * program object rather than returning a stored one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.Framebuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlProgram;

/**
 * Builds shader programs for video and overlay passes from a shared shader source.
 */
public class ShaderLibrary {
    private static final String EMPTY = "";
    private static ShaderLibrary instance;
    private ShaderSource shaderSource;

    public static ShaderLibrary getInstance() {
        if (instance == null) {
            instance = new ShaderLibrary();
        }
        return instance;
    }


    private ShaderLibrary() {
        shaderSource = new ShaderSource();
        shaderSource.load();
    }

    public GlProgram getVideoProgram(int id, boolean preDraw, boolean external) {
        return buildVideoProgram(id, preDraw, external);
    }

    public Framebuffer getOverlayProgram(int id, boolean external) {
        return buildOverlayProgram(id, external);
    }

    private GlProgram buildVideoProgram(int id, boolean preDraw, boolean external) {
        String vs = shaderSource.getVideoVertexShader(id);
        String fs = shaderSource.getVideoFragmentShader(id);

        // The external sampler type becomes sampler2D only for a post-draw program with external
        // true; a pre-draw program keeps samplerExternalOES.
        if (preDraw == false && external == true)
            fs = fs.replace("samplerExternalOES", "sampler2D");

        return new GlProgram(vs, fs);
    }

    private Framebuffer buildOverlayProgram(int id, boolean external) {
        String vs = shaderSource.getOverlayVertexShader(id);
        String fs = shaderSource.getOverlayFragmentShader(id);

        // Overlay programs get the same swap whenever external is true, with no stage check.
        if (external == true)
            fs = fs.replace("samplerExternalOES", "sampler2D");

        return new Framebuffer(vs, fs);
    }
}
