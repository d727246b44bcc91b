/*
 * Callback contract for choosing a filter or a flavour of one, which also inherits every
 * DownloadListener callback.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.listeners;

import com.pribelio.slowmotion.glitchvideo.star.video.adapters.DownloadListener;

import java.util.HashMap;

public interface FilterListener extends DownloadListener {
    void onFilterSelected(HashMap<String, Object> filter);
    void onSelectingFlavour(HashMap<String, Object> filter);
}
