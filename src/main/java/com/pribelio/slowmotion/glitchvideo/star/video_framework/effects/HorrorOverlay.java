package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlHelper;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;

import java.nio.FloatBuffer;

/**
 * A simple horror like effect drawn with an overlay texture.
 */
class HorrorOverlay extends Filter2 {
    /* shader locations */
    private int overlayTexture;
    private int valueLocation;
    private int textureLocation;
    private int matrixLocation;

    /* matrices */
    private final float[] mvpMatrix7 = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] projMatrix = new float[16];

    /* animation parameters */
    private int phase = 0;
    /**
     * The effect starts with value at 1 and alternates between 1 and 0.
     */
    private float value = 1f;
    private final FrameTimer trigger = FrameTimer.ofFrameRate(25);

    HorrorOverlay(RenderContext renderContext) {
        super(renderContext, 26, 18, DrawStage.POST_DRAW);
    }

    /*
     * Loads the shader programs and initializes the required fields and locations.
     */
    @Override
    public void loadProgram(boolean textureTargetExternal) {
        super.loadProgram(textureTargetExternal);
        // These locations are read from program.programId, so they need super.loadProgram to run
        // first.
        valueLocation = GlHelper.getUniformLocation(program.programId, "cValue");
        // get locations.
        textureLocation = GlHelper.getUniformLocation(program.programId, "sTexture0");
        matrixLocation = GlHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        // load textures.
        overlayTexture = GlHelper.loadTexture(R.drawable.horror);
    }


    /*
     * Draws the effect.
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int texGenMode, int coordsPerVertex) {
        // update the value
        onBeforeDraw();
        // apply the transform
        applyTransform(mvpMatrix);
        // The filter's own mesh buffers are drawn here. The vertexBuffer and texBuffer passed in
        // are ignored.
        glState.draw(program, this.mvpMatrix, mesh.vertices, vertexCount,
                texMatrix, mesh.texCoords, texGenMode, coordsPerVertex);
        // bindDrawState rebuilds mvpMatrix7 from the current orientation on every frame before the
        // indexed draw.
        bindDrawState();
        // draw the indices
        glState.drawIndexed(program, mesh.indexCount, mesh.indices);
    }

    /*
     * Binds program, including texture units and uniforms (per program data).
     */
    @Override
    protected void bindDrawState() {
        // Build the overlay matrix
        glState.buildMatrix(1.0f, orientation, mvpMatrix7);
        // Apply value
        GlHelper.setUniform1f(valueLocation, value);
        // Assign the texture ID (from texture unit 1) to the fragment shader texture variable.
        GlHelper.bindTexture(1, textureLocation, overlayTexture, RenderContext.WrapMode.CLAMP_TO_EDGE);
        // pass the overlay matrix
        GlHelper.setUniformMatrix4(matrixLocation, 1, false, this.mvpMatrix7, 0);
    }

    /*
     * Called before the draw call. Updates the value.
     */
    @Override
    protected void onBeforeDraw() {
        /* toggle the value on every other trigger */
        if (trigger.tickIfDue()) {
            // The value flips only on every second due tick. Starting at value 1 and phase 0,
            // ticks 1 to 4 give the values 0, 0, 1, 1.
            if (phase == 0) {   // toggle
                value = 1 - value;
                phase = 1;
            } else              // skip
                phase = 0;
        }
    }
}
