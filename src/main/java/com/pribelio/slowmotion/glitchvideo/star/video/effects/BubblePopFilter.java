/*
 * Plays the bubble-pop particle effect as a timed effect, registered under 63, the number
 * FilterFactory maps to this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;

class BubblePopFilter extends TimedEffect {
    BubblePopFilter(GlContext glContext) {
        super(glContext, 63, ParticleEffectType.PARTICLE_EFFECT_BUBBLE_POP);
    }
}
