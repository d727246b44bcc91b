/*
 * Draws an animated overlay that combines four loaded textures with the frame produced by an inner
 * render pass. prepare compiles the base program, then loads the textures and looks up uniform
 * locations on that program. Each draw advances a shared animation angle, builds transformMatrix
 * through one of several matrix builders, and uploads it with the textures in bindUniforms. The
 * preDraw flag decides whether the inner pass runs before or after this effect's own program. The
 * first draw call only runs the inner pass.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effect;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;

import java.nio.FloatBuffer;

/**
 * ScifiFilter.java
 */
class ScifiFilter extends GlEffect {
    private int overlayTexture4;
    private int wheelTexture;
    private int hexagonTexture;
    private int tmapTexture;

    private int texture0Location;
    private int texture3Location;
    private int overlay3MatrixLocation;
    private int overlay1MatrixLocation;
    private int tmLocation;

    private final float[] transformMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final float[] identityMatrix = new float[16];

    private float angle = 0;

    /**
     * A value of -1 means no frame time is recorded yet, so the first due frame adds no angle.
     */
    private long lastFrameTime = -1;

    /**
     * Set by buildFlippedMatrix and cleared by buildRotationMatrix, so each angle shift runs once
     * per switch between the two draw modes.
     */
    private boolean wasReset = false;
    private final FrameTimer frameTimer = FrameTimer.create(30);




    /**
     * @param context The shared GL context.
     */
    ScifiFilter(GlContext context) {
        super(406, context);
        GlMatrix.setIdentity(identityMatrix);
    }

    @Override
    public boolean prepare() {
        // loadTextures reads fbo.programId, so it only runs after the base prepare has succeeded.
        if (super.prepare()) {
            try {
                loadTextures();
                updateAnimation();
                frameTimer.start();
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
    public void draw(float[] mvpMatrix, FloatBuffer vertexData, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texData, int texOffset, int texStride,
                     boolean preDraw) {
        advanceTime();
        // On the very first call only the inner pass is drawn into the render target, and the
        // method returns before any scifi texture is bound.
        if (!initialized) {
            initialized = true;
            glContext.setRenderTarget(true,
                    rotationDegrees == 90 || rotationDegrees == 270);
            renderPass.draw(mvpMatrix, vertexData, vertexOffset, vertexStride, texMatrix, texData,
                    texOffset, texStride);
            glContext.restoreRenderTarget();
            return;
        }
        if (preDraw) {
            // transformMatrix must be built here because bindUniforms uploads it a few lines
            // later.
            buildRotationMatrix();
            glContext.setRenderTarget(true,
                    rotationDegrees == 90 || rotationDegrees == 270);
            // The inner pass is drawn into the target first, so this effect's program is drawn
            // after it, inside the overlay bracket when an overlay texture is set.
            renderPass.draw(mvpMatrix, vertexData, vertexOffset, vertexStride,
                    texMatrix, texData, texOffset, texStride);
            glContext.restoreRenderTarget();
            if (overlayTexture > -1) {
                glContext.beginOverlay(overlayTexture,
                        rotationDegrees == 90 || rotationDegrees == 270);
            }
            glContext.useProgram(fbo, frameGeometry.vertexBuffer, frameGeometry.texCoordBuffer,
                vertexStride, texStride);
            bindUniforms();
            glContext.drawProgram(fbo, frameGeometry.drawMode, frameGeometry.vertexCount);
            if (overlayTexture > -1) {
                glContext.endOverlay();
            }
        } else {
            // The returned array is ignored; the call matters only because it fills
            // transformMatrix before bindUniforms.
            selectMatrix();
            glContext.setRenderTarget(true,
                    rotationDegrees == 90 || rotationDegrees == 270);
            // The order is the reverse of the preDraw branch: this effect's program goes into the
            // render target first, and the inner pass is drawn afterwards.
            glContext.useProgram(fbo, frameGeometry.vertexBuffer, frameGeometry.texCoordBuffer,
                    vertexStride, texStride);
            bindUniforms();
            glContext.drawProgram(fbo, frameGeometry.drawMode, frameGeometry.vertexCount);
            glContext.restoreRenderTarget();
            if (overlayTexture > -1) {
                glContext.beginOverlay(overlayTexture,
                        rotationDegrees == 90 || rotationDegrees == 270);
            }
            renderPass.draw(mvpMatrix, vertexData, vertexOffset, vertexStride, texMatrix, texData,
                    texOffset, texStride);
            if (overlayTexture > -1) {
                glContext.endOverlay();
            }
        }
    }

    @Override
    public void releaseFbo() {
        // The four texture names stay in their fields after deletion; the next prepare reloads
        // them and overwrites them.
        super.releaseFbo();
        GlUtil.deleteTexture(overlayTexture4);
        GlUtil.deleteTexture(wheelTexture);
        GlUtil.deleteTexture(hexagonTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    private void loadTextures() throws GlException {
        // The wheel and hexagon images are loaded as transparent textures, while the overlay and
        // tmap images use the plain loader.
        overlayTexture4 = GlUtil.loadTexture(R.drawable.scifi_overlay);
        wheelTexture = GlUtil.loadTransparentTexture(R.drawable.scifi_wheel);
        hexagonTexture = GlUtil.loadTransparentTexture(R.drawable.scifi_hexagon);
        tmapTexture = GlUtil.loadTexture(R.drawable.scifi_tmap);

        // The uniform locations belong to the program in fbo, so they must be fetched again
        // whenever prepare builds a new program.
        tmLocation = GlUtil.getUniformLocation(fbo.programId, "sTextureTM");
        texture0Location = GlUtil.getUniformLocation(fbo.programId, "sTexture0");
        texture3Location = GlUtil.getUniformLocation(fbo.programId, "sTexture3");
        overlay3MatrixLocation = GlUtil.getUniformLocation(fbo.programId, "uOverlay3TextureMatrix");
        overlay1MatrixLocation = GlUtil.getUniformLocation(fbo.programId, "uOverlay1TextureMatrix");
    }

    private void bindUniforms() {
        // Textures use units 2, 5 and 6. Unit 5 gets the wheel image in landscape and the hexagon
        // image otherwise.
        GlUtil.bindTexture(2, texture0Location, overlayTexture4, GlContext.TextureWrap.LINEAR);
        if (rotation.isLandscape()) {
            GlUtil.bindTexture(5, texture3Location, wheelTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        } else {
            GlUtil.bindTexture(5, texture3Location, hexagonTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        }
        GlUtil.bindTexture(6, tmLocation, tmapTexture, GlContext.TextureWrap.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix(overlay3MatrixLocation, 1, false, transformMatrix, 0);
        // rotationMatrix and baseMatrix are shared scratch arrays. They are reset here after
        // transformMatrix has already been uploaded, so this overwrites nothing that is still
        // needed.
        GlMatrix.setIdentity(rotationMatrix);
        GlMatrix.setIdentity(baseMatrix);

        //Scaling the matrix
        GlMatrix.scale(rotation.isLandscape()
                ? new float[] {1f, 1f, 1f}
                : new float[] {1f, 1f, 1f}, rotationMatrix);
        // When rotation is not locked but is rotated, 1.570795 (close to π/2) is added to the
        // rotation angle.
        if (!rotation.isLocked() && rotation.isRotated()) {
            rotateMatrix(rotationMatrix, baseMatrix, rotation.getAngle() + 1.570795f);
        } else {
            rotateMatrix(rotationMatrix, baseMatrix, rotation.getAngle());
        }
        GlUtil.setUniformMatrix(overlay1MatrixLocation, 1, false, baseMatrix, 0);
    }

    private void updateAnimation() {
        advanceTime();
    }

    /**
     * Writes the input matrix multiplied by a rotation of the given angle into the output.
     *
     * @param input  The matrix to rotate.
     * @param output Receives the result.
     * @param alpha  The rotation angle.
     */
    public static void rotateMatrix(float[] input, float[] output, final float alpha) {
        GlMatrix.setIdentity(output);
        // A new 16-float scratch array is allocated on every call.
        float[] rotationMatrix = new float[16];
        GlMatrix.setRotation(alpha, rotationMatrix);
        GlMatrix.multiply(input, rotationMatrix, output);
    }

    /**
     * Writes the input matrix multiplied by a translation of (-x, -y) into the output.
     *
     * @param input  The matrix to translate.
     * @param output Receives the result.
     * @param x      The horizontal offset.
     * @param y      The vertical offset.
     */
    public static void translateMatrix(float[] input, float[] output, final float x,
                                   final float y) {
        // The offsets are negated, so translateMatrix(m, out, 0.7f, -0.5f) applies a translation
        // of (-0.7, 0.5, 0).
        float[] translateMatrix = new float[16];
        GlMatrix.setIdentity(translateMatrix);
        GlMatrix.setTranslation(
                new float[] {-x , -y, 0f},
                translateMatrix);
        GlMatrix.multiply(input, translateMatrix, output);
    }

    private void advanceTime() {
        // The angle only changes on frames that frameTimer reports as due. Between due frames,
        // draw leaves the angle unchanged.
        if (frameTimer.isFrameDue()) {
            if (lastFrameTime == -1) {
                lastFrameTime = System.currentTimeMillis();
            }
            final float millisDelta = 0.1f;
            // The angle grows by elapsed milliseconds × 0.1 / 33. For example, 66 ms gives 66 ×
            // 0.1 / 33 = 0.2, which is about 0.1 per 33 ms.
            angle += (System.currentTimeMillis() - lastFrameTime) * millisDelta / 33.0f;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    private float[] buildRotationMatrix() {
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(rotationMatrix);
        // This undoes the -3.14159 shift from buildFlippedMatrix. A full flip and return adds a
        // net 0.1 + 0.1 = 0.2 to the angle.
        if (wasReset) {
            wasReset = false;
            angle = angle + 3.14159f + 0.1f;
        }
        // When the context has a view rect, the matrix comes from the rect's shape and the
        // animated angle is not used.
        if (glContext.hasViewRect()) {
            buildRectMatrix();
        } else {
            buildTransformMatrix();
        }
        return transformMatrix;
    }

    private void buildTransformMatrix() {
        final float[] scaleVec = new float[] {1f, 1f, 1f};
        if (rotation.isLandscape()) {
            // Only landscape spins by the animated angle. In portrait, baseMatrix stays identity,
            // so the overlay is only translated.
            rotateMatrix(rotationMatrix, baseMatrix, angle);
            GlMatrix.scale(scaleVec, rotationMatrix);
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            translateMatrix(transformMatrix, rotationMatrix, 0.7f, -0.5f);
        } else {
            GlMatrix.scale(scaleVec, rotationMatrix);
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            translateMatrix(transformMatrix, rotationMatrix, 0.5f, -0.7f);
        }
        // The final transformMatrix is the translated matrix rotated by the rotation's angle.
        rotateMatrix(rotationMatrix, transformMatrix, rotation.getAngle());
    }

    private void buildRectMatrix() {
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(rotationMatrix);

        // A rect wider than tall takes the landscape offsets (-0.7, 0.5), and any other rect takes
        // (-0.5, 0.7).
        Rect rect = glContext.getViewRect();
        if (rect.width() > rect.height()) {
            GlMatrix.scale(
                    new float[] {1f, 1f, 1f},
                    rotationMatrix
            );
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            translateMatrix(transformMatrix, rotationMatrix, 0.7f, -0.5f);
        } else {
            GlMatrix.scale(
                    new float[] {1f, 1f, 1f},
                    rotationMatrix
            );
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            translateMatrix(transformMatrix, rotationMatrix, 0.5f, -0.7f);

        }
        // The translated rotationMatrix is passed to GlMatrix.copy together with transformMatrix,
        // the array that bindUniforms uploads.
        GlMatrix.copy(rotationMatrix, transformMatrix);
    }

    private float[] selectMatrix() {
        if (glContext.hasViewRect()) {
            return buildRotatedMatrix();
        } else {
            return buildFlippedMatrix();
        }
    }

    private float[] buildFlippedMatrix() {
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(rotationMatrix);
        // The shift of -3.14159 + 0.1 happens only on the first flipped draw after a preDraw draw.
        // wasReset blocks it from repeating.
        if (!wasReset) {
            angle = angle - 3.14159f + 0.1f;
            wasReset = true;
        }
        final float effectiveScaleX;
        final float effectiveScaleY;
        float translateX;
        float translateY;
        if (rotation.isLandscape()) {
            rotateMatrix(rotationMatrix, baseMatrix, angle);
            // The negative x factor mirrors the overlay. For example, with aspect ratio 1.5 and
            // scale 1, x = 1.5 × -3.7 = -5.55 and y = 3.7.
            float[] scaleVec = new float[] {glContext.getAspectRatio() * -3.7f, 3.7f, 1.0f};
            scaleVec[0] *= glContext.getScaleX();
            scaleVec[1] *= glContext.getScaleY();
            GlMatrix.scale(scaleVec, rotationMatrix);
            effectiveScaleX = glContext.getScaleX();
            effectiveScaleY = glContext.getScaleY();
            translateX = 0.7f * effectiveScaleX;
            translateY = 0.5f * effectiveScaleY;
        } else {
            // Portrait uses a fixed -3.14159 half turn instead of the animated angle. The X and Y
            // scales also swap their source axes.
            rotateMatrix(rotationMatrix, baseMatrix, -3.14159f);
            float[] scaleVec = new float[] {-3.7f, glContext.getAspectRatio() * 3.7f, 1.0f};
            scaleVec[0] *= glContext.getScaleY();
            scaleVec[1] *= glContext.getScaleX();
            GlMatrix.scale(scaleVec, rotationMatrix);
            effectiveScaleX = glContext.getScaleY();
            effectiveScaleY = glContext.getScaleX();
            // These offsets are scaled by the same swapped factors as the scale vector, and
            // translateMatrix applies them negated.
            translateX = 0.5f * effectiveScaleX;
            translateY = 0.7f * effectiveScaleY;
        }
        GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
        translateMatrix(transformMatrix, rotationMatrix, translateX, translateY);
        // As in buildTransformMatrix, the rotation's angle is applied last, and the result goes
        // into transformMatrix.
        rotateMatrix(rotationMatrix, transformMatrix, rotation.getAngle());
        return transformMatrix;
    }

    private float[] buildRotatedMatrix() {
        GlMatrix.setIdentity(baseMatrix);
        GlMatrix.setIdentity(rotationMatrix);
        // A fixed half turn is used, and the animated angle is ignored.
        rotateMatrix(rotationMatrix, baseMatrix, -3.14159f);

        Rect rect = glContext.getViewRect();
        if (rect.width() > rect.height()) {
            GlMatrix.scale(
                    new float[] {1f, 1f, 1f},
                    rotationMatrix
            );
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            // Unlike buildRectMatrix, both offsets are positive here, so translateMatrix applies
            // (-0.7, -0.5) for wide rects and (-0.5, -0.7) otherwise.
            translateMatrix(transformMatrix, rotationMatrix, 0.7f, 0.5f);
        } else {
            GlMatrix.scale(
                    new float[] {1f, 1f, 1f},
                    rotationMatrix
            );
            GlMatrix.multiply(baseMatrix, rotationMatrix, transformMatrix);
            translateMatrix(transformMatrix, rotationMatrix, 0.5f, 0.7f);
        
        }
        GlMatrix.copy(rotationMatrix, transformMatrix);
        return transformMatrix;
    }
}
