/*
 * Walks the view trees of the home screen and the camera screen it opens, and fails if a clickable
 * leaf view shows no word or if any word overlaps another word or a clickable view. cameraFromHome
 * sets the home screen up by hand, clicks its record button, and builds the camera screen from the
 * captured Intent with permissions, memory and one camera faked. The tests then move the camera
 * through the effects strip, recording and GIF mode, calling checkScreen after each step.
 * checkScreen lays the decor view out at the display size, collect gathers what is on screen, and
 * rect places each view in screen coordinates.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.customui.InstantActionSelectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home and camera screens at the default size (320x470 dp): every button shows a word (its own
 * text, or a label naming it), and no word covers another word or a button.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenWordsTest {

    @Test
    public void homeAndCameraScreensNameEveryButtonWithoutOverlap() throws Exception {
        AAVideoEditingActivity camera = cameraFromHome(true);
        checkScreen(camera.getWindow().getDecorView());

        // A tap on the toggle bar opens the strip of effects with its FX / AUDIO tabs.
        View toggle = camera.findViewById(R.id.toggle_parent_potrait);
        // A down at time 0 and an up at time 50 at the same point (10, 10) make a tap rather than
        // a drag.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Lets the toggle's posted animation and visibility changes run before the strip is looked
        // for.
        idle();
        assertTrue(camera.findViewById(R.id.ia_selection_view).isShown());
        checkScreen(camera.getWindow().getDecorView());

        // While recording, the pause button shows with its word; the words of the buttons hidden then go.
        camera.findViewById(R.id.record_button).performClick();
        // Recording changes which buttons show only after posted work runs, so the looper is idled
        // before the checks.
        idle();
        assertTrue(camera.findViewById(R.id.pause_resume_record).isShown());
        assertFalse(camera.findViewById(R.id.theme_label).isShown());
        checkScreen(camera.getWindow().getDecorView());
    }

    @Test
    public void inGifModeTheGifButtonHasItsWord() throws Exception {
        AAVideoEditingActivity camera = cameraFromHome(false);
        ((ViewGroup) camera.findViewById(R.id.record_mode_switch)).getChildAt(1).performClick();
        idle();
        assertTrue(camera.findViewById(R.id.gif_record_button).isShown());
        checkScreen(camera.getWindow().getDecorView());
    }

    /** The camera screen the home screen's record button opens (its own words checked first if asked). */
    private static AAVideoEditingActivity cameraFromHome(boolean checkHome) throws Exception {
        // The licence check ends onCreate, so the home screen is set up as onCreate does after it.
        AAMainActivity home = Robolectric.buildActivity(AAMainActivity.class).get();
        // The same layout onCreate would set; setupViews is private, so reflection calls it to
        // wire the buttons.
        home.setContentView(R.layout.activity_dzmain2);
        Method setupViews = AAMainActivity.class.getDeclaredMethod("setupViews");
        setupViews.setAccessible(true);
        setupViews.invoke(home);
        if (checkHome) {
            checkScreen(home.getWindow().getDecorView());
        }

        home.findViewById(R.id.img_record).performClick();
        // The click only queues the Intent; the camera screen is built from it below.
        Intent record = shadowOf(home).getNextStartedActivity();
        // Granted before the camera screen is created, so its permission checks pass during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2^31 bytes (2 GiB), set on the ActivityManager of the application context
        // the app keeps.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) AADazzleApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // Registers one camera at index 0 so camera lookups during setup see a device.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AAVideoEditingActivity camera = Robolectric.buildActivity(AAVideoEditingActivity.class, record).setup().get();
        idle();
        return camera;
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of a 25 ms real sleep and 50 ms of main-looper time, one second of looper
        // time in all. The sleep gives background threads time to post their results, and the
        // looper step runs them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void checkScreen(View decor) {
        DisplayMetrics metrics = decor.getResources().getDisplayMetrics();
        // EXACTLY specs at the display's pixel size, so the tree is laid out as on the default
        // screen and not at its preferred size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        List<View> shown = new ArrayList<>();
        collect(decor, screen, shown);

        List<View> words = new ArrayList<>();
        List<View> controls = new ArrayList<>();
        for (View view : shown) {
            // A word is a TextView with non-blank text or hint, or an InstantActionSelectionView,
            // which counts as one word as a whole.
            if (view instanceof InstantActionSelectionView || (view instanceof TextView && !word((TextView) view).isEmpty())) {
                words.add(view);
            }
            // Only clickable views that are not ViewGroups count as controls; clickable containers
            // need no word of their own.
            if (view.isClickable() && !(view instanceof ViewGroup)) {
                controls.add(view);
                // The failure message names the control by resource entry or class so the missing
                // label can be found.
                assertTrue(name(view) + " shows no word", hasWord(view, shown));
            }
        }
        for (View word : words) {
            for (View other : shown) {
                // Each pair is checked in both orders, and a clickable TextView is both a word and
                // a control, skipped only against itself. Rect.intersects is false for rectangles
                // that only share an edge.
                if (other != word && (words.contains(other) || controls.contains(other))) {
                    assertFalse(name(word) + " overlaps " + name(other), Rect.intersects(rect(word), rect(other)));
                }
            }
        }
    }

    /** Visible views whose rectangle lies at least partly on the screen. */
    private static void collect(View view, Rect screen, List<View> out) {
        // A hidden, fully transparent or off-screen view is dropped with its whole subtree, so
        // children of such a parent are never collected even when visible themselves.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !Rect.intersects(rect(view), screen)) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen, out);
            }
        }
    }

    /** Its own text, or a label naming it (a view without an id is named through its parent). */
    private static boolean hasWord(View control, List<View> shown) {
        if (control instanceof TextView && !word((TextView) control).isEmpty()) {
            return true;
        }
        // A control without an id is matched through its parent's id, so a label whose labelFor
        // points at the parent names it.
        int id = control.getId() != View.NO_ID ? control.getId() : ((View) control.getParent()).getId();
        for (View view : shown) {
            if (view instanceof TextView && view.getLabelFor() == id && !word((TextView) view).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String word(TextView view) {
        // The hint is used only when the text is empty; a null hint gives "".
        CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
        return text == null ? "" : text.toString().trim();
    }

    private static Rect rect(View view) {
        int x = 0;
        int y = 0;
        // Climbs while the parent is a View; the root's parent is not one, which ends the loop.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Ancestors' scroll is subtracted but not the view's own, since a view's scroll moves
            // its content and not the view. Example: left 10 inside a parent at left 100 that is
            // scrolled by 30 gives x = 10 + 100 - 30 = 80.
            x += v.getLeft() + (int) v.getTranslationX() - (v == view ? 0 : v.getScrollX());
            y += v.getTop() + (int) v.getTranslationY() - (v == view ? 0 : v.getScrollY());
        }
        return new Rect(x, y, x + view.getWidth(), y + view.getHeight());
    }

    private static String name(View view) {
        // Ids above 0x7f000000 are named by their resource entry; other ids, and views without
        // one, fall back to the class's simple name.
        String id = view.getId() != View.NO_ID && view.getId() > 0x7f000000
                ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        // TextViews also show their text in quotes, so failure messages tell two same-named words
        // apart.
        return view instanceof TextView ? id + " '" + ((TextView) view).getText() + "'" : id;
    }
}
