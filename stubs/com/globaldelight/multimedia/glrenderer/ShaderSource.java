// Stand-in for the maker's shader library (com.globaldelight.multimedia.glrenderer.ShaderSource),
// which holds the GLSL of every effect. Here every id gets one plain pass-through pair.
package com.globaldelight.multimedia.glrenderer;

/**
 * Stand-in: GLSL sources by effect id. Every video (filter) id and every overlay (effect pass) id
 * gets the same pass-through program: the input texture drawn through uMVPMatrix/uTexMatrix.
 * The video fragment shader samples an external (camera/decoder) texture.
 */
public class ShaderSource {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";

    private static final String VIDEO_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private static final String OVERLAY_FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private boolean loaded;

    public void load() {
        loaded = true;
    }

    public String getVideoVertexShader(int id) {
        return loaded ? VERTEX_SHADER : null;
    }

    public String getVideoFragmentShader(int id) {
        return loaded ? VIDEO_FRAGMENT_SHADER : null;
    }

    public String getOverlayVertexShader(int id) {
        return loaded ? VERTEX_SHADER : null;
    }

    public String getOverlayFragmentShader(int id) {
        return loaded ? OVERLAY_FRAGMENT_SHADER : null;
    }
}
