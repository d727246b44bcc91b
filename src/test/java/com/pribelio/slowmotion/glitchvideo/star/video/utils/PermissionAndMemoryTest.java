/*
 * Checks two utilities under Robolectric shadows: PermissionUtils, which requests only the
 * permissions an activity still lacks, and MemoryAnalyser, which checks available memory through a
 * handler and calls its listener when memory runs too low.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionAndMemoryTest {

    @Test
    public void asksOnlyForWhatIsNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // With only the camera granted, the check returns false and requests just audio under code
        // 12; once audio is granted as well, hasPermissions reports the whole set.
        assertFalse(PermissionUtils.checkOrRequestPermissions(activity, wanted, 12));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.hasPermissions(activity, wanted));
    }

    @Test
    public void reportsLowMemoryThroughItsListener() {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // With 500 MiB available, starting succeeds and three seconds of main-looper time pass
        // without an error.
        info.availMem = 500L * 1024 * 1024;
        shadowOf(manager).setMemoryInfo(info);
        MemoryAnalyser analyser = new MemoryAnalyser();
        // A one-element array lets the anonymous listener count its calls, since captured locals
        // must be effectively final.
        final int[] errors = {0};

        assertTrue(analyser.startMonitoring(new Handler(Looper.getMainLooper()), new MemoryAnalyser.MemoryErrorListener() {
            @Override
            public void onMemoryError() {
                errors[0]++;
            }
        }));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, errors[0]);

        // Dropping to 20 MiB produces exactly one error within the next three seconds, so the
        // low-memory threshold lies somewhere between 20 and 500 MiB.
        info.availMem = 20L * 1024 * 1024;
        shadowOf(manager).setMemoryInfo(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, errors[0]);
        // once reported, monitoring has stopped; it cannot start again while memory is low
        assertFalse(analyser.startMonitoring(new Handler(Looper.getMainLooper()), null));
    }
}
