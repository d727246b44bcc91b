/*
 * Renders the source through a shader that samples three captured frames. It also uploads per-slot
 * weights (uKernel), a split table derived from the aspect ratio (uSplitKernel) and an orientation
 * code (uOrientation). The first draw after init or a visibility change fills the TextureRing with
 * two captures. After that, a FrameTimer decides when a new capture is pushed into one of three
 * slots. Uniforms are uploaded before drawing, so a capture shows up from the next draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlMatrix;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.TextureRing;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

class TripleFrameBlendFilter extends BaseFilter {
    @SuppressWarnings("unused")
    private static final String TAG = "bf";

    private final float[] overlayMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    /**
     * Aspect ratio the kernel was last built for. init sets it to 0, so the first applyUniforms
     * rebuilds the kernel for any non-zero ratio.
     */
    private float ratio;
    private int overlayMatrixHandle;
    private int overlayTextureId;
    private int kernelHandle;
    private int splitKernelHandle;
    private int orientationHandle;

    private int[] frameTextures = new int[3];
    /**
     * Weight per slot: 1 marks a slot holding a capture, and 0 marks the slot to be written next.
     */
    private float[] frameWeights = new float[3];
    private float[] kernel = new float[6];
    private int frameIndex = 1;
    private int frameStep = 1;
    private boolean firstFrame = true;

    private final FrameTimer timer = FrameTimer.create(1000L);

    private TextureRing frameRing = new TextureRing(3, false);

    private int[] samplerHandles = new int[3];

    TripleFrameBlendFilter(GlContext glContext) {
        super(glContext, 62, 34, DrawPhase.PRE_DRAW);
    }

    @Override
    public void init(boolean initialized) {
        super.init(initialized);
        ratio = 0.0f;

        for (int i = 0; i < 3; i++) {
            samplerHandles[i] = GlUtil.getUniformLocation(program.programId, "sTexture" + i);
        }
        overlayMatrixHandle = GlUtil.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        kernelHandle = GlUtil.getUniformLocation(program.programId, "uKernel");
        splitKernelHandle = GlUtil.getUniformLocation(program.programId, "uSplitKernel");
        orientationHandle = GlUtil.getUniformLocation(program.programId, "uOrientation");
        timer.setStartTime(startTime);

        try {
            overlayTextureId = GlUtil.loadTexture(R.drawable.transparent_texture);
            frameRing.setPlaceholderTexture(overlayTextureId);
        } catch (GlException e) {
            e.printStackTrace();
        }

        resetFrames();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vtxOffset, int vtxCount, float[] texMatrix, FloatBuffer texBuffer, int sourceTexture, int texStride) {
        applyTransform(mvpMatrix);
        glRenderer.prepareDraw(program, modelMatrix, vtxBuffer, vtxCount, texMatrix, texBuffer, sourceTexture, texStride);
        applyUniforms(mvpMatrix, texMatrix);

        glRenderer.drawFrame(program, frameGeometry.fbo, frameGeometry.texture);

        // The first draw fills slots instead of pushing, so the timer is first checked on the
        // second draw.
        if (firstFrame) {
            fillFrames(mvpMatrix, texMatrix, sourceTexture);
            firstFrame = false;
            return;
        }

        if (timer.shouldUpdate()) {
            pushFrame(mvpMatrix, texMatrix, sourceTexture);
        }
    }

    /**
     * Stores a capture with weight 1, then steps the index, reversing at 0 and 2, so slots run 1,
     * 2, 1, 0, 1, 2. From weights 1,0,0 at index 1, one push gives 1,1,0 at index 2, and the next
     * gives 1,0,1 at index 1.
     */
    private void pushFrame(float[] mvpMatrix, float[] texMatrix, int sourceTexture) {
        frameWeights[frameIndex] = 1.0f;
        frameTextures[frameIndex] = frameRing.capture(sourceTexture, texMatrix, mvpMatrix);

        // Walk the frame index back and forth between 0 and 2
        if (frameIndex >= 2) {
            frameStep = -1;
        }
        if (frameIndex <= 0) {
            frameStep = 1;
        }

        frameIndex += frameStep;
        frameIndex %= 3;

        frameWeights[frameIndex] = 0.0f;

        glRenderer.restoreState();
    }

    /**
     * Captures until the ring reports two frames, writing slots from 0 upward. From an empty ring
     * these are slots 0 and 1. Slot 1 is then zeroed and becomes the next target, leaving weights
     * 1,0,0.
     */
    private void fillFrames(float[] mvpMatrix, float[] texMatrix, int sourceTexture) {
        timer.shouldUpdate();

        int index = 0;
        while (frameRing.getCount() < 2) {
            frameWeights[index] = 1.0f;
            frameTextures[index] = frameRing.capture(sourceTexture, texMatrix, mvpMatrix);
            index++;
        }
        glRenderer.restoreState();

        frameWeights[1] = 0.0f;
        frameIndex = 1;
    }

    protected void applyUniforms(float[] mvpMatrix, float[] texMatrix) {
        // Fixed-aspect orientations use ratio 1, and others use -texMatrix[5]/texMatrix[0]. The
        // kernel is rebuilt only when this value changes.
        float ratioUV = orientation.isFixedAspect() ? 1.0f : -texMatrix[5] / texMatrix[0];
        if (ratio != ratioUV) {
            ratio = ratioUV;
            computeKernel();
        }

        // Fixed aspect gives 3 for mirrored portrait, 0 for mirrored landscape and 1 when not
        // mirrored. Other orientations give 1 for portrait and 0 for landscape.
        int orientation;
        if (this.orientation.isFixedAspect()) {
            buildOrientationMatrix(mvpMatrix);
            if (this.orientation.isMirrored()) {
                orientation = this.orientation.isPortrait() ? 3 : 0;
            } else {
                orientation = 1;
            }
        } else {
            buildFlipMatrix(mvpMatrix, texMatrix);
            orientation = this.orientation.isPortrait() ? 1 : 0;
        }

        GlUtil.setUniformMatrix4fv(overlayMatrixHandle, 1, false, overlayMatrix, 0);

        // A slot that has never received a capture still holds id 0.
        for (int i = 0; i < 3; i++) {
            GlUtil.bindTexture(i + 1, samplerHandles[i], frameTextures[i], GlContext.TextureWrap.CLAMP_TO_EDGE);
        }

        GlUtil.setUniform1fv(kernelHandle, 3, frameWeights, 0);
        GlUtil.setUniform1fv(splitKernelHandle, 6, kernel, 0);
        GlUtil.setUniform1i(orientationHandle, orientation);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        resetFrames();
        frameRing.reset();
    }

    private void resetFrames() {
        frameWeights[0] = frameWeights[1] = frameWeights[2] = 0.0f;
        frameIndex = 0;

        firstFrame = true;
    }

    @Override
    public void release() {
        super.release();
        frameRing.release();
        GlUtil.deleteTexture(overlayTextureId);
    }

    /**
     * Splits a centred span of width 1/ratio into thirds. offset, (1 - 1/ratio)/2, is the span's
     * left edge, and kernel[0] and kernel[1] are the third marks. For ratio 2, offset is 0.25, the
     * marks are 0.4167 and 0.5833, kernel[3] is 0.3333 and kernel[4] is 2. Ratios of 1 or less use
     * nearly the values the formula gives at exactly 1.
     */
    private void computeKernel() {
        if (ratio > 1.0f) {
            float invRatio = 1.f / ratio;

            float offset = ((ratio - 1.0f) / 2.0f) / ratio;

            float precompute = invRatio / 3.0f;

            kernel[0] = offset + precompute;
            kernel[1] = offset + 2.0f * precompute;
            kernel[2] = offset;
            kernel[3] = ratio * precompute;
            kernel[4] = ratio;
        } else {
            kernel[0] = 0.333f;
            kernel[1] = 0.6667f;
            kernel[2] = 0.0f;
            kernel[3] = kernel[0];
            kernel[4] = 1.0f;
        }
    }

    /**
     * When flipped, the matrix is turned by about π with argument 0, then by 0 if portrait and
     * mirrored agree or π/2 if not. When unflipped, it is copied, then turned by π if they agree
     * or π/2 if not.
     */
    private void buildOrientationMatrix(float[] mvpMatrix) {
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

        GlMatrix.rotate(rotationMatrix, overlayMatrix, rotationAngle, 2);
    }

    /**
     * An aspect ratio of magnitude at least 0.9 scales y, and a smaller one scales x by its
     * inverse. Portrait turns by about π only. Landscape turns by about π/2, then by π with
     * argument 1 or 0 depending on the scale branch.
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
