/*
 * Concrete music-list adapter that draws each track as a card and the leading null entry as a
 * shorter no-music card. Clicking a card toggles that track's selection, or clears it for the
 * no-music card, and reports to the listener. Binding then paints selected cards with color,
 * elevation and a bar animation that runs only while the listener says audio is playing. A
 * selection restored from the listener's active path is only flagged by ensureNoMusicEntry and is
 * completed the first time the matching row is bound. The no-music row is managed on allItems and
 * kept at index 0, at most once.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

public class MusicAdapter extends BaseMusicAdapter {
    private static final String logTag = "l";

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindMusicViewHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }

    /**
     * Copies the tracks and puts the null no-music entry first, so three tracks give four rows
     * with the tracks at 1 to 3; items starts as this same list.
     */
    public MusicAdapter(Context context, ArrayList<MusicTrack> items, MusicSelectionListener listener) {
        this.allItems = new ArrayList<>(items);
        this.allItems.add(0, null);
        this.context = context;
        this.listener = listener;
        this.items = this.allItems;
        this.elevation = context.getResources().getDimension(R.dimen.music_elevation);

    }

    @Override
    public void ensureNoMusicEntry() {
        this.selectedPath = listener.getActivePath();
        selectByPath();
    }

    @Override
    public void removeNoMusicEntry() {
        if (allItems.size() > 0) {
            if (allItems.get(0) == null) {
                allItems.remove(0);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addNoMusicEntry() {
        if (allItems.size() == 0) {
            allItems.add(0, null);
            notifyDataSetChanged();
        }else{
            if (allItems.get(0) != null) {
                allItems.add(0, null);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean hasSelectableMusic() {
        // With the null row held at index 0, this is true when at least one real track remains:
        // [null] gives false, while [null, a] and [a] give true.
        return (allItems.size() > 0 && allItems.get(0) != null) || (allItems.size() > 1 && allItems.get(0) == null);
    }

    @Override
    public boolean canSelectNext() {
        // With nothing selected the position is the no-music row's 0, so [null, a] still allows
        // next; an empty list compares -1 with -1 and disallows it.
        return getSelectedPosition() != (items.size()-1);
    }

    @Override
    public boolean canSelectPrevious() {
        boolean hasNoMusic = items.size() > 0 && items.get(0) == null;
        // With a no-music row, previous stops at the first real track at 1; position 0, meaning
        // nothing is selected, still allows it, and selectPrevious then only deselects.
        return hasNoMusic ? (getSelectedPosition() != 1) : (getSelectedPosition() != 0);
    }

    private class MusicViewHolder extends BaseViewHolder implements View.OnClickListener{
        TextView titleView;
        TextView descriptionView;
        RelativeLayout parentLayout;
        TextView durationView;
        CardView cardView;
        ImageView musicAnimView;
        AnimationDrawable barAnimation;
        View ellipseView;

        MusicViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.music_title);
            descriptionView = (TextView) view.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            durationView = (TextView) view.findViewById(R.id.duration);
            cardView = (CardView) view.findViewById(R.id.card_view);
            musicAnimView = (ImageView) view.findViewById(R.id.music_anim);
            ellipseView = view.findViewById(R.id.ellipse);

            Typeface tf = AADazzleApplication.getAppTypeface();
            titleView.setTypeface(tf);
            descriptionView.setTypeface(tf);
            if (null != durationView)
                durationView.setTypeface(tf);

            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            //on click of no music
            if (allItems.size() > 0) {
                // The no-music card clears any selection and tells the listener, then returns
                // before the tag lookup, since that card's tag is null.
                if (allItems.get(0) == null) {
                    if( getAdapterPosition() == 0) {
                        listener.onAudioDeselected();
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }

                        notifyDataSetChanged();
                        return;
                    }
                }
            }

            //on click of other items
            MusicTrack track = (MusicTrack) view.getTag();
            // Other cards carry their track as the tag set during binding; clicking the selected
            // track deselects it, while any other click moves the selection and clears the old
            // track's flag.
            if (track.isSelected()) {
                track.setSelected(false);
                listener.onAudioDeselected();
                selectedPath = "";
                selectedItem = null;
            }else {
                if (selectedItem != null) {
                    selectedItem.setSelected(false);
                    selectedItem = null;
                }
                selectedPath = track.getPath();
                selectedItem = track;
                track.setSelected(true);
                listener.onAudioSelected(track);
            }
            // Redraws every row so that the old card, the new card and the no-music card all
            // repaint.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout serves both row kinds; binding tells them apart by position.
        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public BaseViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
        return new MusicViewHolder(v);
    }

    public void bindMusicViewHolder(BaseViewHolder holder, int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicViewHolder.cardView.getLayoutParams();

        if ((allItems.size() > 0 && allItems.get(0) == null) && position == 0) {
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
            musicViewHolder.titleView.setText(R.string.no_music_text);
            musicViewHolder.musicAnimView.setVisibility(View.GONE);
            // The no-music card is highlighted only while no track is selected, and its tag is
            // cleared so a recycled holder keeps no old track.
            if (selectedItem != null) {
                musicViewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_deselect));
            }else {
                musicViewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_select));
            }
            musicViewHolder.cardView.setTag(null);

            musicViewHolder.descriptionView.setVisibility(View.GONE);
            musicViewHolder.durationView.setVisibility(View.GONE);
            musicViewHolder.ellipseView.setVisibility(View.GONE);
        }else {
            // Holders are recycled, so views hidden for the no-music card must be shown again
            // here.
            musicViewHolder.descriptionView.setVisibility(View.VISIBLE);
            musicViewHolder.durationView.setVisibility(View.VISIBLE);
            musicViewHolder.ellipseView.setVisibility(View.VISIBLE);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

            MusicTrack track = items.get(position);
            musicViewHolder.titleView.setText(track.getTitle());
            musicViewHolder.descriptionView.setText(track.getDescription());
            musicViewHolder.cardView.setTag(track);
            musicViewHolder.durationView.setText(AppUtils.formatDuration(track.getDuration()));

            // Completes a selection flagged by selectByPath only once: the first bound row whose
            // path matches becomes selected, the listener is told and the player paused, and
            // pendingSelection is cleared so later binds skip this. Row 0 is redrawn through post,
            // so the no-music card loses its highlight after this bind pass rather than during it.
            if (selectedPath.equals(track.getPath()) && pendingSelection) {
                selectedItem = track;
                musicViewHolder.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(0);
                    }
                });
                track.setSelected(true);
                listener.onAudioSelected(track);
                pendingSelection = false;
                listener.pausePlayer();
            }

            if (track.isSelected()) {
                musicViewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_select));
                musicViewHolder.cardView.setCardElevation(elevation);
                musicViewHolder.musicAnimView.setVisibility(View.VISIBLE);
                // The animation is the image view's background; if it has none, the bar animation
                // resource is set first, and either way it is then started or stopped to match the
                // listener's playing state.
                musicViewHolder.barAnimation = (AnimationDrawable) musicViewHolder.musicAnimView.getBackground();
                if (musicViewHolder.barAnimation != null) {
                    if (!listener.isPlaying()) {
                        musicViewHolder.barAnimation.stop();
                    }else {
                        musicViewHolder.barAnimation.start();
                    }
                }else {
                    musicViewHolder.musicAnimView.setBackgroundResource(R.drawable.music_bar_anim);
                    musicViewHolder.barAnimation = (AnimationDrawable) musicViewHolder.musicAnimView.getBackground();
                    if (!listener.isPlaying()) {
                        musicViewHolder.barAnimation.stop();
                    }else {
                        musicViewHolder.barAnimation.start();
                    }
                }
            }else {
                // An unselected card stops and drops any animation left over from when the holder
                // showed a selected track.
                musicViewHolder.musicAnimView.setVisibility(View.GONE);
                musicViewHolder.cardView.setCardElevation(0f);
                musicViewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context,R.color.music_deselect));
                if (musicViewHolder.barAnimation != null) {
                    musicViewHolder.barAnimation.stop();
                    musicViewHolder.barAnimation = null;
                }
            }
        }

        // Applies the height chosen above, no-music or track, to the card.
        musicViewHolder.cardView.setLayoutParams(layoutParams);
    }
}
