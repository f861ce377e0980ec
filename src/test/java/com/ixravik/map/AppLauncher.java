/*
 * Runs the app's cold start as a single Robolectric test that can be started from a test runner or
 * from main. The start test launches whatever activity the manifest declares as launcher and
 * drives it with taps and main-looper time. It then builds the next started activity as the map
 * screen. The start helper takes each activity through its full lifecycle, and saveScreen draws
 * the final view tree offscreen at a fixed size.
 */
package com.ixravik.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: starts the local server, starts the app's launcher activity (from the
 * manifest) as Android would, goes through the splash, the first-run guide and "continue as
 * guest" to the map screen, prints the page stack and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Runs this class through JUnitCore so it can start from a plain main method. Each failure's
     * stack trace is printed, and the exit code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        LocalServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Robolectric reads the app's manifest, so this is the intent Android would use for the
        // launcher icon; the activity built from it is the one tapped through below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity guide = start(launch);
        System.out.println("started " + guide.getClass().getName());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // splash, then the first-run guide
        UserTap.tap(guide.findViewById(R.id.bt_count));   // skip the guide
        ShadowLooper.idleMainLooper();
        UserTap.tap(guide.findViewById(R.id.tv_to_see));  // continue as guest
        ShadowLooper.idleMainLooper();

        // The guest tap only records the next activity; Robolectric does not start it. The test
        // takes the recorded intent and builds that activity itself, so the guide's extras reach
        // it.
        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        Activity map = start(next);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("started " + map.getClass().getName());
        System.out.println("page stack:");
        // Casts the map activity to FragmentActivity; the list holds the support fragments
        // currently added, in the manager's order.
        for (Fragment f : ((FragmentActivity) map).getSupportFragmentManager().getFragments()) {
            System.out.println("  " + f.getClass().getName());
        }
        saveScreen(map, "target/screen.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component and narrows it with asSubclass, which
        // throws ClassCastException if the class is not an Activity. An intent with no component
        // fails here as well.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // shown and its views have been laid out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void saveScreen(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out exactly at 480 by 800 gives every view its bounds at the same
        // size as the bitmap before the tree is drawn into it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + path);
    }
}
