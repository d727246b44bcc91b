/*
 * Lists sticker and animation constants, with stickers declared before animations and VZNoSticker
 * last; ordinal() starts at 0 with VZSmileySticker.
 */
package com.pribelio.slowmotion.glitchvideo.star.video_framework.types;

public enum StickerType{
    VZSmileySticker,
    VZHeartSticker,
    VZBoomSticker,
    VZKissSticker,
    VZLoveYouSticker,
    VZBeMineSticker,
    VZChristmasWishSticker,
    VZValentineHeartAnimation,
    VZValentineWishAnimation,
    VZChristmasTreeAnimation,
    VZChristmasGiftsAnimation,
    VZFlameAnimation,
    VZFireBallAnimation,
    VZCashingAnimation,
    VZConfettiAnimation,
    VZFallingPetalAnimation,
    VZNoSticker
}
