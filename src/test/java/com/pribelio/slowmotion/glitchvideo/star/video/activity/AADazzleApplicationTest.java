/*
 * Tests two static parts of AADazzleApplication: the list of selected media with its separate
 * outro logo, and the mapping of a sensor angle in degrees to one of four orientation indices. The
 * selection test clears the list at its start and end, because the list is shared across tests.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AADazzleApplicationTest {

    @Test
    public void dropboxPicksLeaveTheSelectionAndTheOutroIsKeptApart() {
        AADazzleApplication.clearSelectedMedias(true);
        AADazzleApplication.addSelectedMedia("/a.jpg", "Gallery", "Camera");
        AADazzleApplication.addSelectedMedia("/b.mp4", "Dropbox", "Apps");
        AADazzleApplication.addSelectedMedia("/c.jpg", "Albums", "Download");
        AADazzleApplication.addSelectedMedia("/a.jpg", "Gallery", "Camera");
        AADazzleApplication.saveOutroLogo("/logo.png", "Albums", "Logos");

        // The result keeps /a.jpg and /c.jpg: the Dropbox pick /b.mp4 is removed, and the second
        // /a.jpg leaves no duplicate. The outro logo is not in the list and survives.
        AADazzleApplication.clearDropboxSelection();

        assertEquals(Arrays.asList("/a.jpg", "/c.jpg"), AADazzleApplication.getSelectedMedias());
        assertEquals("/logo.png", AADazzleApplication.getOutroPath());
        AADazzleApplication.clearOutro();
        assertNull(AADazzleApplication.getOutroPath());
        AADazzleApplication.clearSelectedMedias(true);
    }

    @Test
    public void sensorOrientationMapsToTheNearestAngleIndex() {
        // 0/1 landscape (left side up / right side up), 2 upright, 3 upside down
        assertEquals(2, AADazzleApplication.angleIndexFor(10));
        // 80 is nearest 90, which gives index 0. In the same way 190 is nearest 180 (index 3) and
        // 260 is nearest 270 (index 1).
        assertEquals(0, AADazzleApplication.angleIndexFor(80));
        assertEquals(3, AADazzleApplication.angleIndexFor(190));
        assertEquals(1, AADazzleApplication.angleIndexFor(260));
        // 350 is 10 degrees from 0 across the wrap, so it maps to upright index 2 like 10 does.
        assertEquals(2, AADazzleApplication.angleIndexFor(350));
    }
}
