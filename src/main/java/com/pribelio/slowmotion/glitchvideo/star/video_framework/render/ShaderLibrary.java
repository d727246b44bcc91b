package com.pribelio.slowmotion.glitchvideo.star.video_framework.render;

import com.globaldelight.multimedia.glrenderer.ShaderSource;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlFrame;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.VideoProgram;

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

    public VideoProgram getVideoProgram(int id, boolean preDraw, boolean external) {
        return buildVideoProgram(id, preDraw, external);
    }

    public GlFrame getOverlayProgram(int id, boolean external) {
        return buildOverlayProgram(id, external);
    }

    private VideoProgram buildVideoProgram(int id, boolean preDraw, boolean external) {
        String vs = shaderSource.getVideoVertexShader(id);
        String fs = shaderSource.getVideoFragmentShader(id);

        if (preDraw == false && external == true)
            fs = fs.replace("samplerExternalOES", "");

        return new VideoProgram(vs, fs);
    }

    private GlFrame buildOverlayProgram(int id, boolean external) {
        String vs = shaderSource.getOverlayVertexShader(id);
        String fs = shaderSource.getOverlayFragmentShader(id);

        if (external == true)
            fs = fs.replace("samplerExternalOES", "");

        return new GlFrame(vs, fs);
    }
}
