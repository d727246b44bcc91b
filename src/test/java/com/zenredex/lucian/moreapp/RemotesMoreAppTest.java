/*
 * Checks the more-apps promotion against a remote config served by the local AppServer. Before
 * each test, the server starts and ServerBase points at it. ConfigFlurry's app list and the
 * FlurryConfig singleton are reset, then the banner info is requested and the test waits until the
 * app list fills. The tests then check that RemotesMoreApp shows a dialog naming a listed app,
 * that the home screen's ads button opens that dialog, and that nothing is shown once every listed
 * package is installed.
 */
package com.zenredex.lucian.moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.flurry.android.FlurryConfig;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.action.ActionTotal;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AAMainActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.zenredex.lucian.init.ConfigFlurry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class RemotesMoreAppTest {
    private AppServer server;
    private Activity activity;

    @Before
    public void fetchRemoteConfig() throws Exception {
        server = new AppServer();
        server.start();
        // ServerBase turns the app's https URLs into paths under this base, so the config fetch
        // below reaches the local server.
        ServerBase.set(server.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is static, so apps from an earlier test would otherwise still be in it and end
        // the wait below at once.
        ConfigFlurry.listMoreApp.clear();
        // FlurryConfig keeps a static instance; setting it to null through reflection means no
        // config object carries over from an earlier test.
        Field flurry = FlurryConfig.class.getDeclaredField("instance");
        flurry.setAccessible(true);
        flurry.set(null, null);
        ConfigFlurry.getInfoTypeBanner(activity);
        // Polls for at most 100 rounds of 20 ms, about 2 s in all, and idles the main looper each
        // round so callbacks the fetch posts there can run; it stops as soon as the list has an
        // entry.
        for (int i = 0; i < 100 && ConfigFlurry.listMoreApp.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        // Clears the base first so the address of this stopped server is not left set for later
        // tests.
        ServerBase.set(null);
        server.stop();
    }

    @Test
    public void showsAnAppFromTheRemoteConfigThatIsNotInstalled() {
        // The banner id comes from the served config, which shows that the fetch went through the
        // local server.
        assertEquals("banner-local-1", ConfigFlurry.getIdBanner(activity));
        RemotesMoreApp.showMoreApp(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(RemotesMoreApp.mDialogMoreApp);
        assertTrue(RemotesMoreApp.mDialogMoreApp.isShowing());
        TextView title = RemotesMoreApp.mDialogMoreApp.findViewById(R.id.txt_title_app);
        // Either of the two accepted names passes, so the test does not depend on which listed app
        // the dialog picks.
        assertTrue(Arrays.asList("Retro Cam", "Beat Maker").contains(title.getText().toString()));
    }

    @Test
    public void homeScreenAdsButtonOpensTheMoreAppsDialog() {
        // the licence check ends onCreate; the layout is then set up as onCreate does after it
        AAMainActivity home = Robolectric.buildActivity(AAMainActivity.class).create().get();
        home.setContentView(R.layout.activity_dzmain2);
        ActionTotal.actionButtonAds(home);
        // The dialog field is static; clearing it makes the assert below prove that this click
        // created and showed a dialog.
        RemotesMoreApp.mDialogMoreApp = null;

        home.findViewById(R.id.btn_ads).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RemotesMoreApp.mDialogMoreApp.isShowing());
    }

    @Test
    public void installedAppsAreNotPromoted() {
        // Marks every fetched app as installed in the shadow package manager, so none of them is
        // left to promote.
        for (MoreApp app : ConfigFlurry.listMoreApp) {
            PackageInfo info = new PackageInfo();
            info.packageName = app.getPkm();
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        RemotesMoreApp.mDialogMoreApp = null;
        RemotesMoreApp.showMoreApp(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // With no app to promote, showMoreApp leaves the field null and no more-apps dialog is
        // created.
        assertEquals(null, RemotesMoreApp.mDialogMoreApp);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogMoreApp);
    }
}
