/*
 * Converts a price in a known currency and another in an unknown currency through a local app
 * server, recording each listener callback as a line of text. The two conversions may finish in
 * either order, so the lines are sorted before they are checked.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.currency;

import android.os.Looper;

import com.pribelio.slowmotion.glitchvideo.star.video.InApp.store.StoreProduct;
import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceConverterTest {

    @Test
    public void convertsToDollarsAndReportsAnUnknownCurrency() throws Exception {
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        try {
            final List<String> results = new ArrayList<>();
            PriceConverter.PriceConvertListener listener = new PriceConverter.PriceConvertListener() {
                public void onPriceConverted(StoreProduct p, Float source, Float target, String from, String to) {
                    // Formats with Locale.US so the decimal separator is a dot whatever the
                    // machine's locale.
                    results.add(String.format(java.util.Locale.US, "%s %.2f -> %s %.2f", from, source, to, target));
                }

                public void onPriceConversionFailed(StoreProduct p, Float source, Float target, String from, String to) {
                    results.add("failed " + from);
                }
            };
            new PriceConverter(null, "INR", listener).convert(832);
            new PriceConverter(null, "XYZ", listener).convert(1);
            // Runs up to 100 rounds of 20 ms sleep, about 2 s, idling the main looper each time
            // until both callbacks have arrived.
            for (int i = 0; i < 100 && results.size() < 2; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            results.sort(null);
            // Converting 832 rupees to 10 dollars means the server's rate is 83.2 rupees per
            // dollar.
            assertEquals("INR 832.00 -> USD 10.00", results.get(0));
            assertEquals("failed XYZ", results.get(1));
        } finally {
            // Runs even when an assertion fails, so later tests do not find a base URL still
            // pointing at a stopped server.
            ServerBase.set(null);
            server.stop();
        }
    }
}
