package com.pribelio.slowmotion.glitchvideo.star.video.customui.wheel_view;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Supplies the wheel's items: a picture and a name for each slot. Null items are empty slots.
 */
public abstract class OnWheelItemChangedListener<T> {
    protected ArrayList<T> items = new ArrayList<>();

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public boolean isEmptySlot(int position) {
        return items.get(position) == null;
    }

    public abstract Drawable getItemDrawable(int position);

    public abstract String getItemName(int position);
}
