package com.pribelio.slowmotion.glitchvideo.star.video_framework.playback;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglCore;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.EglSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.playback.PlaybackController;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The preview's GL thread: decoded frames arrive in a texture and are drawn through the effect
 * controller onto the view's surface. The controller is made on this thread, and its video calls
 * are posted here.
 */
class EffectPreview implements SurfaceTexture.OnFrameAvailableListener {
    private final HandlerThread thread = new HandlerThread("GLPreview");
    private final float[] texMatrix = new float[16];
    private Handler handler;
    private EglCore core;
    private EglSurface window;
    private SurfaceTexture texture;
    private Surface decoderSurface;
    private int textureId;
    private PlaybackController controller;

    /**
     * Starts drawing onto output (width x height), with the controller the factory makes; returns
     * the surface the video decoder draws into.
     */
    Surface start(final Surface output, final int width, final int height, final Callable<PlaybackController> factory) throws IOException {
        thread.start();
        handler = new Handler(thread.getLooper());
        FutureTask<Surface> setup = new FutureTask<>(new Callable<Surface>() {
            @Override
            public Surface call() throws Exception {
                core = new EglCore(null, 0);
                window = new EglSurface(core, output, false);
                window.makeCurrent();
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                textureId = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                texture = new SurfaceTexture(textureId);
                texture.setOnFrameAvailableListener(EffectPreview.this, handler);
                controller = factory.call();
                controller.setRange(height, width);
                decoderSurface = new Surface(texture);
                return decoderSurface;
            }
        });
        handler.post(setup);
        try {
            return setup.get();
        } catch (InterruptedException | ExecutionException e) {
            release();
            throw new IOException("cannot start the preview", e);
        }
    }

    /** Releases whatever the setup managed to create; runs on the GL thread. */
    private void releaseCreated() {
        if (controller != null) controller.release(true);
        if (texture != null) texture.release();
        if (decoderSurface != null) decoderSurface.release();
        if (window != null) window.release();
        if (core != null) core.release();
    }

    PlaybackController getController() {
        return controller;
    }

    /** Runs a call on the GL thread. */
    void post(Runnable call) {
        handler.post(call);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        texture.updateTexImage();
        texture.getTransformMatrix(texMatrix);
        controller.drawFrame(textureId, texMatrix);
        window.swapBuffers();
    }

    void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseCreated();
            }
        });
        thread.quitSafely();
    }
}
