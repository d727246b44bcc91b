/*
 * Callback interface with a single no-argument method that signals a dismissal.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.customui;

public interface DismissListener {

    void dismiss();
}
