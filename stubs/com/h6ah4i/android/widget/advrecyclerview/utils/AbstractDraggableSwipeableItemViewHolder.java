// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that can be dragged and swiped; its swipeable part is slid by a share of its width.
 */
public abstract class AbstractDraggableSwipeableItemViewHolder extends RecyclerView.ViewHolder {

    public AbstractDraggableSwipeableItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract View getSwipeableContainerView();

    /**
     * Slides the swipeable part sideways: -0.3 is three tenths of its width to the left.
     */
    public void setSwipeItemHorizontalSlideAmount(float amount) {
        View container = getSwipeableContainerView();
        container.setTranslationX(amount * container.getWidth());
    }
}
