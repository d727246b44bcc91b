/*
 * Adds an animated light-leak overlay through the fbo program. After a first plain draw, every
 * draw renders the frame and the fbo pass, then advances the timers. cycleTimer steps cycleIndex
 * around 0..4. Only at 4 is hasOverlay set, and only then does each leakTimer tick swap in the
 * next leak frame texture, deleting the previous one first. prepare must succeed before drawing,
 * because it loads the tmap texture, the first leak frame and the uniform locations.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.MediaSource;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LoveLightLeakEffect extends GlEffect {
    /**
     * Holds the leak frame asset names. frameIndex selects from this list and wraps at 82.
     */
    protected ArrayList<String> frames;
    private final FrameTimer leakTimer = FrameTimer.withFps(25);
    private final FrameTimer cycleTimer = FrameTimer.withInterval(2000L);
    /**
     * Stays -1 until loadResources loads the first frame; advanceTimers checks it before deleting.
     */
    private int leakTexture = -1;
    private int tmapTexture;
    private int frameIndex = 0;
    private int hasOverlayUniform;
    /**
     * Defaults to 0 and wraps after 4, so there are five cycle states.
     */
    private int cycleIndex;
    private int tmapUniform;
    private int texture0Uniform;

    LoveLightLeakEffect(GlContext context) {
        super(407, context);
    }

    @Override
    public boolean prepare() {
        if(super.prepare()) {
            try {
                this.loadResources();
                this.leakTimer.start();
                this.cycleTimer.start();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw) {
        // The first call draws only the plain frame, and the timers are not advanced on it.
        if(!this.initialized) {
            this.initialized = true;
            this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
            this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
            this.glContext.endFrame();
        } else {
            if(preDraw) {
                this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                this.glContext.endFrame();
                if(this.overlayTexture > -1) {
                    this.glContext.beginOverlay(this.overlayTexture, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                }

                this.glContext.bindFbo(this.fbo, this.frameGeometry.fboWidth, this.frameGeometry.fboHeight, vertexOffset, vertexStride);
                this.setUniforms();
                this.glContext.drawProgram(this.fbo, this.frameGeometry.textureId, this.frameGeometry.textureUnit);
                if(this.overlayTexture > -1) {
                    this.glContext.endOverlay();
                }
            } else {
                this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.glContext.bindFbo(this.fbo, this.frameGeometry.fboWidth, this.frameGeometry.fboHeight, vertexOffset, vertexStride);
                this.setUniforms();
                this.glContext.drawProgram(this.fbo, this.frameGeometry.textureId, this.frameGeometry.textureUnit);
                this.glContext.endFrame();
                if(this.overlayTexture > -1) {
                    this.glContext.beginOverlay(this.overlayTexture, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                }

                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                if(this.overlayTexture > -1) {
                    this.glContext.endOverlay();
                }
            }

            // The timers advance after drawing, so each draw uses the cycle state and leak frame
            // chosen on the previous call.
            this.advanceTimers();
        }
    }

    @Override
    public void releaseFbo() {
        super.releaseFbo();
        GlUtil.deleteTexture(this.leakTexture);
        GlUtil.deleteTexture(this.tmapTexture);
    }

    private void loadResources() throws GlException {
        // The first leak frame is loaded here, so setUniforms has a texture to bind before any
        // leakTimer tick.
        this.tmapTexture = AssetLoader.loadEffectValue(AssetLoader.getThemesPath(), MediaSource.GL_LOVESTRUCK_TMAP);
        this.hasOverlayUniform = GlUtil.getUniformLocation(this.fbo.program, "hasOverlay");
        this.tmapUniform = GlUtil.getUniformLocation(this.fbo.program, "sTextureTM");
        this.texture0Uniform = GlUtil.getUniformLocation(this.fbo.program, "sTexture0");
        this.frames = FrameSequence.GL_LOVE_LIGHT_LEAK.getFrameNames();
        this.leakTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), this.frames.get(0));
    }

    private void setUniforms() {
        // cycleIndex runs 0,1,2,3,4,0,…, so hasOverlay is 1 in one cycle state out of five.
        if(this.cycleIndex == 4) {
            GlUtil.setUniformInt(this.hasOverlayUniform, 1);
        } else {
            GlUtil.setUniformInt(this.hasOverlayUniform, 0);
        }

        // The leak texture goes on unit 2 and the tmap on unit 3, both with CLAMP_TO_EDGE.
        GlUtil.bindTexture(2, this.texture0Uniform, this.leakTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.bindTexture(3, this.tmapUniform, this.tmapTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
    }

    private void advanceTimers() {
        // The cycle is updated before the leak check, so the call that moves cycleIndex to 4 can
        // also advance a frame.
        if(this.cycleTimer.tick()) {
            ++this.cycleIndex;
            if(this.cycleIndex > 4) {
                this.cycleIndex = 0;
            }
        }

        // leakTimer.tick() is on the left of &&, so it runs on every call. Ticks that happen while
        // cycleIndex is not 4 are used up without changing frames.
        if(this.leakTimer.tick() && this.cycleIndex == 4) {
            ++this.frameIndex;
            // Example: frameIndex 81 becomes 82 and wraps to 0, so the sequence restarts at the
            // first frame.
            if(this.frameIndex >= 82) {
                this.frameIndex = 0;
            }

            // The old frame is deleted before the next one is loaded, so only one leak texture is
            // held at a time.
            if(this.leakTexture != -1) {
                GlUtil.deleteTexture(this.leakTexture);
            }

            this.leakTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), this.frames.get(this.frameIndex));
        }

    }
}
