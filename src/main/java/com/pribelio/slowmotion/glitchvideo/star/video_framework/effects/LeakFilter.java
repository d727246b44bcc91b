/*
 * Post-draw effect that blends a bundled leak texture over the frame at a brightness that changes
 * on every draw. loadProgram looks up three uniform locations and loads the texture, and
 * releaseProgram deletes that texture along with the program. Each draw picks a new random
 * intensity and applies the shared transform. It then sets up vertices from the filter's own mesh
 * and builds a ±90 degree overlay matrix from the orientation. Last, it binds the uniforms and
 * texture and draws the indexed mesh.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.MatrixHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;

import java.nio.FloatBuffer;

class LeakFilter extends Filter2 {
    private int textureHandle;
    private int cValueHandle;
    private int leakTextureId;
    private int mvpMatrixHandle;
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] rotatedMatrix = new float[16];
    private final float[] identityMatrix = new float[16];

    private float intensity = 1.0f;

    LeakFilter(RenderContext glState) {
        // Texture slot 34, shader id 18 and POST_DRAW, so the non-pre-draw shader variant is
        // requested.
        super(glState, 34, 18, DrawStage.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean textureTargetExternal) {

        // Must come first, because the uniform lookups below read program.program, which
        // super.loadProgram replaces.
        super.loadProgram(textureTargetExternal);
        cValueHandle = GlHelper.getUniformLocation(program.program, "cValue");
        textureHandle = GlHelper.getUniformLocation(program.program, "sTexture0");
        mvpMatrixHandle = GlHelper.getUniformLocation(program.program, "uOverlayMVPMatrix");
        leakTextureId = GlHelper.loadTexture(R.drawable.leak_add_blend);
    }

    @Override
    public void draw(float[] mvpMatrix,
                     FloatBuffer vBuffer,
                     int vOffset,
                     int vStride,
                     float[] textureMatrix,
                     FloatBuffer tBuffer,
                     int tOffset,
                     int tStride) {
        onBeforeDraw();

        applyTransform(mvpMatrix);
        glState.prepareDraw(program,
                this.mvpMatrix,
                mesh.vertices,
                vStride,
                textureMatrix,
                mesh.texCoords,
                tOffset,
                tStride);

        // The overlay matrix is rebuilt from the current orientation on every frame, so
        // orientation must be set before the first draw.
        applyOverlayTransform();
        bindDrawState();
        glState.drawElements(program,
                mesh.indexCount,
                mesh.indices);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlHelper.deleteTexture(leakTextureId);
    }

    @Override
    protected void bindDrawState() {
        // The leak texture goes to texture unit 1, clamped at the edges, and the uniforms take the
        // values computed earlier in this draw.
        GlHelper.setUniform(cValueHandle, intensity);
        GlHelper.bindTexture(
                1,
                textureHandle,
                leakTextureId,
                RenderContext.WrapMode.CLAMP_TO_EDGE);

        GlHelper.setUniformMatrix(mvpMatrixHandle,
                1,
                false,
                overlayMvpMatrix,
                0);
    }

    @Override
    protected void onBeforeDraw() {
        // A random value in [0, 1) is mapped to [0.2, 1.0); for example 0.5 gives 0.8 * 0.5 + 0.2
        // = 0.6.
        intensity = (float) Math.random();
        intensity = 0.8f * intensity + 0.2f;
    }

    private void applyOverlayTransform() {
        // Both matrices are reset on each call, so rotations do not pile up across frames.
        MatrixHelper.setIdentity(identityMatrix);
        MatrixHelper.setIdentity(rotatedMatrix);
        // ANGLE_90 and ANGLE_270 count as landscape here and get a -90 degree turn (-1.570795
        // radians); ANGLE_0 and ANGLE_180 get +90.
        if (orientation.isLandscape()) {
            MatrixHelper.rotate(rotatedMatrix,
                    identityMatrix,
                    -Orientation.ANGLE_90.getAngleRadians());
            MatrixHelper.scale(new float[]{1f, 1f, 1f}, rotatedMatrix);
        } else {
            MatrixHelper.rotate(rotatedMatrix,
                    identityMatrix,
                    Orientation.ANGLE_90.getAngleRadians());
            MatrixHelper.scale(new float[]{1f, 1f, 1f}, rotatedMatrix);
        }

        MatrixHelper.multiply(identityMatrix,
                rotatedMatrix,
                overlayMvpMatrix);
    }
}
