/*
 * Rebuilds the overlay matrix of AbstractFrameOverlay on every draw from the stored scale, the
 * viewport aspect, the renderer scale and the orientation. Subclasses set offsetX or offsetY to
 * pick an edge.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;

/**
 * Sizes a frame overlay to the viewport aspect, offsets it toward an edge, then applies the
 * orientation's rotation.
 */
abstract class AbstractTransformOverlay extends AbstractFrameOverlay {

    private static final String TAG2 = "e";

    /**
     * 0 means no translation on that axis; the sign picks which way.
     */
    protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;
    private final float[] productMatrix = new float[16];
    private final float[] factorMatrix = new float[16];
    private final float[] sizeVector = new float[3];
    private final boolean portrait;

    AbstractTransformOverlay(GlContext glContext, int filterType) {
        super(glContext, filterType);
        final Rect viewport = glRenderer.getViewport();
        // Portrait is fixed at construction from the viewport in use then.
        portrait = viewport.right < viewport.bottom;
    }

    @Override
    protected void updateMatrix() {
        final float viewportRatio = glRenderer.getAspect();

        GlMatrix.setIdentity(mvpMatrix);
        GlMatrix.setIdentity(productMatrix);
        GlMatrix.setIdentity(factorMatrix);

        // Height is scale divided or multiplied by the aspect, chosen by the portrait flag in full
        // screen and by rotation otherwise; with scale 1 and aspect 2 it is 0.5 or 2.
        if (glRenderer.isFullScreen()) {
            if (!portrait) {
                // landscape
                sizeVector[0] = 1.0f;
                sizeVector[1] = scale / viewportRatio;
                sizeVector[2] = 1.0f;
            } else {
                // portrait
                sizeVector[0] = 1.0f;
                sizeVector[1] = scale * viewportRatio;
                sizeVector[2] = 1.0f;
            }
        } else {
            if (orientation.isRotated()) {
                sizeVector[0] = 1.0f;
                sizeVector[1] = scale / viewportRatio;
                sizeVector[2] = 1.0f;
            } else {
                sizeVector[0] = 1.0f;
                sizeVector[1] = scale * viewportRatio;
                sizeVector[2] = 1.0f;
            }
        }

        float ofsx = 0f;
        float ofsy = 0f;

        // Offsets count back from the sized overlay: offsetY -1 with height 0.5 gives -0.5, and +1
        // gives 0.5.
        if (offsetX != 0) {
            if (offsetX > 0) {
                ofsx = offsetX - sizeVector[0];
            } else {
                ofsx = sizeVector[0] + offsetX;
            }
        }

        if (offsetY != 0) {
            if (offsetY > 0) {
                ofsy = offsetY - sizeVector[1];
            } else {
                ofsy = sizeVector[1] + offsetY;
            }
        }

        // Renderer scale is applied after the offsets, so it resizes the overlay without moving
        // it.
        sizeVector[0] *= glRenderer.getScaleX();
        sizeVector[1] *= glRenderer.getScaleY();

        if (!glRenderer.isFullScreen()) {
            // Negating both axes flips the overlay both ways for a mirrored, unrotated view
            // outside full screen.
            if (orientation.isMirrored() && !orientation.isRotated()) {
                sizeVector[0] *= -1;
                sizeVector[1] *= -1;
            }
        }

        // Composes the offset translation, the size scale and the orientation rotation, using
        // productMatrix and factorMatrix as scratch.
        GlMatrix.translate(productMatrix, mvpMatrix, ofsx, ofsy);
        GlMatrix.scale(sizeVector, factorMatrix);
        GlMatrix.multiply(mvpMatrix, factorMatrix, productMatrix);
        GlMatrix.setRotation(orientation.getRadians(), factorMatrix);
        GlMatrix.multiply(productMatrix, factorMatrix, mvpMatrix);
    }
}
