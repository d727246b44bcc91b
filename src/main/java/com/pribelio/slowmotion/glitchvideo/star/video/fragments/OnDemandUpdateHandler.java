package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

/**
 * A picker whose rows show on-demand pack downloads: redraw a row, or show its progress.
 */
public interface OnDemandUpdateHandler {
    void updateItem(int id);

    void updateItem(int id, int progress);
}
