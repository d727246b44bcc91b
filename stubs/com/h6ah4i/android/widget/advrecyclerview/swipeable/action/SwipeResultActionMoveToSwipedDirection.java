// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.swipeable.action;

/**
 * The row stays slid in the swiped direction.
 */
public class SwipeResultActionMoveToSwipedDirection extends SwipeResultAction {
}
