// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

/**
 * The first and last position (inclusive) a dragged row may take.
 */
public class ItemDraggableRange {
}
