/*
 * Draws an animated themed overlay on top of the video frame, using three textured slots blended
 * by the fbo program: a top banner, a centre sequence and a bottom wish image. Every draw after
 * the first calls advance. advance frees the previous per-frame textures, picks the banner frame
 * from cycleTimer's frame count, and steps a two-state machine (plane, then wish) from
 * stateTimer's count. drawOverlay then lays out the slots, builds their matrices in updateMatrices
 * and computeTransforms, and uploads opacity, matrices and textures before drawProgram.
 * transparentTexture is a shared fallback id; the per-slot release methods skip it, and it is
 * deleted only at the end of releaseFbo.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.encoder.AppSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.BannerGeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.DefaultGeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.WishGeometryHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class July4ThemeEffect extends GlEffect {
    private static final String TAG = "p";
    /**
     * The frame count of this timer gives bannerIndex in advance.
     */
    private final FrameTimer cycleTimer = FrameTimer.withFps(32);
    /**
     * The frame count of this timer gives planeIndex, which drives the state machine and the wish
     * fade.
     */
    private final FrameTimer stateTimer = FrameTimer.withFps(32);
    private int transparentTexture;
    /**
     * These three arrays are rebuilt on each drawOverlay. rotateMatrix and translateMatrix write
     * into the same array and return it.
     */
    private float[] topMatrix = new float[16];
    private float[] centreMatrix = new float[16];
    private float[] bottomMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    /**
     * Scratch output for the GlMatrix operations; its result is copied back into the target
     * matrix.
     */
    private float[] tempMatrix = new float[16];
    /**
     * planeQuad lays out the top slot and confettiQuad the bottom slot. The centre slot uses the
     * current state's geometry.
     */
    private GeometryHelper planeQuad = new BannerGeometryHelper();
    private GeometryHelper confettiQuad = new DefaultGeometryHelper();
    /**
     * Starts at -1 so that releaseTextures skips it until loadResources has run.
     */
    private int topTexture = -1;
    private int centreTexture;
    private int bottomTexture;
    private int bannerIndex = 0;
    private int planeIndex = 0;
    private EffectState state;
    /**
     * Frame numbers on the planeIndex scale: the fade-in starts after 184 + 3 = 187, and the
     * fade-out after 333 - 26 = 307.
     */
    private int wishFadeInStart;
    private int wishFadeOutStart;
    /**
     * Kept in 0..1 by updateAlpha and uploaded as uOpacity.
     */
    private float alpha;
    /**
     * Holds the intro banner names followed by the loop names. advance maps the timer's frame
     * count onto this list.
     */
    private ArrayList<String> bannerFrames;
    /**
     * Holds the plane names, then the confetti names, then the wish image name appended last.
     * loadWishTexture reads this list at index STATE_WISH.endFrame.
     */
    private ArrayList<String> planeFrames;
    private int opacityUniform;
    private int topTextureUniform;
    private int centreTextureUniform;
    private int bottomTextureUniform;
    private int overlayMatrixTopUniform;
    private int overlayMatrixCentreUniform;
    private int overlayMatrixBottomUniform;

    July4ThemeEffect(GlContext context) {
        super(410, context);
        // The effect starts in the plane state with opacity 0.
        this.state = EffectState.STATE_PLANE;
        this.wishFadeInStart = EffectState.STATE_WISH.startFrame + 3;
        this.wishFadeOutStart = EffectState.STATE_WISH.endFrame - 26;
        this.alpha = 0.0F;
    }

    @Override
    public boolean prepare() {
        // Uniform lookups use fbo.program, so they need the base class to have prepared it first.
        // On failure the timers are not started.
        if(super.prepare()) {
            try {
                this.loadResources();
                this.cycleTimer.start();
                this.stateTimer.start();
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
        if(!this.initialized) {
            this.initialized = true;
            this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
            this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
            this.glContext.endFrame();
        } else {
            // advance runs before either path, so drawOverlay sees freshly loaded textures and the
            // current state. The first draw skips it, so until the second draw only the
            // placeholder textures from loadResources are bound.
            this.advance();
            if(preDraw) {
                this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.renderPass.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, texOffset, texStride);
                this.glContext.endFrame();
                if(this.overlayTexture > -1) {
                    this.glContext.beginOverlay(this.overlayTexture, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                }

                this.glContext.bindFbo(this.fbo, this.frameGeometry.fboWidth, this.frameGeometry.fboHeight, vertexOffset, vertexStride);
                // Only the preDraw path can pass true. That selects the rect-based layout in
                // updateMatrices.
                boolean hasOverlay = this.overlayTexture > -1;
                this.drawOverlay(hasOverlay);
                this.glContext.drawProgram(this.fbo, this.frameGeometry.textureId, this.frameGeometry.textureUnit);
                if(this.overlayTexture > -1) {
                    this.glContext.endOverlay();
                }
            } else {
                this.glContext.beginFrame(true, this.rotationDegrees == 90 || this.rotationDegrees == 270);
                this.glContext.bindFbo(this.fbo, this.frameGeometry.fboWidth, this.frameGeometry.fboHeight, vertexOffset, vertexStride);
                // Without preDraw the layout always uses the frame size, never the viewport rect.
                this.drawOverlay(false);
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
        // The shared transparent texture is deleted last, because releaseTextures and
        // releaseOverlayTexture compare ids against it.
        super.releaseFbo();
        this.releaseTextures();
        this.releaseOverlayTexture();
        if(this.transparentTexture != -1) {
            GlUtil.deleteTexture(this.transparentTexture);
            this.transparentTexture = -1;
        }

    }

    /**
     * addAll and add append to the lists returned by getFrameNames for the intro and plane
     * sequences.
     */
    private void loadResources() throws GlException {
        this.opacityUniform = GlUtil.getUniformLocation(this.fbo.program, "uOpacity");
        this.overlayMatrixTopUniform = GlUtil.getUniformLocation(this.fbo.program, "uOverlayMatrixTop");
        this.overlayMatrixCentreUniform = GlUtil.getUniformLocation(this.fbo.program, "uOverlayMatrixCentre");
        this.overlayMatrixBottomUniform = GlUtil.getUniformLocation(this.fbo.program, "uOverlayMatrixBottom");
        this.topTextureUniform = GlUtil.getUniformLocation(this.fbo.program, "sTextureTop");
        this.centreTextureUniform = GlUtil.getUniformLocation(this.fbo.program, "sTextureCentre");
        this.bottomTextureUniform = GlUtil.getUniformLocation(this.fbo.program, "sTextureBottom");
        this.bannerFrames = FrameSequence.JULY_4_THEME_BANNER_IN.getFrameNames();
        this.bannerFrames.addAll(FrameSequence.JULY_4_THEME_BANNER_LOOP.getFrameNames());
        this.planeFrames = FrameSequence.JULY_4_THEME_PLANE.getFrameNames();
        this.planeFrames.addAll(FrameSequence.JULY_4_THEME_CONFETTI.getFrameNames());
        this.planeFrames.add("july_4_theme_wish.png");
        this.transparentTexture = GlUtil.loadTexture(R.drawable.transparent_texture);
        // The bottom and centre slots share the transparent id, which the release methods leave in
        // place. The top slot gets its own texture because releaseTextures deletes topTexture
        // whenever it is not -1.
        this.bottomTexture = this.transparentTexture;
        this.centreTexture = this.transparentTexture;
        this.topTexture = GlUtil.loadTexture(R.drawable.transparent_texture);
    }

    private void drawOverlay(boolean hasOverlay) {
        // computeTransforms must run after updateMatrices, because it rotates and translates the
        // matrices that updateMatrices just wrote.
        this.updateMatrices(hasOverlay);
        this.computeTransforms();
        GlUtil.setUniformFloat(this.opacityUniform, this.alpha);
        GlUtil.setUniformMatrix(this.overlayMatrixTopUniform, 1, false, this.topMatrix, 0);
        // The top, centre and bottom textures use units 2, 3 and 4. Only the top texture uses
        // REPEAT.
        GlUtil.bindTexture(2, this.topTextureUniform, this.topTexture, GlContext.TextureWrap.REPEAT);
        GlUtil.setUniformMatrix(this.overlayMatrixCentreUniform, 1, false, this.centreMatrix, 0);
        GlUtil.bindTexture(3, this.centreTextureUniform, this.centreTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(this.overlayMatrixBottomUniform, 1, false, this.bottomMatrix, 0);
        GlUtil.bindTexture(4, this.bottomTextureUniform, this.bottomTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
    }

    private void updateMatrices(boolean hasOverlay) {
        Rect rect = this.glContext.getViewport();
        // A portrait, non-square target given a landscape rect has right and bottom swapped, so
        // layout sees portrait sizes. The swap happens only with hasOverlay.
        if(this.shouldSwapSize(hasOverlay, rect)) {
            int right = rect.right;
            rect.right = rect.bottom;
            rect.bottom = right;
        }

        // With an overlay, the quads are laid out inside the viewport rect and get matrices from
        // computeOverlayMatrix, which takes scale and aspect. Otherwise they are laid out against
        // the frame size and computeScaledMatrix uses scale alone.
        if(hasOverlay) {
            this.planeQuad.layoutInRect(rect, this.rotation);
            this.state.geometry.layoutInRect(rect, this.rotation);
            this.confettiQuad.layoutInRect(rect, this.rotation);
            this.glContext.computeOverlayMatrix(this.planeQuad.getScale(), this.planeQuad.getAspect(), this.rotation, this.topMatrix);
            this.glContext.computeOverlayMatrix(this.state.geometry.getScale(), this.state.geometry.getAspect(), this.rotation, this.centreMatrix);
            this.glContext.computeOverlayMatrix(this.confettiQuad.getScale(), this.confettiQuad.getAspect(), this.rotation, this.bottomMatrix);
        } else {
            this.planeQuad.layout(this.glContext.getFrameSize(), this.rotation);
            this.state.geometry.layout(this.glContext.getFrameSize(), this.rotation);
            this.confettiQuad.layout(this.glContext.getFrameSize(), this.rotation);
            this.glContext.computeScaledMatrix(this.planeQuad.getScale(), this.rotation, this.topMatrix);
            this.glContext.computeScaledMatrix(this.state.geometry.getScale(), this.rotation, this.centreMatrix);
            this.glContext.computeScaledMatrix(this.confettiQuad.getScale(), this.rotation, this.bottomMatrix);
        }

    }

    private boolean shouldSwapSize(boolean hasOverlay, Rect rect) {
        // All four conditions must hold. For example, a portrait, non-square rotation with overlay
        // and a rect of right 1920, bottom 1080 gets swapped to right 1080, bottom 1920.
        return hasOverlay && !this.rotation.isSquare() && this.rotation.isPortrait() && rect.right > rect.bottom;
    }

    // Orients the overlay matrices for the current aspect ratio around the translation step.
    private void computeTransforms() {
        // Aspect ratio picks the case. Above 4: 3.14159 about axis 0, translate, then 3.14159
        // about axis 2. Above 2: translate, then 3.14159 about axis 1, or axis 0 when mirrored.
        // Above 1: 1.570795 about axis 2 unless mirrored, then 3.14159 about axis 1, then
        // translate. Otherwise square: 3.14159 about axis 1, translate, 3.14159 about axis 2.
        // Otherwise: 3.14159 about axis 0, then translate. For example, ratio 1.5 unmirrored gives
        // a quarter turn, a half turn about axis 1, then the translation.
        float ratio = this.rotation.getAspectRatio();
        int preAxis = 0;
        int postAxis = 2;
        boolean preRotate = true;
        boolean postRotate;
        if(ratio > 4.0F) {
            postRotate = true;
        } else if(ratio > 2.0F) {
            if(!this.rotation.isMirrored()) {
                postRotate = true;
                postAxis = 1;
            } else {
                postRotate = true;
                postAxis = 0;
            }
            preRotate = false;
        } else if(ratio > 1.0F) {
            if(!this.rotation.isMirrored()) {
                this.topMatrix = this.rotateMatrix(this.topMatrix, 1.570795F, 2);
                this.centreMatrix = this.rotateMatrix(this.centreMatrix, 1.570795F, 2);
                this.bottomMatrix = this.rotateMatrix(this.bottomMatrix, 1.570795F, 2);
            }
            postRotate = false;
            preAxis = 1;
            postAxis = 0;
        } else if(this.rotation.isSquare()) {
            postRotate = true;
            preAxis = 1;
        } else {
            postRotate = false;
            postAxis = 0;
        }

        if(preRotate) {
            this.topMatrix = this.rotateMatrix(this.topMatrix, 3.14159F, preAxis);
            this.centreMatrix = this.rotateMatrix(this.centreMatrix, 3.14159F, preAxis);
            this.bottomMatrix = this.rotateMatrix(this.bottomMatrix, 3.14159F, preAxis);
        }

        // Every slot is translated by its own geometry's offsets, between the optional
        // pre-rotation and post-rotation.
        this.topMatrix = this.translateMatrix(this.topMatrix, this.planeQuad.getTranslateX(), this.planeQuad.getTranslateY());
        this.centreMatrix = this.translateMatrix(this.centreMatrix, this.state.geometry.getTranslateX(), this.state.geometry.getTranslateY());
        this.bottomMatrix = this.translateMatrix(this.bottomMatrix, this.confettiQuad.getTranslateX(), this.confettiQuad.getTranslateY());
        if(postRotate) {
            this.topMatrix = this.rotateMatrix(this.topMatrix, 3.14159F, postAxis);
            this.centreMatrix = this.rotateMatrix(this.centreMatrix, 3.14159F, postAxis);
            this.bottomMatrix = this.rotateMatrix(this.bottomMatrix, 3.14159F, postAxis);
        }

    }

    private float[] rotateMatrix(float[] matrix, float angle, int axis) {
        // GlMatrix writes the result into tempMatrix, and copying it back updates the caller's
        // array in place. The returned reference is the same array.
        GlMatrix.rotate(matrix, this.projectionMatrix, this.tempMatrix, angle, axis);
        GlMatrix.copy(this.tempMatrix, matrix);
        return matrix;
    }

    private float[] translateMatrix(float[] matrix, float x, float y) {
        GlMatrix.translate(matrix, this.projectionMatrix, this.tempMatrix, x, y);
        GlMatrix.copy(this.tempMatrix, matrix);
        return matrix;
    }

    private void advance() {
        // The top and centre textures from the previous draw are freed first, so each draw reloads
        // both frames from assets.
        this.releaseTextures();
        long frame = this.cycleTimer.getFrameCount();
        // After the intro, the banner keeps looping over frames 24..95.
        this.bannerIndex = (int)(frame > 96L?(frame - 24L) % 72L + 24L:frame);
        this.loadBannerTexture();
        this.updateState();
    }

    @Override
    public void setFlipped(boolean available) {
        if(available) {
            long startTime = AppSettings.getInstance().getStartTime();
            this.cycleTimer.setStartTime(startTime);
            this.stateTimer.setStartTime(startTime);
        }

    }

    private void updateState() {
        // Wraps at STATE_WISH.endFrame, so planeIndex runs 0..332. For example, a count of 400
        // gives 67.
        this.planeIndex = (int)(this.stateTimer.getFrameCount() % EffectState.STATE_WISH.endFrame);
        switch(this.state) {
            case STATE_PLANE:
                // tryChangeState returns false while planeIndex lies in the current state's range,
                // and then the centre frame for planeIndex is loaded. On a state change the centre
                // stays transparent for this draw.
                if(!this.tryChangeState(EffectState.STATE_WISH)) {
                    this.centreTexture = this.loadFrameTexture();
                }
                break;
            case STATE_WISH:
                if(!this.tryChangeState(EffectState.STATE_PLANE)) {
                    this.centreTexture = this.loadFrameTexture();
                    // The wish image is loaded into the bottom slot once per stay in the wish
                    // state. releaseTextures never touches the bottom slot, so it is kept across
                    // draws.
                    if(this.bottomTexture == -1 || this.bottomTexture == this.transparentTexture) {
                        this.bottomTexture = this.loadWishTexture();
                    }

                    this.updateAlpha();
                } else {
                    this.alpha = 0.0F;
                    this.planeIndex = 0;
                    this.releaseOverlayTexture();
                    this.bottomTexture = this.transparentTexture;
                }
                break;
            default:
                break;
        }

    }

    private void updateAlpha() {
        // Fade-in example: planeIndex 192 gives (192 - 187) / 10 = 0.5, reaching 1 at 197.
        // Fade-out example: planeIndex 312 gives 1 - 0.5 = 0.5, reaching 0 at 317. The clamps
        // below turn values such as 6.3 at planeIndex 250 into 1.
        if(this.planeIndex > this.wishFadeOutStart) {
            this.alpha = 1.0F - (this.planeIndex - this.wishFadeOutStart) / 10.0F;
        } else if(this.planeIndex > this.wishFadeInStart) {
            this.alpha = (this.planeIndex - this.wishFadeInStart) / 10.0F;
        } else {
            this.alpha = 0.0F;
        }

        if(this.alpha > 1.0F) {
            this.alpha = 1.0F;
        }

        if(this.alpha < 0.0F) {
            this.alpha = 0.0F;
        }

    }

    private void releaseTextures() {
        // The top texture is freed whenever it is set. The centre is freed only when it is not the
        // shared transparent id. Setting -1 marks a slot as empty.
        if(this.topTexture != -1) {
            GlUtil.deleteTexture(this.topTexture);
            this.topTexture = -1;
        }

        if(this.centreTexture != -1 && this.centreTexture != this.transparentTexture) {
            GlUtil.deleteTexture(this.centreTexture);
            this.centreTexture = -1;
        }

    }

    private void releaseOverlayTexture() {
        if(this.bottomTexture != -1 && this.bottomTexture != this.transparentTexture) {
            GlUtil.deleteTexture(this.bottomTexture);
            this.bottomTexture = -1;
        }

    }

    private int loadFrameTexture() {
        int texture;
        try {
            // The list lookup is inside the try as well, so any failure, including a bad index,
            // falls back to the shared transparent texture and the centre draws nothing.
            texture = AssetLoader.loadIntInternal(AssetLoader.getThemesPath(), this.planeFrames.get(this.planeIndex), false);
        } catch (Exception e) {
            texture = this.transparentTexture;
        }

        return texture;
    }

    private int loadWishTexture() {
        int texture;
        try {
            // Always reads the fixed index STATE_WISH.endFrame. On any failure it falls back to
            // the transparent texture, so the check in updateState will try again on the next
            // draw.
            texture = AssetLoader.loadIntInternal(AssetLoader.getThemesPath(), this.planeFrames.get(EffectState.STATE_WISH.endFrame), false);
        } catch (Exception e) {
            texture = this.transparentTexture;
        }

        return texture;
    }

    private boolean tryChangeState(EffectState newState) {
        boolean changed = false;
        // The range includes startFrame and excludes endFrame. The centre needs no delete here,
        // because advance already released it earlier in this draw.
        if(this.planeIndex >= this.state.startFrame && this.planeIndex < this.state.endFrame) {
            changed = false;
        } else {
            this.state = newState;
            this.centreTexture = this.transparentTexture;
            this.releaseOverlayTexture();
            this.bottomTexture = this.transparentTexture;
            changed = true;
        }

        return changed;
    }

    private void loadBannerTexture() {
        try {
            this.topTexture = AssetLoader.loadIntInternal(AssetLoader.getThemesPath(), this.bannerFrames.get(this.bannerIndex), false);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                this.topTexture = GlUtil.loadTexture(R.drawable.transparent_texture);
            } catch (GlException glException) {
                glException.printStackTrace();
            }
        }

    }

    private enum EffectState {
        /**
         * Frame ranges are on the planeIndex scale. Each constant owns one geometry helper, which
         * updateMatrices lays out again on every draw.
         */
        STATE_PLANE(new DefaultGeometryHelper(), 0, 183, 50L),
        STATE_WISH(new WishGeometryHelper(), 184, 333, 50L);

        /**
         * Serves as the exclusive end in tryChangeState and as the modulus for planeIndex.
         */
        int endFrame;
        private GeometryHelper geometry;
        int startFrame;
        long duration;

        EffectState(GeometryHelper geometry, int startFrame, int endFrame, long duration) {
            this.geometry = geometry;
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            this.duration = duration;
        }
    }
}
