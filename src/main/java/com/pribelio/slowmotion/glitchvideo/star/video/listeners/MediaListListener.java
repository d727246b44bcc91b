/*
 * Callbacks a media list sends to its owner: favoriting, selecting, deleting and reordering items,
 * reaching the minimum item count, and adding an outro.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.listeners;

import com.globaldelight.cinema.mediaDescriptor.VZMediaDescription;

import java.util.ArrayList;

public interface MediaListListener {
    void onItemFavorite(VZMediaDescription mediaDescription);
    void onItemSelected(VZMediaDescription mediaDescription, int position);
    void onItemDelete(VZMediaDescription mediaDescription, int position);
    void onItemMoved(ArrayList<VZMediaDescription> mediaList, int from, int to);
    void onMinimumMediaCount();
    void onAddingOutro();
}
