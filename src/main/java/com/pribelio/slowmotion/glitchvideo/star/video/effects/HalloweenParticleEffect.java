/*
 * Pairs filter type 61 with the Halloween particle preset, leaving emission, recording, replay and
 * drawing to TimedEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class HalloweenParticleEffect extends TimedEffect {
    HalloweenParticleEffect(GlContext glContext) {
        super(glContext, 61, ParticleEffectType.PARTICLE_EFFECT_HALLOWEEN);
    }
}
