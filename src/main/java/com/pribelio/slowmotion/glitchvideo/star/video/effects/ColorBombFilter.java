/*
 * Plays the color-bomb particle effect as a timed effect, registered under 58, the number
 * FilterFactory maps to this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.opengl.GlContext;
import com.pribelio.slowmotion.glitchvideo.star.video.effects.particle.ParticleEffectType;

class ColorBombFilter extends TimedEffect{
    ColorBombFilter(GlContext glContext) {
        super(glContext, 58, ParticleEffectType.PARTICLE_EFFECT_COLOR_BOMB);
    }
}
