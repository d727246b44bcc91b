/*
 * Base for particle filters. Each frame it draws the incoming frame, then drives a particle player
 * from a stream of typed actions with x/y positions. The stream comes either live from the shared
 * Playhead, with each action also recorded into the list kept in tag, or from a cursor that
 * replays that list. beforeDraw feeds elapsed time to the player, starts, moves or stops the
 * emitter by action type, and seeks the stream. updateSize keeps the player and the stream sized
 * to the current target.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video_framework.render.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.Playhead;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.engine.PlayerController;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.EffectParams;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.EffectParamsFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.y.d.PlaybackTimeline;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.timeline.TimelineCursor;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class TimedEffect extends BaseFilter {
    protected static final String TAG = "a";
    protected PlaybackTimeline timeline;
    protected int lastWidth;
    protected int lastHeight;
    protected Timeline frameList;
    protected long lastTimeMs;
    protected boolean emitting = false;
    protected PlayerController player;
    protected final FrameTimer frameTimer;

    TimedEffect(GlContext glContext, int filterType, ParticleEffectType particleType) {
        super(glContext, filterType, 1, DrawPhase.PRE_DRAW);
        EffectParams effectParams = EffectParamsFactory.create(particleType);
        player = new PlayerController(effectParams);
        frameTimer = FrameTimer.create(25);
    }

    @Override
    public void init(boolean firstInit) {
        super.init(firstInit);
        player.init();
        // With no recorded list yet, actions are read live from the Playhead and recorded into a
        // new list stored in tag. Otherwise the stored list is replayed through a TimelineCursor
        // and nothing is recorded.
        if (tag == null) {
            timeline = Playhead.getInstance();
            tag = new ArrayList();
            frameList = new Timeline((ArrayList) tag);
        } else {
            frameList = null;
            timeline = new TimelineCursor(new Timeline((ArrayList) tag));
        }
        updateSize();
        frameTimer.start(startTime);
        // Resets the reference point for elapsed time. On the first frame beforeDraw passes the
        // whole time the timer reports, for example 40 ms if it reports 40.
        lastTimeMs = 0L;
    }

    @Override
    public void draw(float[] viewProjection, FloatBuffer vertexBuf, int vertexOffset, int vertexCount,
                     float[] textureTransform, FloatBuffer textureBuf, int sourceTexture, int textureStride) {
        try {
            applyTransform(viewProjection);
            glRenderer.prepare(program, modelMatrix, vertexBuf, vertexCount, textureTransform, textureBuf, sourceTexture, textureStride);
            glRenderer.drawArrays(program, frameGeometry.firstVertex, frameGeometry.vertexCount);
            // Particles are advanced only after the frame itself has been drawn.
            beforeDraw();
        } catch (Exception e) {
        }
    }

    protected void pause() {
        emitting = false;
        player.stopEmitting();
    }

    protected void resume() {
        emitting = true;
        // In offscreen mode updateSize reads the output bounds instead of the view bounds, so the
        // size is refreshed before the emitter starts.
        if (orientation.isOffscreen()) {
            updateSize();
        }
        player.startEmitting(timeline.getX(), timeline.getY(), 10L);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (emitting) {
            pause();
        }
        // Becoming visible drops the current particles and switches to replaying the list in tag,
        // with recording off. Becoming hidden only stops emission.
        if (visible) {
            player.clear();
            timeline = new TimelineCursor(new Timeline((ArrayList) tag));
            frameList = null;
        }
    }

    @Override
    protected void beforeDraw() {
        long now = frameTimer.currentTimeMs();
        long animationTimeMs = now - lastTimeMs;
        // Clamped at 0 so that a timer reading lower than the previous one never sends a negative
        // step to the player.
        if (animationTimeMs < 0) {
            animationTimeMs = 0;
        }
        player.update(animationTimeMs);
        // When renderType is null, no extra frames are requested while particles animate.
        if (player.isAnimating() && renderType != null) {
            renderType.requestRender();
        }
        lastTimeMs = now;

        // Actions 1 and 2 start and move the emitter, 3 and 4 stop it
        switch (timeline.getType()) {
            case 1:
                // resume() runs only while emitting is false and pause() only while it is true, so
                // each stroke starts and stops the emitter once.
                if (!emitting) {
                    resume();
                }
                player.moveTo(timeline.getX(), timeline.getY());
                break;
            case 2:
                if (!emitting) {
                    resume();
                }
                player.moveTo(timeline.getX(), timeline.getY());
                break;
            case 3:
                if (emitting) {
                    pause();
                }
                break;
            case 4:
                if (emitting) {
                    pause();
                }
                break;
        }

        // frameList is set only in live mode, so points are stored only while recording, each with
        // its action type and lastTimeMs.
        if (frameList != null) {
            frameList.addPoint(timeline.getX(), timeline.getY(),
                    timeline.getType(), lastTimeMs);
        }

        timeline.seek(lastTimeMs);
    }

    protected void updateSize() {
        Rect size;
        if (orientation.isOffscreen()) {
            size = glRenderer.getOutputBounds();
        } else {
            size = glRenderer.getViewBounds();
        }

        // Width and height come from the Rect's right and bottom, and nothing is resized when both
        // match the last values. Both fields start at 0, so the first call resizes unless the
        // bounds are 0 by 0.
        if (lastWidth == size.right && lastHeight == size.bottom) {
            return;
        }

        player.setSize(size.right, size.bottom);
        timeline.onSizeChanged(size.right, size.bottom);

        lastWidth = size.right;
        lastHeight = size.bottom;
    }
}
