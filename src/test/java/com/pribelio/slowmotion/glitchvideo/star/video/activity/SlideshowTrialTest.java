/*
 * Takes an unpaid user to the slideshow picker's pick limit and checks that tapping one more photo
 * opens the slideshow-pro trial dialog, whose purchase then fails. setUp marks the app unpaid,
 * starts a local app server and points ServerBase at it, fakes 2 GiB of free memory, binds the
 * movie-maker service and stores a single photo in the test media store. tearDown clears the base
 * URL and stops the server. The test waits for the library, lays it out so its cards exist, sets
 * the library count to the device's maximum, taps the photo, and follows the dialog's store card
 * through a purchase that does not complete.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.ProTrialDialogFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.LibraryFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.fragments.TestMediaStore;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;
import com.pribelio.slowmotion.glitchvideo.star.video.purchase.popup.StorePopupFragment;
import com.pribelio.slowmotion.glitchvideo.star.video.services.VZMovieMakerService;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.AppUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/** The slideshow picker at its pick limit offers the slideshow-pro trial. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTrialTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        PaidBilling.setPaid(false);
        server = new AppServer();
        server.start();
        // Points the app's network base at the local server, so the store card's requests are
        // answered there; tearDown sets it back to null.
        ServerBase.set(server.getBaseUrl());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2 × 2^30 bytes gives 2 GiB of available memory.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        VZMovieMakerService service = Robolectric.setupService(VZMovieMakerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VZMovieMakerService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        TestMediaStore.install();
        // An empty file is enough for the row's _data path to exist, and its date_added is the
        // current time in seconds.
        File photo = folder.newFile("photo.jpg");
        new FileOutputStream(photo).close();
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("_data", photo.getAbsolutePath());
        values.put("date_added", System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @After
    public void tearDown() {
        ServerBase.set(null);
        server.stop();
    }

    /**
     * Advances the main looper in 50 ms steps, with a real 50 ms sleep before each step so
     * background threads can hand work to it. Steps repeat while t is below ms, so idle(100) runs
     * two steps and idle(120) runs three, at t = 0, 50 and 100.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void atThePickLimitTheTrialDialogShowsAndAnUnpaidTrialEndsCancelled() throws Exception {
        // A slideshow was made before.
        AppUtils.getPreferences(app).edit().putBoolean("did_enter_slideshow", true).apply();
        Intent start = new Intent(app, AASlideshowActivity.class).putExtra("parent_context", "main_screen")
                .putExtra("key_show_recommended_tab", false).putExtra("key_show_library", true)
                .putExtra("is_slideshow", true).putExtra("outro_logo", false).putExtra("save_selections", true);
        AASlideshowActivity picker = Robolectric.buildActivity(AASlideshowActivity.class, start).setup().get();
        RecyclerView list = picker.findViewById(R.id.library_recycler_view);
        // The list may not exist until the library is added, so it is looked up again each round;
        // up to 100 rounds of idle(50) gives about 5 s.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            idle(50);
            list = picker.findViewById(R.id.library_recycler_view);
        }
        // Without a measure and layout at 1080 × 1920 pixels the RecyclerView has no child views,
        // and getChildAt below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Sets the library count to the device's pick limit, so the next tap is one past it.
        AADazzleApplication.setLibraryCount(DeviceUtils.getMaxSelection(picker));

        // The section header, then the photo's card.
        list.getChildAt(1).performClick();
        idle(100);
        // The trial dialog is a child fragment of the library fragment held in
        // slideshow_fragment_container, found by its tag.
        LibraryFragment library = (LibraryFragment) picker.getSupportFragmentManager()
                .findFragmentById(R.id.slideshow_fragment_container);
        ProTrialDialogFragment trial = (ProTrialDialogFragment) library.getChildFragmentManager()
                .findFragmentByTag("ProTrialDialogFragment");
        assertTrue(trial.getDialog().isShowing());
        // The dialog's first child fragment is the store card for the offered product, and its
        // arguments carry the category and the pop-up source.
        StorePopupFragment card = (StorePopupFragment) trial.getChildFragmentManager().getFragments().get(0);
        assertEquals("slideshow_pro", card.getArguments().getString("CATEGORY_TYPE"));
        assertEquals("Slideshow Pop up", card.getArguments().getString("pop_up_source"));
        // Waits, for up to 100 rounds of idle(50), while the card's progress bar is visible, that
        // is, while its content loads from the local server.
        for (int i = 0; i < 100 && card.getView().findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE; i++) {
            idle(50);
        }

        // Tapping the card starts a purchase, which with the user unpaid does not complete.
        card.getView().findViewById(R.id.cardview).performClick();
        idle(100);
        // The failure shows as a toast, the card's button returns to the start-trial text, no
        // trial is recorded and the tapped photo is not in the selection.
        assertEquals(picker.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(picker.getString(R.string.start_free_trial_button_text),
                ((TextView) card.getView().findViewById(R.id.start_trial_text)).getText().toString());
        assertFalse(GateKeepClass.getInstance(picker).isSubscribedToTrial());
        assertTrue(AADazzleApplication.getSelectedMedias().isEmpty());
    }
}
