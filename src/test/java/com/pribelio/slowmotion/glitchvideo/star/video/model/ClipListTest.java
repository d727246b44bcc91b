/*
 * Checks that ClipCollection keeps clip timeline starts in step with the MoviePlayer's sources
 * when clips are moved or removed. It also checks that ClipList finds clips and cut segments by
 * timeline time. The clip lengths are 2,000,000, 3,000,000 and 1,000,000. The test traces these
 * lengths through a move, a removal, and a cut segment that stays open until endOpenCutSegment
 * closes it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.globaldelight.multimedia.playback.MediaSource;
import com.globaldelight.multimedia.playback.MoviePlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipListTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void clipsFollowTheMovieAndCutsStayOpenUntilEnded() throws Exception {
        MoviePlayer movie = new MoviePlayer();
        movie.addMediaSource(new MediaSource(temp.newFile("a.mp4").getPath(), 2000000L), 0);
        movie.addMediaSource(new MediaSource(temp.newFile("b.mp4").getPath(), 3000000L), 1);
        movie.addMediaSource(new MediaSource(temp.newFile("c.mp4").getPath(), 1000000L), 2);
        ClipCollection clips = new ClipCollection(movie);
        ClipList list = new ClipList(clips);
        // Laid end to end, a spans 0–2,000,000, b spans 2,000,000–5,000,000, and c spans
        // 5,000,000–6,000,000.
        ClipCollection.TimelineClip b = clips.getClip(1);

        // 4,999,999 is the last time inside b. 6,000,000 is the end of c, and the test expects
        // null there.
        assertSame(b, list.getClipAt(4999999));
        assertNull(list.getClipAt(6000000));

        // Moving c to the front gives the order c, a, b. b then starts at 1,000,000 + 2,000,000 =
        // 3,000,000 and sits at index 2.
        clips.moveClip(2, 0);
        assertEquals(3000000, b.getSource().getTimelineStart());
        assertEquals(2, clips.indexOf(b));
        // Removing c drops its source from the movie, and b moves back to start at 2,000,000.
        clips.removeClip(0);
        assertEquals(2, movie.getSources().size());
        assertEquals(2000000, b.getSource().getTimelineStart());

        // 2,500,000 falls inside b (index 1), so that clip gets an open cut while a does not.
        list.addCutSegment(2500000);
        assertTrue(list.hasOpenCutSegment(1));
        assertFalse(list.hasOpenCutSegment(0));
        // Closing the cut at 3,000,000 gives the segment 2,500,000–3,000,000, which contains
        // 2,800,000.
        list.endOpenCutSegment(3000000);
        assertFalse(list.hasOpenCutSegment(1));
        assertEquals(2500000, list.getCutSegmentAt(2800000).getStart());
        // The segment is removed by any time inside it.
        list.removeCutSegment(2800000);
        assertNull(list.getCutSegmentAt(2800000));
    }
}
