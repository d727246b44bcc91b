/*
 * Holds the state shared by overlay effects: a Filter2 stage that draws the source, an overlay
 * program from ShaderLibrary, the quad mesh, the angle and orientation, and an optional overlay
 * texture. Callers must call setStage before setup, because setup reads the stage's draw stage to
 * pick the program and to seed preDraw, and it asks the stage to load its own program. Subclasses
 * implement draw by combining stage.draw with their own passes. They extend takeProgress to delete
 * their textures.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.effects2;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.ShaderLibrary;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.effects.Filter2;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlException;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.GlFrame;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.Mesh;
import com.pribelio.slowmotion.glitchvideo.star.video_framework.gl.RenderContext;

import java.nio.FloatBuffer;

public abstract class GlEffect {
    private static final String EMPTY2 = "";
    protected final int passType;
    protected final RenderContext glContext;
    protected Orientation angle;
    protected Mesh renderState;
    protected Filter2 stage;
    protected GlFrame frame;
    protected boolean preDraw;
    /**
     * -1 means no overlay; subclass draw methods bind and clear it only when it is above -1.
     */
    int overlay = -1;
    /**
     * Rotation in degrees; subclasses treat 90 and 270 as sideways when setting the flip and
     * binding the overlay.
     */
    int orientation;

    public GlEffect(int passType, RenderContext glContext) {
        this.passType = passType;
        this.glContext = glContext;
        renderState = Mesh.createQuad();
        angle = Orientation.ANGLE_0;
    }

    public void setStage(Filter2 stage) {
        this.stage = stage;
    }

    public void setAngle(Orientation angle) {
        this.angle = angle;
    }

    /**
     * Only the overlay id is stored; width and height are not used.
     */
    public void setOverlay(int overlay, int width, int height) {
        this.overlay = overlay;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    // Releases the previous program, then obtains and activates the effect's shader program.
    public boolean setup() {
        takeProgress();
        // This is true in the PRE_DRAW stage. Otherwise subclasses read false as a first draw that
        // must run the stage on its own before the effect pass.
        preDraw = stage.getDrawStage() == Filter2.DrawStage.PRE_DRAW;
        frame = ShaderLibrary.getInstance().getOverlayProgram(passType, stage.getDrawStage() == Filter2.DrawStage.PRE_DRAW);
        try {
            stage.loadProgram(true);
            // Keeps the frame returned by useProgram in place of the one from the library.
            frame = RenderContext.useProgram(frame);
            return true;
        } catch (GlException e){
            e.printStackTrace();
        }
        return false;
    }


    public void takeProgress() {
        if (frame != null) {
            // Clearing frame makes a second call do nothing here, so setup can call this first
            // without checking.
            RenderContext.releaseFrame(frame.program, frame.framebuffer, frame.texture);
            frame = null;
        }
    }

    public abstract void draw(float[] transform, FloatBuffer buffer, int offset,
                              int format, float[] texTransform,
                              FloatBuffer texBuffer, int texOffset, int texFormat,
                              boolean isVideo);

}
