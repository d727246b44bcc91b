/*
 * Checks that the trial paywall fragment, hosted in a bare activity, shows the monthly price that
 * a local AppServer returns, and that tapping the trial button while nothing is paid leaves the
 * trial unstarted. Before each test, setUp clears three singletons and the paid flag, then points
 * ServerBase at a freshly started server. tearDown clears ServerBase again and stops that server,
 * so every test starts from fresh lookups and fresh billing state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PaidBilling;
import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.managers.CountryLookup;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowProTrialFragmentTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Each class's static field named exactly "instance" is set back to null by reflection, so
        // a lookup or billing object built by an earlier test in the same JVM is not reused. If a
        // class lacks that field, getDeclaredField throws and setUp fails.
        for (Class<?> type : new Class<?>[]{GateKeepClass.class, InAppBillingService.class, CountryLookup.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        PaidBilling.setPaid(false);
        server = new AppServer();
        server.start();
        // This must happen before the fragment is created, so that the fragment's price and
        // country requests reach the local server.
        ServerBase.set(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // ServerBase is cleared before the server stops, so no later test is still aimed at the
        // stopped server.
        ServerBase.set(null);
        server.stop();
    }

    @Test
    public void paywallPricesTheCountrysTrialAndAnUnpaidTrialStartsNothing() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SlideshowProTrialFragment paywall = new SlideshowProTrialFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, paywall).commitNow();
        View root = paywall.getView();
        View progress = root.findViewById(R.id.summary_progressBar);
        // The loop polls until the progress bar hides, at most 100 times at 50 ms each, which is
        // about 5 s. Each pass idles the main looper so that results posted from background
        // threads get applied. If the bar is still visible after that, the price assertion fails
        // instead of hanging.
        for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView price = root.findViewById(R.id.priceText);
        // "$4.99" is the monthly price the test expects the local server to return for the
        // looked-up country.
        assertEquals(activity.getString(R.string.buy_vizmato_pro_button_monthly, "$4.99"), price.getText().toString());

        root.findViewById(R.id.trialButton).performClick();
        // Idling runs the work the click posted, including the toast, before the checks. The
        // button text staying at "start free trial" shows that no trial began.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.start_free_trial_button_text),
                ((TextView) root.findViewById(R.id.start_trial_text)).getText().toString());
    }
}
