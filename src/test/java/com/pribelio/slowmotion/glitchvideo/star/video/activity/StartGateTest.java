/*
 * Follows app start from the launcher activity to the home screen and on to the expiry screen.
 * waitForHandOn advances the main looper until the splash starts its next activity. The first test
 * builds the home screen from that Intent and checks that it finishes at once and starts the
 * expiry screen. The second test shows that with no network the hand-on happens during setup, with
 * no looper time passed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher hands on to the home screen, whose licence check sends it to the expiry screen. */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

    /**
     * Advances looper time by 100 ms per round for up to 100 rounds, 10 s in all, and returns null
     * if nothing was started by then.
     */
    private static Intent waitForHandOn(FirstActivity splash) {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashHandsOnToHomeScreenThenExpiryScreen() {
        FirstActivity splash = Robolectric.setupActivity(FirstActivity.class);
        Intent home = waitForHandOn(splash);
        assertEquals(AAMainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AAMainActivity main = Robolectric.buildActivity(AAMainActivity.class, home).create().get();
        assertTrue(main.isFinishing());
        // The home screen finishes during create without its img_edit view being found.
        assertNull(main.findViewById(R.id.img_edit));
        Intent expiry = shadowOf(main).getNextStartedActivity();
        assertEquals(AAExpiryActivity.class.getName(), expiry.getComponent().getClassName());
    }

    @Test
    public void offlineSplashHandsOnAtOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        FirstActivity splash = Robolectric.setupActivity(FirstActivity.class);
        // Read without advancing the looper, so the splash must start the home screen during setup
        // itself.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(AAMainActivity.class.getName(), home.getComponent().getClassName());
    }
}
