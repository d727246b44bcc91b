/*
 * Names the five particle effects; EffectParamsFactory.create maps each one to its emitter
 * settings.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.effects.particle;

/**
 * The touch-driven particle effects.
 */
public enum ParticleEffectType {
    PARTICLE_EFFECT_BUBBLE_POP,
    PARTICLE_EFFECT_COLOR_BOMB,
    PARTICLE_EFFECT_FLUTTER,
    PARTICLE_EFFECT_HALLOWEEN,
    PARTICLE_EFFECT_HAPPYMOJI
}
