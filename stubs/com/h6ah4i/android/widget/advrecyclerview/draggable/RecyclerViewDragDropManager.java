// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Lets the rows of a vertical list be dragged to a new place, on the support library's
 * ItemTouchHelper. A row whose adapter accepts the touch-down point (onCheckCanStartDrag, the point
 * relative to the row) starts to move once the finger goes up or down past the touch slop; each
 * row it passes is handed to onMoveItem.
 */
public class RecyclerViewDragDropManager {
    private ItemTouchHelper helper;
    private RecyclerView recyclerView;
    private RecyclerView.OnItemTouchListener dragStarter;
    private RecyclerView.ViewHolder candidate;
    private float downX;
    private float downY;

    public void attachRecyclerView(final RecyclerView recyclerView) {
        final int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean canDropOver(RecyclerView rv, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                return target instanceof AbstractDraggableSwipeableItemViewHolder
                        && adapter(rv).onCheckCanDrop(current.getAdapterPosition(), target.getAdapterPosition());
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
                adapter(rv).onMoveItem(holder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        // The helper hears each touch-down before the listener below can start a drag from it.
        helper.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        dragStarter = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    candidate = null;
                    View row = rv.findChildViewUnder(event.getX(), event.getY());
                    RecyclerView.ViewHolder holder = row == null ? null : rv.getChildViewHolder(row);
                    if (holder instanceof AbstractDraggableSwipeableItemViewHolder && adapter(rv).onCheckCanStartDrag(holder,
                            holder.getAdapterPosition(), (int) (event.getX() - row.getLeft()), (int) (event.getY() - row.getTop()))) {
                        candidate = holder;
                        downX = event.getX();
                        downY = event.getY();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && candidate != null) {
                    float dy = Math.abs(event.getY() - downY);
                    if (dy > slop && dy > Math.abs(event.getX() - downX)) {
                        helper.startDrag(candidate);
                        candidate = null;
                    }
                } else {
                    candidate = null;
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
                candidate = null;
            }
        };
        recyclerView.addOnItemTouchListener(dragStarter);
    }

    public void release() {
        if (helper != null) {
            helper.attachToRecyclerView(null);
            recyclerView.removeOnItemTouchListener(dragStarter);
            helper = null;
            recyclerView = null;
        }
        candidate = null;
    }

    @SuppressWarnings("unchecked")
    private static DraggableItemAdapter<RecyclerView.ViewHolder> adapter(RecyclerView rv) {
        return (DraggableItemAdapter<RecyclerView.ViewHolder>) rv.getAdapter();
    }
}
