/*
 * Checks that the CountryLookup singleton, aimed at a local AppServer, fetches the country and
 * passes its data to the listener exactly once. The static instance is cleared by reflection
 * before the lookup and again in finally, along with ServerBase and the server itself. This way
 * the next test does not reuse a lookup bound to a stopped server.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CountryLookupTest {

    @Test
    public void countryArrivesAndTheListenerGetsTheData() throws Exception {
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        Field instance = CountryLookup.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            final ArrayList<HashMap<String, ArrayList<String>>> delivered = new ArrayList<>();
            CountryLookup lookup = CountryLookup.getInstance();
            // delivered::add records every delivery, so the test can assert that exactly one
            // arrived.
            lookup.setListener(delivered::add);
            // The loop polls up to 100 × 20 ms, about 2 s, idling the main looper so that results
            // posted to it are delivered.
            for (int i = 0; i < 100 && delivered.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // "IN" is the country code the test expects the local server to return.
            assertEquals("IN", lookup.getCountryCode());
            assertEquals(1, delivered.size());
            assertNotNull(delivered.get(0));
        } finally {
            instance.set(null, null);
            ServerBase.set(null);
            server.stop();
        }
    }
}
