/*
 * Runs the splash activity under Robolectric, with and without a network, and checks where it
 * leads. Online, an ad-loading dialog is created and closed before the home activity starts.
 * Offline, the home activity starts and no dialog is ever created. startSplash sets up
 * FirstActivity, drains the main looper and returns the intent the splash started.
 */
package com.zenredex.lucian.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.FirstActivity;
import com.zenredex.lucian.dialog.DialogLoadingAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LeoVirgoTest {

    private Intent startSplash(boolean online) {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class);
        if (!online) {
            // Clearing the active network before setup means the activity sees no connection when
            // onCreate runs.
            shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        FirstActivity splash = controller.setup().get();
        // Work posted to the main thread during setup runs only when the looper is idled, so the
        // checks below must come after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // getNextStartedActivity gives the first intent started, or null if none was, so a missing
        // start would fail below with a null.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void onlineTheStartAdLoadsShowsAndClosesThenHome() {
        assertEquals(AAMainActivity.class.getName(), startSplash(true).getComponent().getClassName());
        // Online, the last dialog created is the ad-loading one, and it has been dismissed by the
        // time the home activity is started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLoadingAds);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineGoesStraightHome() {
        assertEquals(AAMainActivity.class.getName(), startSplash(false).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
