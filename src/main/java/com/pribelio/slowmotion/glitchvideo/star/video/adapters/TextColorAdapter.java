/*
 * Lets the user pick a text colour from a row of circular swatches in a RecyclerView. Colours come
 * from an int array resource or from setColors, and the selected index starts from the caller's
 * value. Binding tints a circle drawable for each swatch and shows the tick and overlay only on
 * the selected one. The views of that swatch are remembered, so a click can hide them directly
 * without a rebind. A click records the new index, stores it in shared preferences under
 * KEY_COLOR_INDEX and hands the colour value to the TextColorListener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

public class TextColorAdapter extends RecyclerView.Adapter {
    /** The preference the picked colour's index is kept under. */
    public static final String KEY_COLOR_INDEX = "VIZMATO_GIF_TEXT_COLOR_INDEX";

    private Context context;
    private int[] colors;
    private TextColorListener listener;
    private SharedPreferences preferences;
    /**
     * -1 means no swatch is shown as selected; an index outside 0 to colors.length-1 has the same
     * effect.
     */
    private int selectedIndex = -1;
    /**
     * Views of the swatch last shown as selected; the click handler uses them to hide the old tick
     * and overlay.
     */
    private ImageView selectedTick;
    private View selectedOverlay;

    public TextColorAdapter(Context context, int selectedColorPosition) {
        this.context = context;
        this.colors = context.getResources().getIntArray(R.array.f);
        this.selectedIndex = selectedColorPosition;
    }

    public void setTextColorListener(TextColorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((TextColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public TextColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_text_color_single_layout, parent, false);
        // Preferences are fetched here, so saveIntPreference relies on at least one holder having
        // been created; every click comes from such a holder.
        preferences = AppUtils.getPreferences(context);
        return new TextColorViewHolder(view);
    }

    public void bindColor(final TextColorViewHolder holder, int position) {
        Drawable background = AppUtils.getDrawable(context, R.drawable.gif_text_color_circle, context.getResources());
        // MULTIPLY blends the swatch colour into the circle drawable, tinting it to that colour.
        background.setColorFilter(colors[holder.getAdapterPosition()], PorterDuff.Mode.MULTIPLY);
        holder.container.setBackground(background);
        if (holder.getAdapterPosition() == selectedIndex) {
            holder.tick.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
            // Keeping this holder's views lets the next click hide this selection without
            // rebinding the list.
            selectedOverlay = holder.overlay;
            selectedTick = holder.tick;
        } else {
            holder.tick.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // NO_POSITION occurs while the row is being removed or the data has changed
                    // and is not yet laid out; such clicks are ignored.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedIndex = holder.getAdapterPosition();
                    saveIntPreference(KEY_COLOR_INDEX, holder.getAdapterPosition());
                    // The old views are hidden only when they belong to another holder, so
                    // clicking the selected swatch again keeps its tick visible.
                    if (selectedOverlay != null && selectedOverlay != holder.overlay) {
                        selectedOverlay.setVisibility(View.GONE);
                        selectedTick.setVisibility(View.GONE);
                    }
                    selectedOverlay = holder.overlay;
                    selectedTick = holder.tick;
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.overlay.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        // The listener receives the colour value itself, while the index is what
                        // goes to preferences.
                        listener.onTextColorSelection(colors[holder.getAdapterPosition()]);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    private void saveIntPreference(String key, int value) {
        // apply writes asynchronously, so the click handler does not wait on storage.
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class TextColorViewHolder extends RecyclerView.ViewHolder {
        public View container;
        View overlay;
        ImageView tick;

        TextColorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view);
            overlay = itemView.findViewById(R.id.selection_overlay);
            tick = (ImageView) itemView.findViewById(R.id.tick);
        }
    }
}
