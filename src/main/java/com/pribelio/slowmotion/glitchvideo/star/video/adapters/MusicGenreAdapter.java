/*
 * Backs a RecyclerView list of music tracks in which a track must be downloaded before it can be
 * selected, and premium tracks bring up a purchase dialog. Tapping a row either toggles selection,
 * for tracks that are downloaded or have no download URL, or enqueues a download in the
 * DownloadQueue. The queue reports back through the QueueListener callbacks, and each callback
 * redraws the row found by track id. bindHolder gives each row one of three looks: download state
 * (icon, spinner or progress ring), selected with a bar animation, or plain. Selection lives in
 * selectedItem, selectedPath and each track's selected flag, and selection changes also show or
 * hide the purchase dialog.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.DeterminateCircularProgressBar;
import com.pribelio.slowmotion.glitchvideo.star.video.network.DownloadQueue;
import com.pribelio.slowmotion.glitchvideo.star.video.network.DownloadRequest;
import com.pribelio.slowmotion.glitchvideo.star.video.network.DownloadUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.network.Mp3TaskFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MusicTrack;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.PurchaseDialogView;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper adapter for Music Viztunes Selection page, manages download and the playback UI
 **/
public class MusicGenreAdapter extends BaseMusicAdapter implements DownloadQueue.QueueListener
{
    /**
     * Created with this adapter as its listener; it holds download requests keyed by track id.
     */
    private DownloadQueue downloadQueue;
    /**
     * Tells whether a track is already downloaded and builds the DownloadRequest for a track.
     */
    private Mp3TaskFactory downloadManager;
    /**
     * Percent done per track id, handed to the queue through setProgressMap. bindHolder reads it for
     * queued tracks to choose between the spinner and the progress ring.
     */
    private HashMap<Integer, Integer> downloadProgress;
    private PurchaseDialogView purchaseDialogHost;
    private static final String TAG = "n";

    /**
     * The RecyclerView callbacks forward to bindHolder and createHolder, which hold the row logic.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        bindHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * items and allItems start as the same list. selectedPath comes from the listener so the
     * active track can be selected again when its row binds. The progress map is shared with the
     * queue here, so the queue's progress lands in the map that bindHolder reads.
     */
    public MusicGenreAdapter(Context context, PurchaseDialogView purchaseDialogHost, ArrayList<MusicTrack> musicTracks, MusicSelectionListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.purchaseDialogHost = purchaseDialogHost;
        this.allItems = musicTracks;
        this.items = this.allItems;
        selectedPath = listener.getActivePath();

        downloadManager =new Mp3TaskFactory();
        downloadQueue = new DownloadQueue(this);
        downloadProgress = new HashMap<>();
        downloadQueue.setProgressMap(downloadProgress);
    }

    @Override
    public void ensureNoMusicEntry()
    {
        selectByPath();
    }

    /**
     * Free tracks are always unlocked. Premium tracks are checked through GateKeepClass with the
     * fixed id 999, so every premium track shares one ownership check. Any exception from the
     * store counts as locked.
     */
    private boolean isTrackUnlocked(MusicTrack track)
    {
        if(!track.isPremium())
            return true;

        try
        {
            return GateKeepClass.getInstance(context).isViztuneOwned(999);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            return false;
        }
    }

    /**
     * After the base call resolves selectedIndex from the path, this shows or hides the dialog for
     * that track, read from allItems. With selectedIndex -1 the dialog is left as it was.
     */
    @Override
    void selectByPath()
    {
        super.selectByPath();
        if(selectedIndex > -1)
        {
            MusicTrack track = allItems.get(selectedIndex);
            if(!isTrackUnlocked(track))
                purchaseDialogHost.showPurchaseDialog(track.getTitle(), 999);
            else {
                purchaseDialogHost.hidePurchaseDialog();
            }
        }
    }

    /**
     * A locked selection shows the dialog. Otherwise, including when nothing is selected, the
     * dialog is hidden.
     */
    @Override
    public void selectPrevious()
    {
        super.selectPrevious();
        if(selectedItem!=null && !isTrackUnlocked(selectedItem))
            purchaseDialogHost.showPurchaseDialog(selectedItem.getTitle(), 999);
        else
            purchaseDialogHost.hidePurchaseDialog();
    }

    /**
     * Allows moving on only if there is a next row and it can be played now, meaning it is
     * downloaded or has no URL. Example: position 2 of 5 items checks items[3]; if it has a URL
     * but is not downloaded, the result is false.
     */
    @Override
    public boolean canSelectNext()
    {
        boolean toReturn = false;
        if(getSelectedPosition() != (items.size()-1))
            toReturn = true;

        if(toReturn) {
            MusicTrack obj = items.get(getSelectedPosition() + 1);
            toReturn = downloadManager.isDownloaded(obj);
            // A null URL overrides isDownloaded, since such a track needs no download.
            if(obj.getDownloadUrl() == null)
                toReturn = true;
        }
        return toReturn;
    }

    /**
     * Mirror of canSelectNext for the row before; position 0 gives false.
     */
    @Override
    public boolean canSelectPrevious()
    {
        boolean toReturn = false;
        if(getSelectedPosition() != 0)
            toReturn = true;
        if(toReturn) {
            MusicTrack obj = items.get(getSelectedPosition() - 1);
            toReturn = downloadManager.isDownloaded(obj);
            if(obj.getDownloadUrl() == null)
                toReturn = true;
        }
        return toReturn;
    }

    @Override
    public void selectNext()
    {
        super.selectNext();
        if(selectedItem!=null && !isTrackUnlocked(selectedItem))
            purchaseDialogHost.showPurchaseDialog(selectedItem.getTitle(), 999);
        else
            purchaseDialogHost.hidePurchaseDialog();
    }

    public MusicGenreViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_item, parent, false);
        return new MusicGenreViewHolder(view);
    }

    /**
     * Nothing is selected any more, so no purchase prompt applies.
     */
    @Override
    public void clearSelection()
    {
        super.clearSelection();
        purchaseDialogHost.hidePurchaseDialog();
    }

    /**
     * Sets every part of the row on each bind, because a recycled holder carries views and an
     * animation left over from another track.
     */
    public void bindHolder(BaseViewHolder baseHolder, int position)
    {
        final MusicGenreViewHolder holder = (MusicGenreViewHolder) baseHolder;
        final MusicTrack track = items.get(position);

        holder.title.setText(track.getTitle());
        // onClick reads the tapped track back from this tag.
        holder.cardView.setTag(track);
        holder.duration.setText(AppUtils.formatDuration(track.getDuration()));

        boolean isUnlocked = isTrackUnlocked(track);

        // Track still has to be downloaded: show its download state
        if(!downloadManager.isDownloaded(track) && track.getDownloadUrl() != null)
        {
            holder.animView.setVisibility(View.GONE);
            holder.cardView.setCardElevation(0);
            holder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));

            // A running animation left on a recycled row is stopped and dropped.
            if (holder.animation != null) {
                holder.animation.stop();
                holder.animation = null;
            }

            if(downloadQueue.isQueued(track.getId()))
            {
                holder.statusIcon.setVisibility(View.GONE);
                // A percent of zero or less means queued but not yet progressing, which shows the
                // spinner. For example, 0 shows the spinner and 37 shows the ring at 37.
                int downloadPercent = downloadProgress.get(track.getId());
                if(downloadPercent <= 0)
                {
                    holder.loadingProgress.setVisibility(View.VISIBLE);
                    holder.determinateProgress.setVisibility(View.GONE);
                }
                else
                {
                    holder.loadingProgress.setVisibility(View.GONE);
                    holder.determinateProgress.setProgress(downloadPercent);
                    holder.determinateProgress.setVisibility(View.VISIBLE);
                }
            }
            else {
                // A track that is not queued offers download if unlocked, and purchase if locked.
                final int iconRes = isUnlocked ? R.drawable.icon_download_music : R.drawable.icon_purchase_music;
                holder.statusIcon.setImageResource(iconRes);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.GONE);
            }
        }
        else {
            // Playable branch: only a lock icon may show, and the download widgets are hidden.
            if(!isUnlocked) {
                holder.statusIcon.setImageResource(R.drawable.icon_purchase_music);
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            else
                holder.statusIcon.setVisibility(View.GONE);
            holder.determinateProgress.setVisibility(View.GONE);
            holder.loadingProgress.setVisibility(View.GONE);
            // Deferred selection: when pendingSelection is set and this row's path matches
            // selectedPath, the row's first bind selects it, tells the listener and pauses the
            // player. Clearing the flag stops later binds from repeating this.
            if ((selectedPath.equals(track.getPath()) && pendingSelection)) {
                selectedItem = track;
                track.setSelected(true);
                listener.onAudioSelected(track);
                pendingSelection = false;
                listener.pausePlayer();
            }

            if (track.isSelected()) {

                if(!isUnlocked)
                    purchaseDialogHost.showPurchaseDialog(track.getTitle(), 999);
                else
                    purchaseDialogHost.hidePurchaseDialog();
                holder.animView.setBackgroundResource(R.drawable.music_bar_anim);

                holder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_select));
                holder.cardView.setCardElevation(elevation);

                // The playing-bar animation is shown only for unlocked tracks.
                if(isUnlocked) {
                    holder.animView.setVisibility(View.VISIBLE);

                    // The background set just above is taken as the AnimationDrawable. Starting or
                    // stopping it is posted, so it runs after this bind returns and uses the
                    // listener's playing state at that moment.
                    holder.animation = (AnimationDrawable) holder.animView.getBackground();

                    holder.animView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.animation == null)
                                holder.animation = (AnimationDrawable) holder.animView.getBackground();
                            if (holder.animation != null) {
                                // When not playing, frame 0 is shown and the animation stopped, so
                                // a paused track shows still bars.
                                if (!listener.isPlaying()) {
                                    holder.animation.selectDrawable(0);
                                    holder.animation.stop();
                                } else {
                                    holder.animation.start();
                                }
                            }
                            holder.animView.invalidate();
                            holder.animView.postInvalidate();
                            holder.animView.requestLayout();
                        }
                    });
                    holder.animView.invalidate();
                    holder.animView.postInvalidate();
                    holder.animView.requestLayout();
                }
                else {


                    holder.animView.setVisibility(View.GONE);
                }
            } else {
                // Deselected look: the animation background is removed so a recycled row carries
                // no bars.
                holder.animView.setBackgroundResource(0);
                holder.animView.setVisibility(View.GONE);
                holder.cardView.setCardElevation(0);
                holder.cardView.setCardBackgroundColor(AppUtils.getColor(context, R.color.music_deselect));

                if (holder.animation != null) {
                    holder.animation.stop();
                    holder.animation = null;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row views plus the AnimationDrawable currently on animView, so a later bind can
     * stop it.
     */
    private class MusicGenreViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView title;
        TextView duration;
        CardView cardView;
        ImageView animView;
        RelativeLayout parentLayout;
        ImageView statusIcon;
        ProgressBar loadingProgress;
        DeterminateCircularProgressBar determinateProgress;
        AnimationDrawable animation;

        MusicGenreViewHolder(View view)
        {
            super(view);
            title = (TextView) view.findViewById(R.id.music_genre_item_title);
            parentLayout = (RelativeLayout) view.findViewById(R.id.music_genre_item_parent_layout);
            duration = (TextView) view.findViewById(R.id.music_genre_item_duration);
            cardView = (CardView) view.findViewById(R.id.music_genre_item_card_view);
            animView = (ImageView) view.findViewById(R.id.music_genre_item_anim);
            statusIcon = (ImageView) view.findViewById(R.id.music_genre_item_status);
            loadingProgress = (ProgressBar) view.findViewById(R.id.music_genre_item_progress);
            determinateProgress = (DeterminateCircularProgressBar) view.findViewById(R.id.music_genre_item_determinate);

            Typeface appTypeFace = AADazzleApplication.getAppTypeface();

            title.setTypeface(appTypeFace);
            duration.setTypeface(appTypeFace);

            // The progress ring is styled once per holder, not on each bind.
            determinateProgress.setProgressColor(AppUtils.getColor(context, R.color.app_accent_pink));
            determinateProgress.setInnerStrokeWidth(context.getResources().
                    getDimension(R.dimen.music_genre_progress_inner_width));
            determinateProgress.setOuterStrokeWidth(context.getResources().
                    getDimension(R.dimen.music_genre_progress_outer_width));

            duration.setVisibility(View.VISIBLE);
            cardView.setOnClickListener(this);
        }

        /**
         * Playable tracks toggle selection; any other track starts or joins a download.
         */
        @Override
        public void onClick(View v) {
            MusicTrack track = items.get(getAdapterPosition());
            if(downloadManager.isDownloaded(track) || track.getDownloadUrl() == null) {
                MusicTrack tappedTrack = (MusicTrack) v.getTag();
                if (tappedTrack.isSelected()) {
                    tappedTrack.setSelected(false);
                    listener.onAudioDeselected();
                    // Deselecting resets all selection state and hides the dialog.
                    selectedPath = "";
                    selectedItem = null;
                    purchaseDialogHost.hidePurchaseDialog();

                } else {
                    // The previously selected row is redrawn so its highlight and animation clear.
                    final MusicTrack previousItem = selectedItem;
                    if (null != selectedItem) {
                        selectedItem.setSelected(false);
                        selectedItem = null;
                    }
                    selectedPath = tappedTrack.getPath();
                    selectedItem = tappedTrack;
                    selectedItem.setSelected(true);
                    notifyItemChanged(items.indexOf(previousItem));
                    listener.onAudioSelected(tappedTrack);

                    // No explicit hide for unlocked tracks here; the rebind of this row below
                    // hides the dialog.
                    if(!isTrackUnlocked(track))
                        purchaseDialogHost.showPurchaseDialog(track.getTitle(), 999);
                }
                notifyItemChanged(getAdapterPosition());
            }
            else {
                // A track id is enqueued at most once, but startAll is called on every tap of an
                // undownloaded track, queued or not.
                if(!downloadQueue.isQueued(track.getId())) {
                    DownloadRequest request = downloadManager.createTask(track);
                    downloadQueue.enqueue(request, track.getId());
                }

                downloadQueue.startAll();
            }
        }
    }

    public void releaseDownloads()
    {
        downloadQueue.startAll();
        DownloadUtils.shutdown();
    }

    /**
     * Each queue callback redraws the row for its track id, so bindHolder shows the current
     * download look.
     */
    @Override
    public void onStarted(int downloadId)
    {
        notifyItemChanged(indexOfTrackId(downloadId));
    }

    @Override
    public void onAdvanced(int trackId)
    {
        notifyItemChanged(indexOfTrackId(trackId));
    }

    @Override
    public void onCompleted(int trackId)
    {
        // After completion the row switches to its playable look and the listener refreshes its
        // controls. Any exception from that refresh is swallowed.
        notifyItemChanged(indexOfTrackId(trackId));
        try {
            listener.updateMusicControls();
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onFailed(int status, int trackID)
    {
        // Status -4 shows no toast; the row is redrawn for every failure.
        if(status != -4)
            Toast.makeText(context, context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        notifyItemChanged(indexOfTrackId(trackID));
    }

    /**
     * Linear search over items; returns -1 when no row has that id.
     */
    private int indexOfTrackId(int trackId)
    {
        for (int i = 0; i < items.size(); i++) {
            MusicTrack track = items.get(i);
            if(track.getId() == trackId)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * This list keeps no "no music" row, so adding or removing one does nothing and selectable
     * music is always reported.
     */
    @Override
    public void removeNoMusicEntry()
    {

    }

    @Override
    public boolean hasSelectableMusic()
    {
        return true;
    }

    @Override
    public void addNoMusicEntry()
    {

    }
}
