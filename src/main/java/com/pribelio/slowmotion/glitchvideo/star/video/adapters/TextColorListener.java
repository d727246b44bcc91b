package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

/**
 * Callback that receives the colour value chosen for text.
 */
public interface TextColorListener {

    /**
     * This method will get the selected color value
     *
     * @param colorCode selected color code
     */
    void onTextColorSelection(int colorCode);
}
