/*
 * Callback pair for picking a gallery video along with its thumbnail and list position, and for
 * clearing that pick.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.graphics.Bitmap;

import com.pribelio.slowmotion.glitchvideo.star.video.model.GalleryMedia;

public interface VideoSelectionListener
{
    public void onVideoSelection(GalleryMedia media, Bitmap thumbnail, int position);
    public void onVideoDeselection();
}
