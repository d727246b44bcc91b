/*
 * Plays a named frame sequence as an animated overlay texture in the POST_DRAW phase. init reads
 * the names from getFrameType(), looks up uniforms and the scale stored under the last name,
 * starts a 20-per-second FrameTimer and shows a transparent texture until a frame is due. On each
 * draw, beforeDraw asks the timer for an index and swaps in that frame's texture, then afterDraw
 * uploads the blend value, texture and the matrix built by updateMatrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class AbstractFrameOverlay extends BaseFilter {

    private static final String TAG = "f";

    private final float[] modelMatrix5 = new float[16];
    private final float[] projectionMatrix = new float[16];
    /**
     * Overlay matrix uploaded as uOverlayMVPMatrix; it is separate from the mvpMatrix parameter of
     * draw, which only feeds applyTransform.
     */
    protected final float[] mvpMatrix = new float[16];
    protected ArrayList<String> frameNames;
    /**
     * Starts at -1 so the first index the timer reports always differs and triggers a load.
     */
    private int frameIndex = -1;
    /**
     * Playable frames, one less than the name count because the last name holds the scale value.
     */
    private int frameCount;

    private FrameTimer timer;

    private int cValueLocation;
    private int sTextureLocation;
    private int overlayMatrixLocation;

    private int currentTexture = -1;
    private int transparentTexture = -1;

    protected float scale = 1.0f;

    protected boolean loop;
    protected final int frameRate = 20;

    /**
     * Uses program 18 in the POST_DRAW phase; subclasses supply only the filter type.
     */
    AbstractFrameOverlay(GlContext glContext, int filterType) {
        super(glContext, filterType, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        frameNames = getFrameType().getFrameNames();
        // frameNames must be set first, since fetchUniformLocations reads the scale from its last
        // entry.
        fetchUniformLocations();
        initFrames();
        transparentTexture = GlUtil.loadResourceTexture(R.drawable.transparent_texture);
        currentTexture = transparentTexture;
    }

    @Override
    public long getDuration() {
        // frameCount over frameRate times 1,000,000: 41 names give 40 frames and 40 / 20 *
        // 1,000,000 = 2,000,000; -1 means no frames.
        if (frameCount > 0) {
            return (long) (frameCount / (float) frameRate * 1000000);
        }
        return -1;
    }

    protected void initFrames() {
        frameCount = frameNames.size() - 1;
        timer = FrameTimer.create(frameRate);
        timer.start(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        glRenderer.setScale(scale);
        // Runs between drawQuad and endDraw, so the overlay uniforms are in place when endDraw
        // gets the frame geometry.
        afterDraw();
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
        overlayMatrixLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        // loop is reset to false on every init, so a value set before init does not survive.
        loop = false;
        scale = AssetLoader.loadFloatFrom(AssetLoader.getThemesPath(), frameNames.get(frameNames.size() - 1));
    }

    @Override
    protected void afterDraw() {
        updateMatrix();
        GlUtil.setUniformFloat(cValueLocation, 0.8f);
        GlUtil.bindTexture(1, sTextureLocation, currentTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(overlayMatrixLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    public void release() {
        // The frame texture is freed first; releaseTexture skips the transparent one, which is
        // deleted next.
        releaseTexture();
        if (transparentTexture >= 0) {
            GlUtil.deleteTexture(transparentTexture);
            transparentTexture = -1;
        }
        super.release();
    }

    @Override
    protected void beforeDraw() {
        // An index below 0 means no new frame is due and the texture stays. Past the end, a
        // non-looping overlay asks renderType to finish and keeps its last texture; a looping one
        // wraps with a modulo, so with 40 frames index 45 shows frame 5.
        long index = timer.takeNewFrameIndex();
        if (index > -1) {
            if (index >= frameCount) {
                if (!loop) {
                    renderType.finish();
                    return;
                } else {
                    releaseTexture();
                    currentTexture = transparentTexture;
                }
            }
            int frameIndex = (int) (index % frameCount);
            if (this.frameIndex != frameIndex) {
                this.frameIndex = frameIndex;
                loadFrame();
            }
        }
    }

    private void loadFrame() {
        // Frees the previous frame before loading; an IndexOutOfBoundsException falls back to the
        // first name.
        releaseTexture();
        try {
            currentTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(),
                    frameNames.get(this.frameIndex));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            currentTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(), frameNames.get(0));
        }
    }

    private void releaseTexture() {
        if (currentTexture >= 0 && currentTexture != transparentTexture) {
            GlUtil.deleteTexture(currentTexture);
            currentTexture = -1;
        }
    }

    protected abstract FrameSequence getFrameType();

    /**
     * Default overlay matrix with factor 1.5; AbstractTransformOverlay replaces it with its own
     * sizing.
     */
    protected void updateMatrix() {
        glRenderer.computeMatrix(1.5f, orientation, mvpMatrix);
    }
}
