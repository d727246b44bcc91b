/*
 * Checks the thumbnail strip adapter, which shows for each item the video frame at that item's
 * time, scaled by a ThumbnailLoader. Two frames of one video are registered with the metadata
 * retriever shadow, at times 0 and 500000. Three items then ask for times 0, 500000 and 900000,
 * and the test checks each tile's size or absence.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailItem;
import com.pribelio.slowmotion.glitchvideo.star.video.thumbnail.ThumbnailLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifAdapterTest {

    /**
     * Creates a holder of view type 0, binds it to the position and returns the bitmap shown in
     * its thumbnail view, or null when it shows nothing.
     */
    private static Bitmap tile(GifAdapter adapter, ViewGroup parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Test
    public void stripShowsTheVideoFrameAtEachItemsTime() {
        String video = "/sdcard/gif_source.mp4";
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addFrame(video, 500000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        ArrayList<ThumbnailItem> items = new ArrayList<>(Arrays.asList(
                new ThumbnailItem(video, 0), new ThumbnailItem(video, 500000), new ThumbnailItem(video, 900000)));
        ThumbnailLoader loader = new ThumbnailLoader(160);
        GifAdapter adapter = new GifAdapter(RuntimeEnvironment.getApplication(), items, loader);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(3, adapter.getItemCount());
        // Frame 0 is 640 × 360, so at a width of 160 it shrinks to a quarter. The second frame,
        // 320 × 180, halves to 160 × 90, which gives the expected height of 90.
        assertEquals(160, tile(adapter, parent, 0).getWidth());
        assertEquals(90, tile(adapter, parent, 1).getHeight());
        // No frame was registered at 900000, and the third tile is expected to show nothing.
        assertNull(tile(adapter, parent, 2));
    }
}
