/*
 * Pairs filter type 59 with the Happymoji particle preset, leaving emission, recording, replay and
 * drawing to TimedEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;

class HappymojiParticleEffect extends TimedEffect {
    HappymojiParticleEffect(GlContext glContext) {
        super(glContext, 59, ParticleEffectType.PARTICLE_EFFECT_HAPPYMOJI);
    }
}
