package com.pribelio.slowmotion.glitchvideo.star.video.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.network.ServerBase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: under Robolectric it resolves the manifest's MAIN/LAUNCHER activity,
 * starts it, follows every screen it hands on to, and saves a PNG of each screen shown to
 * target/screens/ (the last one is the screen left showing). The app's servers are the stand-in
 * on 127.0.0.1. Run by the "start" Maven profile (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** How long the app may take to hand on from one screen to the next. */
    private static final Duration HAND_ON_WAIT = Duration.ofSeconds(10);
    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        server.start();
        ServerBase.set(server.getBaseUrl());
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        launch.setClassName(app, launchers.get(0).activityInfo.name);

        File folder = new File("target/screens");
        folder.mkdirs();
        Intent next = launch;
        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = startScreen(next);
            String name = activity.getClass().getSimpleName();
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null || content.getChildCount() == 0) {
                // It handed on before it set up any screen of its own.
                System.out.println("START: " + name + " handed on before showing anything");
            } else {
                File png = new File(folder, screen + "-" + name + ".png");
                savePng(activity, png);
                System.out.println("START: " + name + (activity.isFinishing() ? " shown, then handed on; saved " : " shown; saved ")
                        + png.getPath());
            }
            next = waitForHandOn(app);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity startScreen(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // A screen that hands on from onCreate and finishes is not started further, as on a device.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Lets the main thread's clock run until the app starts another screen, or gives up.
     */
    private Intent waitForHandOn(Application app) {
        long waited = 0;
        while (true) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null || waited >= HAND_ON_WAIT.toMillis()) {
                return started;
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            waited += 100;
        }
    }

    private void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = decor.getWidth() > 0 ? decor.getWidth() : metrics.widthPixels;
        int height = decor.getHeight() > 0 ? decor.getHeight() : metrics.heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
