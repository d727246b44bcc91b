/*
 * Loops the confetti frame sequence and, in afterDraw, feeds the shader a second overlay matrix
 * derived from the main MVP matrix. computeOffsets picks one of three helpers by orientation and
 * source shape, and onViewportReady sets mirrored from the orientation or from the surface's
 * aspect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.assets.FrameSequence;

class ConfettiFilter extends FrameSequenceEffect {
    /**
     * Target for the rotated MVP matrix, allocated once and reused on every afterDraw.
     */
    private final float[] overlayMatrix;
    private int overlayMvpLocation;

    ConfettiFilter(GlContext glContext) {
        super(glContext, 54, 31);
        loop = true;
        overlayMatrix = new float[16];
    }

    @Override
    protected FrameSequence getFrameType() {
        return FrameSequence.CONFETTI;
    }

    @Override
    protected void fetchUniformLocations() {
        super.fetchUniformLocations();
        overlayMvpLocation = GlUtil.getUniformLocation(program.handle, "uOverlayMVPMatrix2");
    }

    @Override
    protected void afterDraw() {
        super.afterDraw();
        GlMatrix.rotate(mvpMatrix, overlayMatrix, 3.14159f);
        GlUtil.setUniformMatrix4fv(overlayMvpLocation, 1, false, overlayMatrix, 0);
    }

    @Override
    protected void computeOffsets(Viewport vp) {
        offsetX = offsetY = 0;
        if (orientation.isVertical()) {
            if (!orientation.isFlipped()) {
                computeOffsetYMin(vp);
            } else {
                computeOffsetYMax(vp);
                offsetY = -offsetY;
            }
        } else if(!orientation.isMirrored()){
            // Horizontal with a portrait source: the offset from computeOffsetYMin is moved onto
            // the x axis, where negating it makes it non-negative.
            if(vp.sourceWidth<vp.sourceHeight) {
                computeOffsetYMin(vp);
                offsetX = -offsetY;
                offsetY = 0;
            } else {
                computeOffsetYAlt(vp);
            }
        }
    }

    @Override
    protected void onViewportReady() {
        if (orientation.isVertical()) {
            mirrored = orientation.isFlipped();
        } else {
            final Rect surfaceBounds = glRenderer.getSurfaceBounds();
            // The 1f factor forces float division: right 1920 over bottom 1080 gives 1.78, so
            // mirrored is true, while integer division would give 1.
            mirrored = (1f * surfaceBounds.right / surfaceBounds.bottom) > 1.5f;
        }

    }

    /**
     * Uses the longer source side against targetWidth and the smaller scale; with g=1920,
     * targetWidth 1080, scales 1.5 and 2 and ratio 1, offsetY is -|1920-1620|/1920, about -0.156.
     */
    private void computeOffsetYMin(Viewport vp) {
        float g = vp.sourceHeight, m = vp.targetWidth,
                a = Math.min(vp.scaleX,vp.scaleY);
        if(vp.sourceWidth>vp.sourceHeight){
            g = vp.sourceWidth;
        }
        offsetY = -Math.abs((g - m * a * vp.ratio)/g);
    }

    /**
     * Same as computeOffsetYMin but with the larger scale; the result is never positive.
     */
    private void computeOffsetYMax(Viewport vp) {
        float g = vp.sourceHeight, m = vp.targetWidth,
                a = Math.max(vp.scaleX,vp.scaleY);
        if(vp.sourceWidth>vp.sourceHeight){
            g = vp.sourceWidth;
        }
        offsetY = -Math.abs((g - m * a * vp.ratio)/g);
    }

    /**
     * Uses the shorter source side against targetHeight and the larger scale, again leaving
     * offsetY at zero or below.
     */
    private void computeOffsetYAlt(Viewport vp) {
        float g = vp.sourceWidth, m = vp.targetHeight,
                a = Math.max(vp.scaleX,vp.scaleY);
        if(vp.sourceWidth>vp.sourceHeight){
            g = vp.sourceHeight;
        }
        offsetY = -Math.abs((g - m * a * vp.ratio)/g);
    }

    @Override
    public long getDuration() {
        return -1;
    }
}
