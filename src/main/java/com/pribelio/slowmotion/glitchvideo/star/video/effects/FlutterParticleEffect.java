/*
 * Builds a timed effect tied to the flutter particle effect type, passing the context and 60 to
 * TimedEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;

class FlutterParticleEffect extends TimedEffect {

    FlutterParticleEffect(GlContext glContext){
        super(glContext, 60, ParticleEffectType.PARTICLE_EFFECT_FLUTTER);
    }
}
