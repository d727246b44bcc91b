package com.pribelio.slowmotion.glitchvideo.star.video.opengl;

import android.opengl.EGL14;
import android.view.Surface;

/**
 * An EGL window surface on an Android Surface (a view's or a video encoder's input).
 */
public class EglSurface {
    private EglCore core;
    private android.opengl.EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;
    private final boolean releaseSurface;

    public EglSurface(EglCore core, Surface surface, boolean releaseSurface) {
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        setEglCore(core);
    }

    /** Makes the EGL surface again on another context (after the old one was detached). */
    public void setEglCore(EglCore core) {
        this.core = core;
        int[] attributes = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(core.display, core.config, surface, attributes, 0);
        if (eglSurface == null) {
            throw new GlException("unable to create a window surface");
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(core.display, eglSurface, eglSurface, core.context)) {
            throw new GlException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, eglSurface);
    }

    /** The time the encoder stamps on the next swapped frame. */
    public void setPresentationTime(long nanos) {
        core.setPresentationTime(eglSurface, nanos);
    }

    /** Drops the EGL surface and keeps the Android surface for setEglCore. */
    public void detach() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(core.display, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    public void release() {
        detach();
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
