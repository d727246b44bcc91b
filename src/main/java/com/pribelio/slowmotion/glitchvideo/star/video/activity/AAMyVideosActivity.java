/*
 * Lists the app's saved recordings and opens one in an outside player when it is tapped. onCreate
 * builds the list once through loadSavedVideos, which calls readDuration for each MP4 file, and
 * hands the list to a GalleryAdapter that reports taps back through the GalleryListener callbacks.
 * The list is not reloaded later, so files saved while the screen is open appear only when it is
 * created again.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.adapters.GalleryAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * My Studio: the videos the app has saved, newest first, in a two-column grid. A tap plays one.
 */
public class AAMyVideosActivity extends AppCompatActivity implements GalleryAdapter.GalleryListener {
    /**
     * Used both by the GridLayoutManager and by adapter.setColumnCount, so the two stay in step
     * only while both read this constant.
     */
    private static final int COLUMN_COUNT = 2;
    private ArrayList<MediaItem> mVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        // The list has to exist before the adapter is built and before the empty-state check at
        // the end of onCreate.
        mVideos = loadSavedVideos();

        RecyclerView list = (RecyclerView) findViewById(R.id.my_videos_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        GalleryAdapter adapter = new GalleryAdapter(this, "my_studio", this, false, false, mVideos);
        adapter.setColumnCount(COLUMN_COUNT);
        list.setAdapter(adapter);
        // An empty folder, or one that cannot be listed, leaves the grid blank and shows the empty
        // view instead.
        findViewById(R.id.my_videos_empty).setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The MP4 files in the app's video folder, where recordings are written.
     */
    private ArrayList<MediaItem> loadSavedVideos() {
        ArrayList<MediaItem> videos = new ArrayList<>();
        // The folder is found as the parent of the path that AppUtils.createVideoOutputFile
        // returns, so this screen reads the same folder that recordings are written to.
        File folder = AppUtils.createVideoOutputFile().getParentFile();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and the result is
        // then an empty list.
        if (files == null) {
            return videos;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arguments are swapped to sort in descending order. For a modified at 100 and b
                // at 200, Long.compare(200, 100) is 1, so a sorts after b and the newest file
                // comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Ids count only the accepted files, so they run 0..n-1 in display order. Skipped folders
        // and non-MP4 files leave no gaps.
        int id = 0;
        for (File file : files) {
            // The extension returned by AppUtils.getFileExtension has to equal "mp4" exactly.
            // Folders and other files are left out.
            if (file.isFile() && "mp4".equals(AppUtils.getFileExtension(file.getPath()))) {
                MediaItem item = new MediaItem(file.getPath(), MediaItem.MediaType.VIDEO,
                        file.lastModified(), 0, id++, true);
                item.setDuration(AppUtils.formatDuration(readDuration(file)));
                videos.add(item);
            }
        }
        return videos;
    }

    /**
     * Returns the duration in milliseconds as the retriever reports it. It returns 0 when the file
     * has no duration tag or cannot be opened, so such videos still appear with a zero length.
     */
    private long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // The retriever is released on every path, and any error while releasing is
                // swallowed so the duration already computed is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onSelectingMedia(String selectedItemPath, String selectedItemDuration, String selectedItemId,
                                 MediaItem.MediaType mediaType, ImageView imageView, Bitmap thumbnailImage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(selectedItemPath)), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * The listener callbacks below this point are left empty because this screen only plays videos
     * and offers no selection or purchase.
     */
    @Override
    public void showPurchasePopup() {
    }

    @Override
    public void showTrialPopup() {
    }

    @Override
    public void onSingleClick(int selectedPosition) {
    }

    @Override
    public void onSelectingDeselectingMedia() {
    }

    @Override
    public void onSelectingMediaWithMediaType(boolean isChecked, MediaItem mediaItem) {
    }

    @Override
    public void onDeselectingMedia(MediaItem mediaItem, String assetPath, MediaItem.MediaType mSelectedMediaType) {
    }

    @Override
    public void updateMediaCount() {
    }
}
