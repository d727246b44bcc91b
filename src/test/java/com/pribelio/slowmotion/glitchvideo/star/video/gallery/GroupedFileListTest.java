/*
 * Checks that GroupedFileList groups media by date into labelled sections, newest first. The two
 * items stamped now form "Today", the item one day earlier forms "Yesterday", and the item three
 * years old falls under its four-digit year. getImageCount, getVideoCount and getFilesInSection
 * report per section.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GroupedFileListTest {

    /**
     * The length of one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static MediaItem item(String name, long date) {
        return new MediaItem("/sdcard/DCIM/" + name, MediaItem.MediaType.IMAGE, date, 0, 1, false);
    }

    @Test
    public void bucketsMediaIntoRecentDaysMonthsAndYears() {
        // Stepping back a minute keeps "now" from being later than the clock that loadFiles reads.
        long now = System.currentTimeMillis() - 60000;
        long old = now - 3 * 365 * DAY;
        ArrayList<MediaItem> files = new ArrayList<>();
        files.add(item("a.jpg", now));
        files.add(item("b.jpg", now - DAY));
        files.add(item("c.jpg", old));
        files.add(item("d.jpg", now));

        GroupedFileList list = new GroupedFileList(files);
        list.loadFiles();

        // There are three sections: today (a and d), yesterday (b), and the year of c.
        assertEquals(3, list.getSectionCount());
        assertEquals("Today", list.getSectionName(0));
        assertEquals(2, list.getImageCount(0));
        assertEquals("Yesterday", list.getSectionName(1));
        assertEquals(new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date(old)),
                list.getSectionName(2));
        // substring(13) strips the 13-character "/sdcard/DCIM/" prefix, leaving the file name.
        assertEquals("c.jpg", list.getFilesInSection(2).get(0).getPath().substring(13));
        assertEquals(0, list.getVideoCount(2));
    }
}
