/*
 * Drives the home screen's drawer handler, onSelectingItem, with each row's label string and
 * checks what it starts. The share row must start a send Intent whose text ends with the store
 * link, the settings row must start the settings screen, and the rate row must show a rate dialog
 * whose positive button opens the store page for the app's own package. The activity is built but
 * never created, so only the handler's own work runs.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer rows. The licence check stops the home screen in onCreate, so its row handler is
 * driven on the screen before creation.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenDrawerTest {

    @Test
    public void shareRowSharesStoreLinkAndSettingsRowOpensSettings() {
        AAMainActivity home = Robolectric.buildActivity(AAMainActivity.class).get();

        // The row is named by its label text from the string resources, not by position.
        home.onSelectingItem(home.getString(R.string.navigation_sharevizmato));
        // getNextStartedActivity removes the oldest queued start, so the share Intent must be read
        // before the settings row queues the next one.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getString(R.string.vizmato_store_link)));

        home.onSelectingItem(home.getString(R.string.navigation_settings));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateRowOpensRateDialogWhoseRateButtonOpensStorePage() {
        AAMainActivity home = Robolectric.buildActivity(AAMainActivity.class).get();
        home.onSelectingItem(home.getString(R.string.navigation_ratevizmato));
        // The latest dialog Robolectric saw is the one the rate row just showed; the cast expects
        // the framework AlertDialog class.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the started Intent is read.
        ShadowLooper.idleMainLooper();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
    }
}
