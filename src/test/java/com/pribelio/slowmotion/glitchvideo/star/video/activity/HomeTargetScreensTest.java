/*
 * Starts two screens that the home screen leads to, each built directly rather than through the
 * home screen. The settings list's terms row must start the community screen, and that screen,
 * built from the same Intent, must load the URL carried in its key_url extra. My Studio must list
 * the one video file created through AppUtils before it opens and hide its empty-state view. A tap
 * on that row must start a view Intent whose path ends with that file's name.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The screens the home screen opens, each started on its own. */
@RunWith(RobolectricTestRunner.class)
public class HomeTargetScreensTest {

    @Test
    public void settingsTermsRowOpensCommunityPage() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        ExpandableListView list = activity.findViewById(R.id.settings_list);
        // Zero specs are UNSPECIFIED; the layout that follows gives the list a 1080 by 4000 pixel
        // area so its rows exist as children to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Group 1 ("About"), row 1 ("Terms of use"): header 0, row 0, header 1, row 0, row 1.
        list.getChildAt(4).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured Intent so the page sees the extras the settings screen put in.
        CommunityActivity page = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.community_web_view);
        // The URL is read from the Intent rather than fixed here, so the test follows whatever the
        // settings row sends.
        assertEquals(next.getStringExtra("key_url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void myStudioListsSavedVideoAndPlaysIt() throws Exception {
        File video = AppUtils.createVideoOutputFile();
        // An empty file is enough to appear in the list; the stream is closed at once.
        new FileOutputStream(video).close();

        AAMyVideosActivity activity = Robolectric.setupActivity(AAMyVideosActivity.class);
        RecyclerView list = activity.findViewById(R.id.my_videos_list);
        // Exactly one entry is expected, so any other file already in the output folder breaks
        // this count.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.my_videos_empty).getVisibility());

        list.measure(0, 0);
        // Laying the list out creates the holder for position 0; without it
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith(video.getName()));
    }
}
