/*
 * Callback contract that carries ad events to a listener: load results, start, impressions, close,
 * completion, clicks and reward amounts.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.ads;

public interface AdListener {

    void onAdLoadSuccess();

    void onAdLoadFailed(String reason);

    void onAdStarted();

    void onAdImpression();

    void onAdClosed();

    void onAdCompleted();

    void onRewarded(int amount);

    void onAdClick();
}
