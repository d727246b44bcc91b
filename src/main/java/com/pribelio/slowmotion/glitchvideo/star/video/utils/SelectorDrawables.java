/*
 * Builds StateListDrawables from drawable resource ids, each loaded through AppUtils.getDrawable,
 * for views whose look changes when pressed or selected.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorDrawables {

    /**
     * StateListDrawable uses the first entry whose states match, so the order here matters. A
     * pressed view shows the pressed image whether or not it is selected. A selected view that
     * isn't pressed shows the selected image. The default entry matches only when the view is not
     * selected and not pressed.
     */
    public static StateListDrawable createPressedSelector(Context context, int def, int pressed, int selected) {
        StateListDrawable stateDrawable = new StateListDrawable();

        Resources resources = context.getResources();
        // Pressed state
        Drawable pressedDraw = AppUtils.getDrawable(context, pressed, resources);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed},
                pressedDraw);
        // Selected state
        Drawable selectedDraw = AppUtils.getDrawable(context, selected, resources);
        stateDrawable.addState(new int[]{android.R.attr.state_selected},
                selectedDraw);
        // Default state
        Drawable defaultDraw = AppUtils.getDrawable(context, def, resources);
        stateDrawable.addState(new int[]{-android.R.attr.state_selected},
                defaultDraw);

        return stateDrawable;
    }

    /**
     * Only two entries: a selected view shows the selected image and any unselected one shows the
     * default, so there is no separate pressed look.
     */
    public static StateListDrawable createSelectedSelector(Context context, int def, int selected) {
        StateListDrawable stateDrawable = new StateListDrawable();
        Resources resources = context.getResources();
        // Selected state
        Drawable selectedDraw = AppUtils.getDrawable(context, selected, resources);
        stateDrawable.addState(new int[]{android.R.attr.state_selected},
                selectedDraw);
        // Default state
        Drawable defaultDraw = AppUtils.getDrawable(context, def, resources);
        stateDrawable.addState(new int[]{-android.R.attr.state_selected},
                defaultDraw);

        return stateDrawable;
    }
}
