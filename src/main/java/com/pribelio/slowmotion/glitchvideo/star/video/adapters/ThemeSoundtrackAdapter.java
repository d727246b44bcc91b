/*
 * Shows soundtrack rows with a title, author, thumbnail and preview toggle, and tracks at most one
 * playing preview through playingPosition plus that row's button and progress bar. bindView
 * restores the pause icon on whichever holder now shows playingPosition, and drops the references
 * when that holder is reused for another row. Calls from the preview owner
 * (setPreviewProgressVisible, hidePreviewProgress, stopPreview) are posted to mainHandler. That
 * handler uses the Looper of the thread that built the adapter, so the adapter must be created on
 * the UI thread. Thumbnails come from ThumbnailLoader, whose callback rebinds the matching row.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.globaldelight.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.DZThemeMusicFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class ThemeSoundtrackAdapter extends RecyclerView.Adapter implements DownloadItem.ThumbnailListener {

    List<VZThemeMusic> soundtracks = new ArrayList<>();
    Context                          context;
    DZThemeMusicFragment.ISoundtrackPreviewListener  previewListener;
    private Handler mainHandler;
    private ThumbnailLoader thumbnailLoader;

    /**
     * Views of the row that is currently previewing; null when nothing plays or when that holder
     * has been reused for another row.
     */
    private ImageView   currentPlayButton;
    private ProgressBar currentProgressBar;
    /**
     * Adapter position of the previewing row, -1 when none.
     */
    private int         playingPosition = -1;

    private int defaultPosition = 0;


    public ThemeSoundtrackAdapter(Context context, List<VZThemeMusic> soundtracks,
                                  DZThemeMusicFragment.ISoundtrackPreviewListener listener )
    {
        this.context          = context;
        this.soundtracks      = soundtracks;
        previewListener = listener;
        mainHandler = new Handler();
        // The loader reports finished thumbnails back to this adapter through onThumbnailReceived.
        thumbnailLoader = new ThumbnailLoader(this);
    }

    public static class SoundtrackViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        ImageButton previewButton;
        TextView    titleText;
        TextView    priceText;
        TextView    authorText;
        ProgressBar previewProgress;

        SoundtrackViewHolder(View view)
        {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.soundtrackImageView);
            previewButton = (ImageButton) view.findViewById(R.id.btnSoundtrackPreview);
            titleText = (TextView) view.findViewById(R.id.soundtrackTitle);
            titleText.setTypeface(AADazzleApplication.getLibraryTypeface());
            titleText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            priceText = (TextView) view.findViewById(R.id.soundtrackPrice);
            authorText = (TextView) view.findViewById(R.id.soundtrackAuthor);
            authorText.setTypeface(AADazzleApplication.getAppTypeface());
            authorText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            priceText.setTypeface(AADazzleApplication.getAppTypeface());
            // Every row gets the same fixed price text.
            priceText.setText("$0.99");
            previewProgress = (ProgressBar) view.findViewById(R.id.soundtrack_progress_bar);
            previewProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindView((SoundtrackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return newViewHolder(parent, viewType);
    }

    public SoundtrackViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_soundtrack_item, parent, false);
        return new SoundtrackViewHolder(itemView);
    }

    public void bindView(final SoundtrackViewHolder holder, final int position)
    {
        holder.titleText.setText(soundtracks.get(position).getTitle());
        holder.authorText.setText(soundtracks.get(position).getAuthor());
        // A recycled row shows the preview state of the soundtrack it now holds.
        if (position == playingPosition) {
            holder.previewButton.setImageResource(R.drawable.icon_pause);
            currentPlayButton = holder.previewButton;
            currentProgressBar = holder.previewProgress;
        } else {
            holder.previewButton.setImageResource(R.drawable.icon_playback);
            holder.previewProgress.setVisibility(View.GONE);
            // Clears the references only if they point at this reused holder, so the real playing
            // row keeps its views.
            if (currentPlayButton == holder.previewButton) {
                currentPlayButton = null;
                currentProgressBar = null;
            }
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time, not the holder's current adapter
                // position.
                previewListener.onSoundtrackClick(soundtracks.get(position));
            }
        });
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping another row moves the preview to it: the old button reverts, the old
                // spinner hides, and the new row shows pause and a spinner. Tapping the playing
                // row again stops it and clears all state.
                if(playingPosition != holder.getAdapterPosition()) {
                    playingPosition = holder.getAdapterPosition();
                    if(currentPlayButton != null) {
                        currentPlayButton.setImageResource(R.drawable.icon_playback);
                    }
                    holder.previewButton.setImageResource(R.drawable.icon_pause);
                    currentPlayButton = holder.previewButton;
                    if (currentProgressBar != null) {
                        currentProgressBar.setVisibility(View.GONE);
                    }
                    currentProgressBar = holder.previewProgress;
                    currentProgressBar.setVisibility(View.VISIBLE);
                } else {
                    playingPosition = -1;
                    holder.previewButton.setImageResource(R.drawable.icon_playback);
                    holder.previewProgress.setVisibility(View.GONE);
                    currentPlayButton = null;
                    currentProgressBar = null;
                }

                // The listener gets the same call for both start and stop, so it must toggle
                // playback itself.
                previewListener.onSoundtrackPreviewClick(soundtracks.get(position));
            }
        });

        // Until the loader has the bitmap, the thumbnail shows a plain color; onThumbnailReceived
        // later rebinds the row so it picks the bitmap up.
        Bitmap image = thumbnailLoader.getThumbnail(soundtracks.get(position).getThumbnailUrl());
        if(image == null) {
            holder.thumbnail.setImageResource(R.color.no_theme_color);
        } else {
            holder.thumbnail.setImageBitmap(image);
        }
    }
    /**
     * Touches only the tracked progress bar; posting lets callers on any thread use it.
     */
    public void setPreviewProgressVisible(final boolean visible) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                Log.d("DZThemeSoundtrackAdapte", "run: setProgressBarVisibility");
                if(currentProgressBar != null) {
                    if(visible) {
                        currentProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        currentProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return soundtracks.size();
    }

    public void hidePreviewProgress() {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if(currentProgressBar != null) {
                    currentProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets the state to nothing playing without notifying previewListener.
     */
    public void stopPreview() {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                playingPosition = -1;
                if(currentPlayButton != null) {
                    currentPlayButton.setImageResource(R.drawable.icon_playback);
                    currentPlayButton = null;
                }
                if (currentProgressBar != null) {
                    currentProgressBar.setVisibility(View.GONE);
                    currentProgressBar = null;
                }
            }
        });
    }

    private void postToHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Refreshes only the first row whose thumbnail URL equals url; the rebind gets the image by
     * calling getThumbnail again in bindView.
     */
    @Override
    public void onThumbnailReceived(Bitmap bitmap, String url, int index) {
        for(int i=0; i < soundtracks.size(); i++) {
            if(soundtracks.get(i).getThumbnailUrl().equals(url)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Cancels all pending thumbnail loads.
     */
    public void cancelThumbnailLoading() {
        if(thumbnailLoader != null) {
            thumbnailLoader.cancelAll();
        }
    }
}
