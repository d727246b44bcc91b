/*
 * Draws a MediaItem's bitmap as a textured overlay and, for callout items, also draws a frame
 * texture into the item's callout rectangle. setMedia must run first. It releases old textures,
 * loads the media texture, prepares callout frames, initialises the program and stores the current
 * viewport. For a callout with several frames, each draw first advances to the FrameTimer's frame.
 * It then renders the callout, then the media, each into a viewport placed over the item, and
 * resets the viewport. Texture ids are shared by setMedia, beforeDraw and release, and -1 means
 * none is held.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;
import android.graphics.RectF;

import com.globaldelight.multimedia.media.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.AssetLoader;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.CalloutType;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class AnimatedMediaFilter extends BaseFilter {
    private static final String TAG = "bi";
    private int mediaTexture = -1;
    private int frameTexture = -1;
    private int textureHandle;

    private MediaItem mediaItem;
    private Rect bounds;
    /**
     * The cached scale and size start at 999 and -1, so the first draw's comparison differs unless
     * the item reports exactly those values.
     */
    private float lastScale = 999;
    private float lastWidth = -1;
    private float lastHeight = -1;

    private FrameTimer frameTimer;
    private int frameCount = 0;
    private int currentIndex;

    protected ArrayList<String> frameNames;
    protected final int frameRate = 24;
    protected boolean restart = true;

    AnimatedMediaFilter(GlContext glContext) {
        super(glContext, 201, 0, DrawPhase.POST_DRAW);
    }

    /**
     * Needs frameNames loaded. With two or more names, a FrameTimer started at startTime drives
     * frame changes in beforeDraw. With one name, the single frame is rendered here once and no
     * timer is kept. frameCount is one less than the name count and serves as the modulus in
     * beforeDraw, so five names give 4.
     */
    protected void setupFrames() {
        frameTimer = null;
        frameCount = frameNames.size() - 1;
        currentIndex = 0;
        if (frameNames.size() > 1) {
            frameTimer = FrameTimer.create(frameRate);
            frameTimer.setStartTime(startTime);
            frameTimer.getElapsedFrames(false);
        } else {
            loadFrameTexture();
        }
    }

    /**
     * Only drops the item reference, so draw returns at once, but the textures stay allocated
     * until release().
     */
    public void releaseMedia() {
        mediaItem = null;
    }

    /**
     * A GL error is printed rather than thrown, so the caller continues with whatever id
     * createTexture returned.
     */
    private void loadMediaTexture() {
        mediaTexture = GlUtil.createTexture(mediaItem.createBitmap(AssetLoader.getTextPath()));
        try {
            GlUtil.checkGlError("Error, loading texture");
        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null item is ignored and the current one is kept. When a media texture is held, release()
     * runs first and also deletes the frame texture before the new item's resources are created.
     */
    public void setMedia(MediaItem mediaItem) {
        if (mediaItem == null)
            return;

        if (mediaTexture > -1)
            release();

        this.mediaItem = mediaItem;

        if(this.mediaItem.isCallout()) {
            loadFrameNames();
            setupFrames();
        }


        loadMediaTexture();

        try {
            // If program setup throws, the catch below skips the textureHandle lookup and the
            // bounds and canvas size setup for this item.
            super.init(false);
            textureHandle = GlUtil.getUniformLocation(program.programId, "sTexture");
            try {
                GlUtil.checkGlError("Error, texture handle");
            } catch (GlException e) {
                e.printStackTrace();
            }

            // The viewport at setup time is the rectangle draw restores after drawing.
            bounds = glRenderer.getViewport();
            mediaItem.setCanvasSize(bounds.width(), bounds.height());
        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    public void loadFrameNames() {

        if(mediaItem.isCallout()) {
            frameNames = CalloutType.fromCode(mediaItem.getCalloutCode()).getFileNames();
        }
    }

    /**
     * Renders the name at currentIndex into a new frameTexture, using the item's scale and a
     * callout size truncated to whole pixels. The previous id is overwritten, so beforeDraw
     * deletes it first.
     */
    private void loadFrameTexture() {

        if(mediaItem.isCallout()) {
            CalloutType.fromCode(mediaItem.getCalloutCode());
            frameTexture = AssetLoader.renderEffect(frameNames.get(currentIndex), mediaItem.getScale(), (int)mediaItem.getCalloutWidth(), (int)mediaItem.getCalloutHeight(), null);

            try {
                GlUtil.checkGlError("Error, loading texture");
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        // Resetting both ids to -1 lets setMedia and beforeDraw tell that no texture is held.
        super.release();
        GlUtil.deleteTexture(mediaTexture);
        GlUtil.deleteTexture(frameTexture);
        mediaTexture = -1;
        frameTexture = -1;
    }

    @Override
    public void draw(final float[] mvpMatrix, FloatBuffer vtxBuffer, final int vtxOffset, int vtxCount, final float[] texMatrix, FloatBuffer texBuffer, final int sourceTexture, int texStride) {
        if (mediaItem == null)
            return;

        beforeDraw();

        if ((lastScale != mediaItem.getScale()) || (lastWidth != mediaItem.getWidth()) || (lastHeight != mediaItem.getHeight())) {
            mediaItem.getWidth();
            bounds.width();
            mediaItem.getHeight();
            bounds.height();

            lastScale = mediaItem.getScale();
            lastWidth = mediaItem.getWidth();
            lastHeight = mediaItem.getHeight();
        }

        rotation = 0.0f;

        applyTransform(mvpMatrix);

        if (mediaItem.isCallout()) {
            glRenderer.prepareDraw(program, modelMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);
            GlUtil.bindTexture(1, textureHandle, frameTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
            RectF frameRect = mediaItem.getCalloutRect();
            glRenderer.setViewportSize((int)frameRect.width(),(int) frameRect.height());
            // GL viewports count y from the bottom, so the rectangle's bottom edge is flipped
            // against the canvas height: a canvas of 1920 and a bottom of 600 give origin y 1320.
            glRenderer.setViewportOrigin((int)(frameRect.left), (int)(mediaItem.getCanvasHeight()-frameRect.bottom), false);
            glRenderer.drawOverlay(program, frameGeometry.fbo, frameGeometry.texture);
        }

        if (frameTexture == mediaTexture) {
            loadMediaTexture();
        }
        glRenderer.prepareDraw(program, modelMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);
        GlUtil.bindTexture(1, textureHandle, mediaTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        glRenderer.setViewportSize((int)mediaItem.getWidth(), (int)mediaItem.getHeight());
        // The same bottom-up flip applies to the item box: canvas height 1920, y 100 and height
        // 200 put the origin at y 1620.
        glRenderer.setViewportOrigin((int)mediaItem.getX(), (int)(mediaItem.getCanvasHeight()-mediaItem.getY()-mediaItem.getHeight()), false);
        glRenderer.drawOverlay(program, frameGeometry.fbo, frameGeometry.texture);

        // Restore the renderer's viewport
        if (glRenderer.hasViewportChanged()) {
            // A viewport change reported by the renderer replaces the stored bounds, so the
            // restore below uses the latest size.
            bounds = glRenderer.getViewport();
            glRenderer.clearViewportChanged();
        }
        glRenderer.setViewportSize(bounds.width(), bounds.height());
        glRenderer.setViewportOrigin(bounds.left, bounds.top, false);
    }

    @Override
    protected void beforeDraw() {
        // Runs only with a timer and at least two frame names. The elapsed frame number is wrapped
        // by frameCount, so five names (frameCount 4) and 6 elapsed frames select index 2. A frame
        // is rebuilt when the number is positive, or while currentIndex is still 0, so frame 0
        // loads even before time has passed.
        if (frameTimer != null && frameCount > 0) {
            int frameIndex = frameTimer.getElapsedFrames(true);

            if (frameIndex > 0 || currentIndex == 0) {
                currentIndex = frameIndex % frameCount;
                if (frameTexture >= 0) GlUtil.deleteTexture(frameTexture);
                loadFrameTexture();
            }
        }
    }
}
