/*
 * Sets up EGL fully in the constructor: it takes the default display, initializes it, chooses an
 * RGBA 8888 GLES 2 config and creates a version 2 context. The display, context and config fields
 * are package-visible for window surfaces made on this core. Any failed step throws GlException.
 * release unbinds and ends everything, then resets the fields, so a second call does nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * An EGL display and a GLES 2 context, shared with another context when one is given. Flag 1 asks
 * for a config that can render into a video encoder's surface.
 */
public class EglCore {
    /**
     * Only this bit of flags is checked; other bits are ignored.
     */
    public static final int FLAG_RECORDABLE = 1;
    /**
     * The attribute token for the recordable config extension, paired with the value 1.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    EGLContext context = EGL14.EGL_NO_CONTEXT;
    EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        // A null shared context means the new context shares with none.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Major and minor version land in version[0] and version[1]; they are not used afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new GlException("unable to initialize EGL14");
        }
        // Without FLAG_RECORDABLE both conditional slots are EGL_NONE, so the list ends right
        // after the renderable type. With flags = 1 it ends ..., recordable token, 1, EGL_NONE.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE,
                (flags & FLAG_RECORDABLE) != 0 ? 1 : EGL14.EGL_NONE,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config and takes the first.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, configs.length, count, 0)) {
            throw new GlException("no EGL config for GLES 2");
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, config, sharedContext, contextAttributes, 0);
        // Checks both the null handle and eglGetError, so an error raised by eglCreateContext is
        // caught.
        if (context == null || EGL14.eglGetError() != EGL14.EGL_SUCCESS) {
            throw new GlException("unable to create an EGL context");
        }
    }

    /** Ends the context; surfaces made on it must be released first. */
    public void release() {
        // Skips the EGL calls if the core was already released, but the fields are still reset.
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before it is destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    /**
     * Stamps the next frame swapped on an encoder surface; EglSurface.setPresentationTime calls
     * this with its own surface.
     */
    void setPresentationTime(android.opengl.EGLSurface surface, long nanos) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nanos);
    }
}
