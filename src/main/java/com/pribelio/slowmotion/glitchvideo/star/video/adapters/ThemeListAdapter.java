/*
 * Shows themes in a RecyclerView, each row with a name, a thumbnail and a preview button, and
 * forwards taps to the preview listener. Thumbnails come from a ThumbnailLoader that reports back
 * to this adapter through onThumbnailReceived. Binding asks the loader for a bitmap and shows a
 * solid colour when it has none; a later callback redraws the first row with the matching URL, so
 * binding asks the loader again. stopThumbnailLoading cancels pending loads.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.globaldelight.cinema.moviesettings.VZTheme;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.ThemeFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.model.DownloadItem;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.ThemeUtils;

import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter implements DownloadItem.ThumbnailListener {
    /**
     * Stored by reference, so the caller's list backs getItemCount and binding.
     */
    private List<VZTheme> themes;
    private ThemeFragment.IThemePreviewClickListener previewListener;
    Context context;
    private ThumbnailLoader thumbnailLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public ThemeListAdapter(Context context, List<VZTheme> themes, ThemeFragment.IThemePreviewClickListener listener) {
        this.context = context;
        this.themes = themes;
        this.previewListener = listener;
        // Passes itself as listener so that loaded thumbnails arrive through onThumbnailReceived.
        thumbnailLoader = new ThumbnailLoader(this);
    }

    public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_theme_item, parent, false);
        return new ThemeViewHolder(view);
    }

    public void bindViewHolder(final ThemeViewHolder holder, final int position) {
        holder.titleView.setText(ThemeUtils.getThemeName(themes.get(position).getIdentifier()));
        // Both listeners capture the position at bind time, so a row that moves without rebinding
        // reports the theme at its old index.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewListener.onThemeClick(themes.get(position));
            }
        });
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewListener.onThemePreviewClick(themes.get(position), holder.thumbnailView);
            }
        });
        String path = themes.get(position).getThumbnailURL();
        // A null result means no image is available yet; the placeholder colour stays until
        // onThumbnailReceived redraws the row.
        Bitmap thumbnail = thumbnailLoader.getThumbnail(path);
        if (thumbnail == null) {
            holder.thumbnailView.setImageResource(R.color.no_theme_color);
        } else {
            holder.thumbnailView.setImageBitmap(thumbnail);
        }
    }

    /**
     * thumbnailView is passed to the listener on preview taps along with the theme.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        ImageButton previewButton;
        TextView titleView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.themeImageView);
            previewButton = (ImageButton) itemView.findViewById(R.id.btnThemePreview);
            titleView = (TextView) itemView.findViewById(R.id.themeTitle);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String imageURL, int progress) {
        Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: " + bitmap);
        // Stops at the first match, so if two themes share a URL only the first row is redrawn;
        // bitmap is only logged and progress is not used.
        for (int i = 0; i < themes.size(); i++) {
            if (themes.get(i).getThumbnailURL().equals(imageURL)) {
                Log.d("DZSlideshowThemeAdapter", "onThumbnailReceived: validate");
                notifyItemChanged(i);
                break;
            }
        }

    }
    /**
     * Cancels every pending load through the loader; the null check returns quietly if there is
     * none.
     */
    public void stopThumbnailLoading(){
        if(thumbnailLoader != null){
            thumbnailLoader.cancelAll();
        }
    }

}
