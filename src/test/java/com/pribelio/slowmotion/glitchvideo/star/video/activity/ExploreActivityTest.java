/*
 * Checks the explore screen's last tab, the own-videos one, in both storage-permission states.
 * With write-storage access granted, the tab shows its web view loaded with the third feed address
 * resolved against the server base, and hides the permission panel. Without it, the panel shows.
 * Its turn-on button requests the permission under the screen's request code. Its exit button
 * starts the home screen with clear-top and sets the application's exit status.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The explore tabs, the own-videos tab's permission panel and its exit. */
@RunWith(RobolectricTestRunner.class)
public class ExploreActivityTest {

    private static View ownVideosTab(ExploreActivity activity) {
        // The last fragment held by the activity's fragment manager is taken as the own-videos
        // tab; an empty list makes get(-1) throw.
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        return tabs.get(tabs.size() - 1).getView();
    }

    @Test
    public void grantedTabsLoadFeedPages() {
        // Granted before setup; the second test grants nothing, which is why the panel shows
        // there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExploreActivity activity = Robolectric.setupActivity(ExploreActivity.class);
        // Runs work posted to the main thread so the tab fragments have their views before they
        // are looked up.
        ShadowLooper.idleMainLooper();
        View tab = ownVideosTab(activity);
        WebView web = tab.findViewById(R.id.explore_web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.permission_layout).getVisibility());
        // The own-videos tab must load entry 2 of TAB_URLS after ServerBase.resolve has turned it
        // into a full address.
        assertEquals(ServerBase.resolve(ExploreActivity.TAB_URLS[2]), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutStoragePanelAsksThenExitsToClosingHome() {
        ExploreActivity activity = Robolectric.setupActivity(ExploreActivity.class);
        ShadowLooper.idleMainLooper();
        View tab = ownVideosTab(activity);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.permission_layout).getVisibility());

        tab.findViewById(R.id.permission_turn_on).performClick();
        assertEquals(ExploreActivity.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);

        tab.findViewById(R.id.exit_vizmato).performClick();
        // getNextStartedActivity takes the next queued start, here the one the exit click made.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(AAMainActivity.class.getName(), home.getComponent().getClassName());
        // Checked as a bit, so other flags set on the Intent do not matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(AADazzleApplication.getExitStatus());
    }
}
