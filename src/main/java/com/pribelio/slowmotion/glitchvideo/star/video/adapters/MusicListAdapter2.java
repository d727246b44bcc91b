/*
 * Lists music tracks in a RecyclerView where a null first entry in allItems acts as a "no music"
 * row, and lets the user select one track by tapping its card and preview it with a play button.
 * Card taps flip a track's selected flag, keep selectedPath and selectedItem in step, report to
 * the listener and redraw every row. Play taps go through updateSelection, which starts or stops
 * the shared AudioPlayer. Each bind recomputes selectedPosition and updatedPosition from
 * selectedPath, and the play handler reads them to decide which two rows to redraw. The player is
 * fetched in createMusicViewHolder, so holders and binding depend on that having run first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.AudioPlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;

public class MusicListAdapter2 extends BaseMusicAdapter {
    private static final String TAG = "p";
    private AudioPlayer musicPlayer;
    /**
     * Position of the matching row as seen by the latest bind, or -1; binding any non-matching
     * track row resets it to -1.
     */
    private int selectedPosition = -1;
    /**
     * Row that held the selection before the latest play tap, redrawn so its pause icon can return
     * to play.
     */
    private int previousPosition = -1;
    /**
     * Last bound position whose path matched selectedPath; it is only set, never reset to -1, so
     * it survives binds of other rows.
     */
    private int updatedPosition = -1;

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindMusicViewHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }

    public MusicListAdapter2(Context context, ArrayList<MusicTrack> tracks, MusicSelectionListener listener) {
        super();
        // Copies the tracks so inserting or removing the placeholder leaves the caller's list
        // unchanged; items starts as the same instance as allItems.
        allItems = new ArrayList<>(tracks);
        this.context = context;
        this.listener = listener;
        items = allItems;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
        {
            // If getActivePath throws a NullPointerException, selectedPath falls back to an empty
            // string, so the equals call in binding has a receiver.
            try {
                selectedPath = listener.getActivePath();
            } catch (NullPointerException e) {
                selectedPath = "";
                e.printStackTrace();
            }
        }

    }


    @Override
    public void ensureNoMusicEntry() {
        // Re-reads the active path with the same empty-string fallback as the constructor, then
        // reapplies it through selectByPath before the base implementation runs.
        try {
            selectedPath = listener.getActivePath();
        } catch (NullPointerException e) {
            selectedPath = "";
            e.printStackTrace();
        }
        selectByPath();
        super.ensureNoMusicEntry();
    }

    @Override
    public void removeNoMusicEntry() {
        try {
            // Only a placeholder at index 0 is removed; a list without one is left alone and no
            // redraw happens.
            if ((allItems.size() > 0) && (allItems.get(0) == null)) {
                allItems.remove(0);
                notifyDataSetChanged();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addNoMusicEntry() {
        // Adds the placeholder only when the list is empty or does not start with it.
        if ((allItems.size() == 0) || ((allItems.size() > 0) && (allItems.get(0) != null))) {
            Log.v(TAG, "endSearch");
            // Inserting at index 0 shifts every track in allItems down one position, so position 0
            // becomes the no-music row.
            allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasSelectableMusic() {
        // True when at least one real track exists: [track] and [null, track] give true, while []
        // and [null] give false.
        return (allItems.size() > 0) && (allItems.get(0) != null) || ((allItems.size() > 1) && (allItems.get(0) == null));
    }

    @Override
    public boolean canSelectNext() {
        // Compares against the last index; with an empty list that index is -1.
        return getSelectedPosition() != (items.size() - 1);
    }

    @Override
    public boolean canSelectPrevious() {
        // The first selectable index is 1 when a placeholder heads the list and 0 otherwise; for
        // [null, a, b] a selection at 1 gives false.
        return ((items.size() > 0) && (items.get(0) == null) ? 1 : 0) != getSelectedPosition();
    }

    public BaseViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slideshow_library_music_single_item, parent, false);
        // Assigned before the holder is built because the MusicViewHolder constructor registers
        // itself on this player.
        musicPlayer = AudioPlayer.getInstance(context);
        return new MusicViewHolder(view);
    }

    public void bindMusicViewHolder(BaseViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        // These params are changed below and written back at the end, so recycled views switch
        // between placeholder and track heights.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
        // A null first entry is the "no music" placeholder
        if ((allItems.size() > 0) && (allItems.get(0) == null) && (position == 0)) {
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_no_music_placeholder_height);
            viewHolder.titleView.setText(R.string.no_music_text);

            // The placeholder looks selected exactly when no track is selected.
            if (selectedItem != null) {
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));
            } else {
                viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
            }
            // Null tags mark the placeholder row, and the hidden play button keeps it from
            // starting playback.
            viewHolder.cardView.setTag(null);
            viewHolder.playButton.setTag(null);
            viewHolder.playButton.setVisibility(View.GONE);
            viewHolder.descriptionView.setVisibility(View.GONE);
        } else {
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.slideshow_music_item_height);
            // Track rows read from items, while the placeholder test above reads allItems.
            MusicTrack item = items.get(position);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.descriptionView.setText(item.getDescription());
            viewHolder.cardView.setTag(item);
            viewHolder.cardView.setCardBackgroundColor(AppUtils.getColor(context, item.isSelected() ? R.color.music_select : R.color.music_deselect));
            viewHolder.playButton.setVisibility(View.VISIBLE);
            viewHolder.playButton.setTag(item);
            if (selectedPath.equals(item.getPath())) {
                selectedPosition = position;
                updatedPosition = position;
            } else {
                selectedPosition = -1;
            }
        }
        viewHolder.cardView.setLayoutParams(layoutParams);

        // Card clicks are wired once in the holder constructor; the play listener is reattached on
        // every bind.
        viewHolder.playButton.setOnClickListener(viewHolder);

        // Only the row matching selectedPosition in this bind can show the pause icon, and only
        // while the player reports playing.
        if (selectedPosition == position && musicPlayer.getPlayer() != null && musicPlayer.isPlaying()) {
            viewHolder.playButton.setImageResource(R.drawable.icon_musicpause);
        } else {
            viewHolder.playButton.setImageResource(R.drawable.icon_musicplay);
        }
    }

    /**
     * Holds one row's views, handles card taps (selection) and play taps (preview), and registers
     * with the player so finished playback redraws the list.
     */
    private class MusicViewHolder extends BaseViewHolder implements View.OnClickListener, AudioPlayer.PlaybackListener {
        TextView titleView;
        TextView descriptionView;
        RelativeLayout parentLayout;
        CardView cardView;
        ImageButton playButton;

        MusicViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.music_title);
            descriptionView = (TextView) itemView.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            playButton = (ImageButton) itemView.findViewById(R.id.music_playback);

            Typeface typefaceNormal = AADazzleApplication.getAppTypeface();
            titleView.setTypeface(typefaceNormal);
            descriptionView.setTypeface(typefaceNormal);
            cardView.setOnClickListener(this);
            // The catch covers musicPlayer being null when a holder is built.
            try {
                musicPlayer.setListener(this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.card_view:
                    // Tapping the placeholder reports deselection and clears any selected track,
                    // whatever was chosen before.
                    if ((allItems.size() > 0) && (allItems.get(0) == null) && (getAdapterPosition() == 0)) {
                        listener.onAudioDeselected();
                        if (selectedItem != null) {
                            selectedItem.setSelected(false);
                            selectedItem = null;
                        }
                    } else {
                        MusicTrack item = (MusicTrack) v.getTag();
                        // Tapping the selected track turns it off; tapping another first clears
                        // the old selectedItem, so this path leaves at most one track flagged.
                        if (item.isSelected()) {
                            item.setSelected(false);
                            selectedPath = "";
                            selectedItem = null;
                            listener.onAudioDeselected();
                        } else {
                            if (selectedItem != null) {
                                selectedItem.setSelected(false);
                                selectedItem = null;
                            }
                            selectedPath = item.getPath();
                            selectedItem = item;
                            item.setSelected(true);
                            listener.onAudioSelected(item);
                        }
                    }
                    // A full redraw is needed because the old row, the new row and the
                    // placeholder's colour can all change.
                    notifyDataSetChanged();
                    break;

                case R.id.music_playback:
                    MusicTrack track = (MusicTrack) v.getTag();
                    // Binding other rows may have reset selectedPosition to -1, so it is restored
                    // from updatedPosition; with updatedPosition 2, previousPosition becomes 2.
                    if(updatedPosition !=-1){
                        selectedPosition=updatedPosition;
                    }
                    previousPosition = selectedPosition;
                    // Must run before selectedPosition moves to the tapped row, because it
                    // compares the old value to choose between stopping and starting.
                    updateSelection(getAdapterPosition(), track);
                    selectedPosition = getAdapterPosition();
                    Log.d(TAG, "onClick:mSelectedPosition  " + selectedPosition);
                    Log.d(TAG, "onClick:updatedPosition  " + updatedPosition);
                    Log.d(TAG, "onClick:previousPosition " + previousPosition);
                    // Redraws the old and tapped rows so their play and pause icons swap.
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(selectedPosition);
                    break;
            }
        }

        @Override
        public void onCompleted() {
            // Redraws every row when playback ends so the pause icon turns back to play.
            notifyDataSetChanged();
        }
    }

    /**
     * Tapping the same row toggles: a playing track stops and clears selectedPath; otherwise the
     * track is prepared and played and its path becomes selectedPath. Any other row always starts
     * playback of the tapped track.
     */
    private void updateSelection(int position, MusicTrack item) {
        if (selectedPosition == position) {
            if (musicPlayer.getPlayer() != null && musicPlayer.isPlaying()) {
                musicPlayer.stop();
                selectedPath = "";
            } else {
                saveSelection(item);
                musicPlayer.prepare(item);
                musicPlayer.play();
                selectedPath = item.getPath();
            }
        } else {
            saveSelection(item);
            musicPlayer.prepare(item);
            musicPlayer.play();
            selectedPath = item.getPath();
        }
        Log.d(TAG, "updateSelection: " + selectedPath);
    }

    private void saveSelection(MusicTrack item) {
        AppUtils.processSelectedMedias(AADazzleApplication.getSelectedMedias());
    }

    @Override
    public int getItemCount() {
        // Returns 0 when items is null.
        return items != null ? items.size() : 0;
    }

    /**
     * Does nothing unless playing. Afterwards all rows are redrawn so the playing one shows the
     * play icon again.
     */
    public void stopMediaPlayer() {
        // The null checks let this be called before any holder has been created, since musicPlayer
        // is only set in createMusicViewHolder.
        if (musicPlayer != null && musicPlayer.getPlayer() != null && musicPlayer.isPlaying()) {
            musicPlayer.stop();
            Log.d(TAG, "stopMediaPlayer: " + selectedPosition + "  " + updatedPosition);
            notifyDataSetChanged();
        }

    }
}
