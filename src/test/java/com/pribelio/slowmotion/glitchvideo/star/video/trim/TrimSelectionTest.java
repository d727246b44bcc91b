/*
 * Checks under Robolectric how TrimSelection picks its default trim range from the movie held by
 * AADazzleApplication: each case installs a one-source MoviePlayer of a given length in
 * microseconds, then reads the start and end back.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.trim;

import static org.junit.Assert.assertEquals;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrimSelectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a player over one empty temp file declared as durationUs long and makes it the app's
     * current movie, so the next reset or default call sees that length.
     */
    private void movieOf(long durationUs) throws Exception {
        MoviePlayer movie = new MoviePlayer();
        movie.addMediaSource(new MediaSource(folder.newFile().getPath(), durationUs), 0);
        AADazzleApplication.setMovie(movie);
    }

    @Test
    public void defaultRangeIsTheFirstThreeSecondsOrTheWholeClip() throws Exception {
        TrimSelection selection = new TrimSelection();
        movieOf(8000000);
        selection.resetRange();
        assertEquals(0, selection.getStartTime());
        assertEquals(3000000, selection.getEndTime());

        // A 2 s clip: resetRange still ends the range at 3000000 µs, and only applyDefaultRange
        // clamps the end to the clip's 2000000 µs.
        movieOf(2000000);
        selection.resetRange();
        assertEquals(3000000, selection.getEndTime());
        selection.applyDefaultRange();
        assertEquals(2000000, selection.getEndTime());
    }
}
