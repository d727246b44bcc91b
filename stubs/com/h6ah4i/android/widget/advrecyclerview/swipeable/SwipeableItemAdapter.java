// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

/**
 * An adapter whose rows can be swiped sideways. The reaction type is a bit set of the allowed
 * directions; the result passed to onSwipeItem is the direction the row was let go in.
 */
public interface SwipeableItemAdapter<VH extends RecyclerView.ViewHolder> {
    int onGetSwipeReactionType(VH holder, int position, int x, int y);

    void onSetSwipeBackground(VH holder, int position, int type);

    SwipeResultAction onSwipeItem(VH holder, int position, int result);
}
