/*
 * Checks the adapter that labels a movie's clips. It starts empty, and after updateClips with a
 * two-clip MoviePlayer it holds three items: Clip 1, Clip 2 and a blank last slot.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.model.ClipCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipNameAdapterTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Creates a holder of the view type the adapter gives for that position and binds it, as
     * RecyclerView would, then returns its clip_name text.
     */
    private String label(ClipNameAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.clip_name)).getText().toString();
    }

    @Test
    public void namesEachClipOfTheMovieAndLeavesTheLastSlotBlank() throws Exception {
        MoviePlayer movie = new MoviePlayer();
        movie.addMediaSource(new MediaSource(temp.newFile("a.mp4").getPath(), 2000000L), 0);
        movie.addMediaSource(new MediaSource(temp.newFile("b.mp4").getPath(), 1000000L), 1);
        // The adapter is built with null and holds no clips yet, so its count is zero.
        ClipNameAdapter adapter = new ClipNameAdapter(null);
        assertEquals(0, adapter.getItemCount());

        adapter.updateClips(movie);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(3, adapter.getItemCount());
        // Positions count from 0 but clip names count from 1, so position 0 reads Clip 1.
        assertEquals("Clip 1", label(adapter, parent, 0));
        assertEquals("Clip 2", label(adapter, parent, 1));
        // The slot after the last clip, at position 2, has an empty name.
        assertEquals("", label(adapter, parent, 2));
    }
}
