// Stand-in for the advrecyclerview library (drag and swipe for RecyclerView); its support-library
// version is not served. Only the types and members the cut timeline calls.
package com.h6ah4i.android.widget.advrecyclerview.swipeable.action;

/**
 * What happens to a row after a swipe: the action itself, the end of the slide animation, then the
 * clean-up, in that order.
 */
public abstract class SwipeResultAction {

    /** Carries the action out: the action, the end of the slide, then the clean-up. */
    public final void performAction() {
        onPerformAction();
        onSlideAnimationEnd();
        onCleanUp();
    }

    protected void onPerformAction() {
    }

    protected void onSlideAnimationEnd() {
    }

    protected void onCleanUp() {
    }
}
