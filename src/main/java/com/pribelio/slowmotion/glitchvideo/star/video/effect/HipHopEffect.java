/*
 * Renders the camera frame with a shader overlay that shifts position and periodically switches an
 * overlay flag on. The first draw after prepare renders only the plain frame. Each later draw also
 * runs the fbo program, with two drawable textures and uniforms set by setUniforms. prepare must
 * succeed before drawing, because it loads the textures, looks up the uniform locations and starts
 * both timers. setUniforms advances the timers on every fbo pass, so the random offsets and the
 * cycle step change only when their timers tick.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopEffect extends GlEffect {
    /**
     * Each tick of this timer picks new random offsets in advanceTimers; between ticks the offsets
     * stay the same.
     */
    private final FrameTimer randomTimer = FrameTimer.withFps(20);
    /**
     * Each tick of this timer moves cycleIndex one step around the range 0..5.
     */
    private final FrameTimer cycleTimer = FrameTimer.withInterval(2000L);
    private int shapesTexture;
    private int tmapTexture;
    private int translateXUniform;
    private int translateYUniform;
    /**
     * Holds whole numbers stored as floats: offsetX is 0, 1 or 2, and offsetY is 0 or 1.
     */
    private float offsetX;
    private float offsetY;
    private int hasOverlayUniform;
    /**
     * Runs 0..5 and wraps back to 0; only the value 5 sets hasOverlay to 1.
     */
    private int cycleIndex = 0;
    private int tmapUniform;
    private int texture0Uniform;

    HipHopEffect(GlContext context) {
        super(405, context);
    }

    @Override
    public boolean prepare() {
        // The uniform locations are read from fbo.program, so resources can only be loaded after
        // super.prepare succeeds. If it fails, nothing is loaded and the timers never start.
        if(super.prepare()) {
            try {
                this.loadResources();
                this.randomTimer.start();
                this.cycleTimer.start();
                return true;
            } catch (GlException e) {
                // A GlException is printed and turned into false. Any texture loaded before the
                // failure keeps its id.
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texOffset, int texStride, boolean preDraw) {
        // On the first call only the plain frame is drawn, with no fbo pass and no timer advance.
        // initialized is set before drawing, so every later call takes the effect path.
        if(!this.initialized) {
            this.initialized = true;
            // The second argument is true only for rotations of 90 and 270 degrees.
            this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
            this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
            this.glContext.endFrame();
        } else {
            // With preDraw the plain frame goes down first and the fbo pass is drawn
            // over it. Otherwise the fbo pass comes first and the frame is drawn inside the
            // overlay.
            if(preDraw) {
                this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                this.glContext.endFrame();
                // An overlayTexture of -1 means there is none. beginOverlay and endOverlay sit
                // under the same test, so they are always paired.
                if(this.overlayTexture > -1) {
                    this.glContext.beginOverlay(this.overlayTexture, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                }

                this.glContext.bindFbo(this.fbo, this.frameGeometry.fboWidth, this.frameGeometry.fboHeight, vertexOffset, vertexStride);
                // The uniforms are set after bindFbo and before drawProgram, so this pass's draw
                // uses this frame's offsets and flag.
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

        }
    }

    @Override
    public void releaseFbo() {
        // After deleting, both texture ids are reset to 0.
        super.releaseFbo();
        GlUtil.deleteTexture(this.shapesTexture);
        GlUtil.deleteTexture(this.tmapTexture);
        this.shapesTexture = 0;
        this.tmapTexture = 0;
    }

    /**
     * Textures load first, then uniform lookups. A GlException at any step skips the rest and
     * reaches prepare.
     */
    private void loadResources() throws GlException {
        this.shapesTexture = GlUtil.loadTexture(R.drawable.gl_hip_hop_shapes);
        this.tmapTexture = GlUtil.loadTexture(R.drawable.hiphop_tmap);
        this.hasOverlayUniform = GlUtil.getUniformLocation(this.fbo.program, "hasOverlay");
        this.translateXUniform = GlUtil.getUniformLocation(this.fbo.program, "translateX");
        this.translateYUniform = GlUtil.getUniformLocation(this.fbo.program, "translateY");
        this.tmapUniform = GlUtil.getUniformLocation(this.fbo.program, "sTextureTM");
        this.texture0Uniform = GlUtil.getUniformLocation(this.fbo.program, "sTexture0");
    }

    private void setUniforms() {
        // The timers advance before anything is uploaded, so the flag and offsets reflect any tick
        // that happened on this frame.
        this.advanceTimers();
        // cycleIndex runs 0,1,2,3,4,5,0,…, so hasOverlay is 1 for one cycle step out of six.
        if(this.cycleIndex == 5) {
            GlUtil.setUniformInt(this.hasOverlayUniform, 1);
        } else {
            GlUtil.setUniformInt(this.hasOverlayUniform, 0);
        }

        GlUtil.setUniformFloat(this.translateXUniform, this.offsetX);
        GlUtil.setUniformFloat(this.translateYUniform, this.offsetY);
        // The shapes texture goes on unit 2 with LINEAR, and the tmap texture on unit 4 with
        // CLAMP_TO_EDGE.
        GlUtil.bindTexture(2, this.texture0Uniform, this.shapesTexture, GlContext.TextureWrap.LINEAR);
        GlUtil.bindTexture(4, this.tmapUniform, this.tmapTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
    }

    private void advanceTimers() {
        if(this.randomTimer.tick()) {
            // A new Random is made on each tick. nextInt(3) gives 0..2 and nextInt(2) gives 0..1,
            // so one tick might give translateX 2.0 and translateY 0.0.
            Random random = new Random();
            this.offsetX = random.nextInt(3);
            this.offsetY = random.nextInt(2);
        }

        if(this.cycleTimer.tick()) {
            ++this.cycleIndex;
            // Wraps after 5, so the values 0..5 give six states.
            if(this.cycleIndex > 5) {
                this.cycleIndex = 0;
            }
        }

    }
}
