// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.swipeable;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Lets the rows of a list be swiped sideways, on the support library's ItemTouchHelper. The
 * adapter is asked once per touch-down which ways the row may go (onGetSwipeReactionType), the
 * row's swipeable part follows the finger, and a row let go past half the list's width is handed
 * to onSwipeItem with the way it went; the action that returns is then carried out.
 */
public class RecyclerViewSwipeManager {
    /** Reaction bits: the row may go left, or right. */
    private static final int REACTION_CAN_SWIPE_LEFT = 2;
    private static final int REACTION_CAN_SWIPE_RIGHT = 2 << 12;
    /** Results: the row went left, or right. */
    private static final int RESULT_SWIPED_LEFT = 2;
    private static final int RESULT_SWIPED_RIGHT = 4;

    private ItemTouchHelper helper;
    private RecyclerView recyclerView;
    private RecyclerView.OnItemTouchListener reactionReader;
    private RecyclerView.ViewHolder touched;
    private int reaction;

    public void attachRecyclerView(RecyclerView recyclerView) {
        reactionReader = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    View row = rv.findChildViewUnder(event.getX(), event.getY());
                    touched = row == null ? null : rv.getChildViewHolder(row);
                    reaction = touched instanceof AbstractDraggableSwipeableItemViewHolder ? adapter(rv).onGetSwipeReactionType(touched,
                            touched.getAdapterPosition(), (int) (event.getX() - row.getLeft()), (int) (event.getY() - row.getTop())) : 0;
                }
                return false;
            }
        };
        // Added first, so the reaction is known before the helper asks for the row's directions.
        recyclerView.addOnItemTouchListener(reactionReader);
        helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                int directions = 0;
                if (holder == touched && (reaction & REACTION_CAN_SWIPE_LEFT) != 0) {
                    directions |= ItemTouchHelper.LEFT;
                }
                if (holder == touched && (reaction & REACTION_CAN_SWIPE_RIGHT) != 0) {
                    directions |= ItemTouchHelper.RIGHT;
                }
                return makeMovementFlags(0, directions);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                int result = direction == ItemTouchHelper.LEFT ? RESULT_SWIPED_LEFT : RESULT_SWIPED_RIGHT;
                SwipeResultAction action = adapter(RecyclerViewSwipeManager.this.recyclerView).onSwipeItem(holder, holder.getAdapterPosition(), result);
                if (action != null) {
                    action.performAction();
                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY, int state, boolean active) {
                ((AbstractDraggableSwipeableItemViewHolder) holder).getSwipeableContainerView().setTranslationX(dX);
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                ((AbstractDraggableSwipeableItemViewHolder) holder).getSwipeableContainerView().setTranslationX(0);
            }
        });
        helper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void release() {
        if (helper != null) {
            helper.attachToRecyclerView(null);
            recyclerView.removeOnItemTouchListener(reactionReader);
            helper = null;
            recyclerView = null;
        }
        touched = null;
    }

    @SuppressWarnings("unchecked")
    private static SwipeableItemAdapter<RecyclerView.ViewHolder> adapter(RecyclerView rv) {
        return (SwipeableItemAdapter<RecyclerView.ViewHolder>) rv.getAdapter();
    }
}
