/*
 * Lets a listener hear when a flavour map is chosen or removed and when playback pauses.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import java.util.HashMap;

public interface FlavourSelectionCallback{
    void onSelectingFlavour(HashMap<String, Object> flavourInfo);
    void onRemoveFlavour();
    void onPlaybackPaused();
}
