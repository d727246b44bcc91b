/*
 * Renders the source frame through a shader that also samples four textures from a TextureRing,
 * bound to samplers sTexture0 to sTexture3. init looks up these samplers and the overlay matrix
 * uniform, and gives the ring a transparent placeholder texture. Each draw builds an overlay
 * matrix from the orientation, binds the ring's textures and renders. Only after rendering does it
 * capture the current source texture into the ring, so the shader sees frames from earlier draws.
 * A visibility change resets the ring, and release frees the ring and the placeholder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.TextureRing;

import java.nio.FloatBuffer;

class MultiFrameBlendFilter extends BaseFilter {
    private static final String TAG = ViewportFilter.class.getSimpleName();

    private final float[] overlayMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private int overlayMvpHandle;
    private int overlayTextureId;

    private int[] samplerHandles = new int[4];

    private TextureRing frameRing = new TextureRing(4, true);

    MultiFrameBlendFilter(GlContext glContext) {
        super(glContext, 15, 13, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean initialized) {
        super.init(initialized);
        for (int i = 0; i < 4; i++) {
            samplerHandles[i] = GlUtil.getUniformLocation(program.programId, "sTexture" + i);
        }
        overlayMvpHandle = GlUtil.getUniformLocation(program.programId, "uOverlayMVPMatrix");

        try {
            // If loading fails, the error is printed and the ring gets no placeholder texture.
            overlayTextureId = GlUtil.loadTexture(R.drawable.transparent_texture);
            frameRing.setPlaceholderTexture(overlayTextureId);
        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxOffset, int vtxCount, float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {
        applyTransform(mvpMatrix);
        glRenderer.prepareDraw(program, mvpMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);
        applyUniforms(mvpMatrix, texMatrix);

        glRenderer.drawFrame(program, frameGeometry.fbo, frameGeometry.texture);

        frameRing.capture(sourceTexture, texMatrix, mvpMatrix);

        glRenderer.restoreState();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Runs on both hiding and showing, because the visible flag is not checked.
        frameRing.reset();
    }

    @Override
    public void release() {
        super.release();
        frameRing.release();
        GlUtil.deleteTexture(overlayTextureId);
    }

    private void applyUniforms(float[] mvpMatrix, float[] texMatrix) {
        // Both branches write overlayMatrix, which is uploaded next. Fixed-aspect orientations
        // only rotate, while the others also scale by an aspect ratio read from the texture
        // matrix.
        if (orientation.isFixedAspect()) {
            buildOrientationMatrix(mvpMatrix);
        } else {
            buildFlipMatrix(mvpMatrix, texMatrix);
        }

        GlUtil.setUniformMatrix4fv(overlayMvpHandle, 1, false, overlayMatrix, 0);

        int index = 0;
        // The ring's textures go to units 1 upward and are paired with samplerHandles by position,
        // so the ring must yield at most four ids.
        for (int texture : frameRing.getTextures()) {
            GlUtil.bindTexture(index + 1, samplerHandles[index], texture, GlContext.TextureWrap.CLAMP_TO_EDGE);
            index++;
        }
    }

    /**
     * The angles are close to π (3.14159) and π/2 (1.570795). When flipped, the matrix is turned
     * by π with argument 0, then by 0 if portrait and mirrored agree or π/2 if not. Otherwise it
     * is copied, then turned by π if they agree or π/2 if not.
     */
    private float[] buildOrientationMatrix(float[] mvpMatrix) {
        float rotationAngle;
        int flipDirection;

        if (orientation.isFlipped()) {
            rotationAngle = (orientation.isPortrait() == orientation.isMirrored()) ? 0.0f : 1.570795f;
            flipDirection = 0;
            GlMatrix.rotate(mvpMatrix, rotationMatrix, 3.14159f, flipDirection);
        } else {
            rotationAngle = (orientation.isPortrait() == orientation.isMirrored()) ? 3.14159f : 1.570795f;
            GlMatrix.copy(mvpMatrix, rotationMatrix);
        }

        return GlMatrix.rotate(rotationMatrix, overlayMatrix, rotationAngle, 2);
    }

    /**
     * Portrait reads the ratio texMatrix[4]/texMatrix[1] and landscape reads
     * texMatrix[5]/texMatrix[0]. A ratio of magnitude at least 0.9 scales y by it, and a smaller
     * one scales x by its inverse, so 0.5 scales x by 2. Portrait then turns by about π only.
     * Landscape turns by about π/2, then by π with argument 1 or 0 depending on the scale branch
     * taken.
     */
    private void buildFlipMatrix(float[] mvpMatrix, float[] texMatrix) {
        float rotationAngle;
        int flipDirection;

        if (orientation.isPortrait()) {
            float videoRatio = texMatrix[4] / texMatrix[1];
            if (Math.abs(videoRatio) >= 0.9f) {
                GlMatrix.scale(mvpMatrix, tempMatrix, 1.0f, videoRatio);
            } else {
                GlMatrix.scale(mvpMatrix, tempMatrix, 1.0f / videoRatio, 1.0f);
            }
            rotationAngle = 3.14159f;
            flipDirection = -1;
        } else {
            float videoRatio = texMatrix[5] / texMatrix[0];
            if (Math.abs(videoRatio) >= 0.9f) {
                GlMatrix.scale(mvpMatrix, tempMatrix, 1.0f, videoRatio);
                flipDirection = 1;
            } else {
                GlMatrix.scale(mvpMatrix, tempMatrix, 1.0f / videoRatio, 1.0f);
                flipDirection = 0;
            }
            rotationAngle = 1.570795f;
        }

        GlMatrix.rotate(tempMatrix, rotationMatrix, rotationAngle, 2);

        if (flipDirection >= 0) {
            GlMatrix.rotate(rotationMatrix, overlayMatrix, 3.14159f, flipDirection);
        } else {
            GlMatrix.copy(rotationMatrix, overlayMatrix);
        }
    }
}
