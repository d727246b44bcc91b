/*
 * Keeps the particles of one EffectParams and advances them each frame. update first emits at the
 * emitter's point while emitting. It then ages, moves and runs the updaters on each particle,
 * drops those past their duration and finally draws the rest. Initializers shape each new
 * particle, updaters change it over its life, and the palette and limits come from the params.
 * init must run on the GL thread first; until then update still simulates but draws nothing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects.engine;

import android.opengl.GLES20;

import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.EffectParams;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.initializer.Initializer;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.listener.SizeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.particle.updater.Updater;
import com.pribelio.slowmotion.glitchvideo.star.video.y.d.Particle;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Runs one particle effect: emits particles at the emitter while it is on, ages and updates them,
 * drops the dead ones and draws the rest as round points over the frame.
 */
public class PlayerController {

    /**
     * Positions go straight to clip space, so particle x and y are expected in -1..1; aSize is the
     * point's width in pixels.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aColor;\n"
                    + "attribute float aSize;\n"
                    + "varying vec4 vColor;\n"
                    + "void main() {\n"
                    + "    gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n"
                    + "    gl_PointSize = aSize;\n"
                    + "    vColor = aColor;\n"
                    + "}\n";

    /**
     * gl_PointCoord spans 0..1 across a point, and fragments whose squared distance from the
     * centre exceeds 0.25 (radius 0.5) are discarded, turning square points into discs.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec4 vColor;\n"
                    + "void main() {\n"
                    + "    vec2 d = gl_PointCoord - vec2(0.5);\n"
                    + "    if (dot(d, d) > 0.25) discard;\n"
                    + "    gl_FragColor = vColor;\n"
                    + "}\n";

    private final EffectParams params;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    private GlProgram program;
    private boolean emitting;
    private float emitterX;
    private float emitterY;
    private long emitInterval;
    private long sinceEmission;
    private float sizeScale = 1.0f;

    public PlayerController(EffectParams params) {
        this.params = params;
    }

    /**
     * Builds the point program; call on the GL thread.
     */
    public void init() {
        clear();
        program = GlContext.prepareProgram(new GlProgram(VERTEX_SHADER, FRAGMENT_SHADER));
    }

    /**
     * The drawing area in pixels; point sizes follow its short side (1080 = as given).
     */
    public void setSize(int width, int height) {
        int shortSide = Math.min(width, height);
        // E.g. 720 x 1280 gives 720 / 1080 = 0.67, so points shrink in proportion; a zero side
        // keeps 1.
        sizeScale = shortSide > 0 ? shortSide / 1080f : 1.0f;
        for (Updater updater : params.getUpdaters()) {
            if (updater instanceof SizeListener) {
                ((SizeListener) updater).onSizeChanged(width, height);
            }
        }
    }

    /**
     * Starts emitting at (x, y), one emission at once and then one every interval milliseconds.
     */
    public void startEmitting(float x, float y, long intervalMs) {
        emitting = true;
        emitterX = x;
        emitterY = y;
        // At least 1, because with an interval of 0 the catch-up loop in update would never end.
        emitInterval = Math.max(1, intervalMs);
        // Preloading a full interval makes the next update emit at once, whatever its elapsed
        // time.
        sinceEmission = emitInterval;
    }

    public void stopEmitting() {
        emitting = false;
    }

    public void moveTo(float x, float y) {
        emitterX = x;
        emitterY = y;
    }

    /**
     * Advances the effect by the given milliseconds, then draws it.
     */
    public void update(long elapsedMs) {
        if (emitting) {
            sinceEmission += elapsedMs;
            // Catches up on every interval that has passed; e.g. interval 50 with 10 carried over
            // and 120 elapsed emits twice and keeps 30.
            while (sinceEmission >= emitInterval) {
                sinceEmission -= emitInterval;
                emit();
            }
        }
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            // Particles emitted earlier in this same call are aged by the full elapsed time too.
            particle.age += elapsedMs;
            // duration is in milliseconds, and removing through the iterator is what allows
            // dropping particles while looping.
            if (particle.age >= particle.duration) {
                iterator.remove();
                continue;
            }
            particle.x += particle.velocityX * elapsedMs;
            particle.y += particle.velocityY * elapsedMs;
            for (Updater updater : params.getUpdaters()) {
                updater.update(particle, particle.age);
            }
        }
        draw();
    }

    /**
     * Whether particles are alive or still being emitted.
     */
    public boolean isAnimating() {
        return emitting || !particles.isEmpty();
    }

    public void clear() {
        particles.clear();
        emitting = false;
    }

    /**
     * The particles alive now.
     */
    public List<Particle> getParticles() {
        // The live list this controller changes, not a copy, so read it on the thread that calls
        // update.
        return particles;
    }

    private void emit() {
        // Stops once the list reaches getMaxParticles, so an emission can add fewer particles than
        // getParticlesPerEmission, or none.
        for (int i = 0; i < params.getParticlesPerEmission() && particles.size() < params.getMaxParticles(); i++) {
            Particle particle = new Particle();
            particle.x = emitterX;
            particle.y = emitterY;
            particle.initialX = emitterX;
            particle.initialY = emitterY;
            for (Initializer initializer : params.getInitializers()) {
                initializer.initialize(particle, random);
            }
            // life is in seconds; e.g. 1.5 gives a duration of 1500 ms.
            particle.duration = particle.life * 1000f;
            particles.add(particle);
        }
    }

    private void draw() {
        if (program == null || particles.isEmpty()) {
            return;
        }
        int count = particles.size();
        float[] positions = new float[count * 2];
        float[] colors = new float[count * 4];
        float[] sizes = new float[count];
        int[] palette = params.getColors();
        for (int i = 0; i < count; i++) {
            Particle particle = particles.get(i);
            positions[i * 2] = particle.x;
            positions[i * 2 + 1] = particle.y;
            // imageIndex picks a palette colour, wrapping around the palette; the packed ARGB int
            // is split into 0..1 channels below.
            int color = palette[Math.abs(particle.imageIndex) % palette.length];
            colors[i * 4] = ((color >> 16) & 0xFF) / 255f;
            colors[i * 4 + 1] = ((color >> 8) & 0xFF) / 255f;
            colors[i * 4 + 2] = (color & 0xFF) / 255f;
            // The palette colour's alpha multiplied by the particle's own alpha.
            colors[i * 4 + 3] = ((color >>> 24) / 255f) * particle.alpha;
            // Sizes below 1 are raised to 1 before the particle's scale and the screen factor
            // apply.
            sizes[i] = Math.max(1, particle.size) * particle.scale * sizeScale;
        }
        GLES20.glUseProgram(program.handle);
        int position = GLES20.glGetAttribLocation(program.handle, "aPosition");
        int color = GLES20.glGetAttribLocation(program.handle, "aColor");
        int size = GLES20.glGetAttribLocation(program.handle, "aSize");
        // The arrays are rebuilt and passed as client-side buffers on every draw, sized to the
        // live count.
        enable(position, 2, GlUtil.createFloatBuffer(positions));
        enable(color, 4, GlUtil.createFloatBuffer(colors));
        enable(size, 1, GlUtil.createFloatBuffer(sizes));
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending mixes particles with the frame beneath; blending is switched off
        // again right after the draw.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        GLES20.glDisable(GLES20.GL_BLEND);
        disable(position);
        disable(color);
        disable(size);
        GLES20.glUseProgram(0);
    }

    private static void enable(int location, int components, FloatBuffer data) {
        // A location of -1 means the program has no such attribute, so it is skipped here and in
        // disable.
        if (location >= 0) {
            GLES20.glEnableVertexAttribArray(location);
            // The stride is one vertex's components at 4 bytes per float, i.e. tightly packed.
            GLES20.glVertexAttribPointer(location, components, GLES20.GL_FLOAT, false, components * 4, data);
        }
    }

    private static void disable(int location) {
        if (location >= 0) {
            GLES20.glDisableVertexAttribArray(location);
        }
    }
}
