/*
 * Declares callbacks for a selected item position and for a bitmap loaded from a video path.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.graphics.Bitmap;

public interface ThumbnailListener
{
    public void onItemSelected(int position);

    public void onBitmapLoaded(Bitmap bitmap, String videoPath);
}
