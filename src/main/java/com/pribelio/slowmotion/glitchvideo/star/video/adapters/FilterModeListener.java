package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import java.util.HashMap;

/**
 * Implementers also take the download start, status and cancel callbacks from DownloadListener.
 */
public interface FilterModeListener extends DownloadListener {
    void changeMode(int newMode);

    void updateOnModeChanged(int newMode);

    /**
     * @param filterValue filterValue
     */
    void onSelectingFilter(HashMap<String, Object> filterValue);

    /**
     * @param filterType type of the filter to remove: 0 audio, 1 video
     */
    void onRemoveFilter(int filterType);
}
