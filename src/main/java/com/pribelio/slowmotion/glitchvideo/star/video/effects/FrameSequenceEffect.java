/*
 * Plays a frame sequence as animated textures in the POST_DRAW phase, sized from the first frame's
 * bitmap and placed by subclass offsets. init reads names from getFrameType(), fetches uniforms
 * plus the texel scale and bitmap size, sets up a 20-per-second FrameTimer and shows a transparent
 * texture until a frame loads. Each draw picks the due frame in beforeDraw, then afterDraw builds
 * the overlay matrix and uploads it with the texture. Viewport fitting runs once and again
 * whenever the renderer reports a size change, ending in computeOffsets.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class FrameSequenceEffect extends BaseFilter {

    protected static final String TAG = "c";

    protected boolean loop;
    private ArrayList<String> frameNames;
    /**
     * Set to -1 by initFrames so the first reported index always loads.
     */
    private int frameIndex;
    private FrameTimer timer;
    private int cValueLocation;
    private int sTextureLocation;
    private int overlayMatrixLocation;
    private int transparentTexture;
    protected float[] mvpMatrix = new float[16];
    protected float[] offsetMatrix = new float[16];
    private int currentTexture = -1;
    /**
     * Pixel size of the first frame, or 600 by 600 when it cannot be read.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Factor passed to computeMatrix; 1 until updateViewport fits the bitmap to the viewport.
     */
    private float scaleFactor;
    /**
     * Scale value stored under the last frame name; draw passes its inverse to the renderer when
     * mirrored.
     */
    private float texelScale = 1.0f;
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;
    /**
     * Swaps bitmap width and height in the fitting and adds a quarter turn to the overlay.
     */
    protected boolean mirrored = false;
    protected final int frameRate = 20;
    protected Viewport viewport = new Viewport();
    private boolean sizeComputed;
    private int frameCount = 0;

    FrameSequenceEffect(GlContext glContext, int filterType) {
        super(glContext, filterType, 18, DrawPhase.POST_DRAW);
    }

    FrameSequenceEffect(GlContext glContext, int filterType, int programId) {
        super(glContext, filterType, programId, DrawPhase.POST_DRAW);
    }

    @Override
    public void init(boolean drawOriginal) {
        super.init(drawOriginal);
        frameNames = getFrameType().getFrameNames();
        // frameNames must be set first, since fetchUniformLocations reads its first and last
        // entries.
        fetchUniformLocations();
        initFrames();
        scaleFactor = 1.0f;
        transparentTexture = GlUtil.loadResourceTexture(R.drawable.transparent_texture);
        currentTexture = transparentTexture;
        // The timer only exists after initFrames, so it is started last.
        timer.start(startTime);
    }

    @Override
    public long getDuration() {
        // frameCount over frameRate times 1,000,000: 21 names give 20 frames and 1,000,000; -1
        // when there are no frames.
        if (frameCount > 0) {
            return (long) (frameCount / (float) frameRate * 1000000);
        }
        return -1;
    }

    protected void initFrames() {
        // The last name is excluded because it holds the scale value, not a frame.
        frameCount = frameNames.size() - 1;
        frameIndex = -1;
        timer = FrameTimer.create(frameRate);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texCoordBuffer, int sourceTexture, int texCoordStride) {

        beforeDraw();
        applyTransform(mvpMatrix);
        glRenderer.drawQuad(program, modelMatrix, vertexBuffer, vertexCount, texMatrix, texCoordBuffer, sourceTexture,
                texCoordStride);
        if (mirrored) {
            // With texelScale 2, a mirrored overlay sets 0.5 and an unmirrored one 2.
            glRenderer.setScale(1.0f / texelScale);
        } else {
            glRenderer.setScale(texelScale);
        }
        afterDraw();
        glRenderer.endDraw(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
    }

    @Override
    protected void fetchUniformLocations() {
        cValueLocation = GlUtil.getUniformLocation(program.handle, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(program.handle, "sTexture0");
        overlayMatrixLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix");
        texelScale = AssetLoader.loadFloatFrom(AssetLoader.getThemesPath(), frameNames.get(frameNames.size() - 1));
        try {
            Bitmap bmp = AssetLoader.loadBitmapFrom(AssetLoader.getThemesPath(), frameNames.get(0));
            bitmapWidth = bmp.getWidth();
            bitmapHeight = bmp.getHeight();
            // Only the size is kept, so the bitmap is recycled at once.
            bmp.recycle();
        } catch (Exception e) {
            bitmapWidth = bitmapHeight = 600;
            e.printStackTrace();
        }
    }

    @Override
    protected void afterDraw() {
        computeMatrices();
        GlUtil.setUniformFloat(cValueLocation, 1f);
        GlUtil.bindTexture(1, sTextureLocation, currentTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(overlayMatrixLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    public void release() {
        // Resets the renderer scale that draw changed, then frees the frame and transparent
        // textures.
        glRenderer.setScale(1.0f);
        if (currentTexture >= 0) {
            GlUtil.deleteTexture(currentTexture);
            currentTexture = -1;
        }
        if (transparentTexture >= 0) {
            GlUtil.deleteTexture(transparentTexture);
            transparentTexture = -1;
        }
        super.release();
    }

    @Override
    protected void beforeDraw() {
        loadFrame();
    }

    private void loadFrame() {
        long index = timer.takeNewFrameIndex();
        // Loads when the timer reports an index. A non-looping sequence finishes once the index
        // reaches frameCount.
        if (index > -1) {
            if (index >= frameCount && !loop) {
                renderType.finish();
                return;
            }
            // Looping wraps with a modulo: with 20 frames, index 27 shows frame 7.
            int frameIndex = (int) (index % frameCount);
            if (frameIndex != this.frameIndex) {
                this.frameIndex = frameIndex;
                try {
                    // The previous frame is freed unless it is the shared transparent texture; any
                    // load failure shows the transparent texture instead.
                    if (currentTexture >= 0 && currentTexture != transparentTexture) {
                        GlUtil.deleteTexture(currentTexture);
                    }
                    currentTexture = AssetLoader.loadInt(AssetLoader.getThemesPath(),
                            frameNames.get(this.frameIndex));
                } catch (Exception e) {
                    currentTexture = transparentTexture;
                }
            }
        }
    }

    protected abstract FrameSequence getFrameType();

    protected void computeMatrices() {
        updateViewport();
        glRenderer.computeMatrix(scaleFactor, orientation, mvpMatrix);
        // When mirrored the translated matrix is also rotated by about pi/2 radians; otherwise it
        // is copied unchanged.
        GlMatrix.translate(mvpMatrix, offsetMatrix, offsetX, offsetY);
        if (mirrored) {
            GlMatrix.rotate(offsetMatrix, mvpMatrix, 1.570795f);
        } else {
            GlMatrix.copy(offsetMatrix, mvpMatrix);
        }
    }

    /**
     * Hook called after the source size is set and before target size and factors, so overrides
     * see only the viewport size fresh.
     */
    protected void onViewportReady() {
    }

    /**
     * Called last in each fit, once the Viewport holds source size, target size and factors.
     */
    protected abstract void computeOffsets(Viewport viewport);

    private void updateViewport() {
        if (!sizeComputed || glRenderer.isSizeChanged()) {
            sizeComputed = true;
            Rect viewport = glRenderer.getViewport();
            int viewportWidth = viewport.right;
            int viewportHeight = viewport.bottom;

            this.viewport.setSourceSize(viewportWidth, viewportHeight);

            onViewportReady();

            float ratioX;
            float ratioY;
            // Mirrored compares against the bitmap turned sideways, so width and height trade
            // places.
            if (mirrored) {
                ratioX = (float) viewportWidth / (float) bitmapHeight;
                ratioY = (float) viewportHeight / (float) bitmapWidth;
                this.viewport.setTargetSize(bitmapHeight, bitmapWidth);
            } else {
                ratioX = (float) viewportWidth / (float) bitmapWidth;
                ratioY = (float) viewportHeight / (float) bitmapHeight;
                this.viewport.setTargetSize(bitmapWidth, bitmapHeight);
            }

            // Ratios stay in order only when rotated and ratioX is the smaller one
            if (!orientation.isRotated() || !(ratioX < ratioY)) {
                float temp = ratioX;
                ratioX = ratioY;
                ratioY = temp;
            }
            // Example: viewport 1080 by 1920, bitmap 600 by 600, not mirrored, not rotated: ratioX
            // 1.8 and ratioY 3.2 are swapped to 3.2 and 1.8, ratioY is not larger, so scaleFactor
            // is 1.8 / 3.2 = 0.5625.
            if (ratioY > ratioX) {
                scaleFactor = 1.0f;
            } else {
                scaleFactor = ratioY / ratioX;
            }
            // Argument order matters: ratioY is stored as scaleX and ratioX as scaleY.
            this.viewport.setScaleFactors(ratioY, ratioX, scaleFactor);

            computeOffsets(this.viewport);
        }
    }

    /**
     * Sizes and factors handed to computeOffsets(). Its setters are private, so only the enclosing
     * class fills it.
     */
    static class Viewport {
        int sourceWidth;
        int sourceHeight;
        int targetWidth;
        int targetHeight;
        /**
         * scaleFactor from the last fit; 1 or less for positive sizes.
         */
        float ratio;
        float scaleX;
        float scaleY;

        private void setSourceSize(int width, int height) {
            this.sourceWidth = width;
            this.sourceHeight = height;
        }

        private void setTargetSize(int width, int height) {
            this.targetWidth = width;
            this.targetHeight = height;
        }

        private void setScaleFactors(float scaleX, float scaleY, float ratio) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.ratio = ratio;
        }
    }
}
