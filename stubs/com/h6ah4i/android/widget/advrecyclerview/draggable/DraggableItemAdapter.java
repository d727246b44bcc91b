// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter whose rows can be dragged to a new place.
 */
public interface DraggableItemAdapter<VH extends RecyclerView.ViewHolder> {
    boolean onCheckCanStartDrag(VH holder, int position, int x, int y);

    /** The positions the row may be dropped between, or null for anywhere. */
    ItemDraggableRange onGetItemDraggableRange(VH holder, int position);

    void onMoveItem(int fromPosition, int toPosition);

    boolean onCheckCanDrop(int draggingPosition, int dropPosition);
}
