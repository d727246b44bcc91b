/*
 * Checks that Robolectric loads the app's resources by resolving R.string.app_name through the
 * application context to the expected display name.
 */
package com.pribelio.slowmotion.glitchvideo.star.video;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appNameResolves() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("Glitch Video", c.getString(R.string.app_name));
    }
}
